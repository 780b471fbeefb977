package com.mivalio.activity;

import com.mivalio.JobTestBase;

import org.junit.Test;

public class StartUpTest extends JobTestBase {

    @Test
    public void newUserReachesTheEmailScreen() throws Exception {
        start();
        follow(CheckEmailActivity.class);
    }
}

package com.mivalio.activity;

import com.mivalio.JobTestBase;
import com.mivalio.R;

/** Helpers of the account jobs' tests. */
abstract class AccountTestBase extends JobTestBase {

    /** The e-mail screen of a new user, reached from the program's start. */
    protected CheckEmailActivity emailScreen() throws Exception {
        start();
        return follow(CheckEmailActivity.class);
    }

    /** Enters an address on the e-mail screen and continues. */
    protected void continueWith(CheckEmailActivity screen, String email) {
        type(screen, R.id.metEmail, email);
        tap(screen, R.id.btnContinue);
    }
}

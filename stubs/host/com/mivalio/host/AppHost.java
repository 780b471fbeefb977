package com.mivalio.host;

import android.app.Activity;
import android.content.Intent;

import com.mivalio.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): runs the program as its host does, from LauncherActivity, following each screen
 * the app opens, and writes what each one shows to target/screens/ (texts and a PNG).
 * mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        File dir = new File("target/screens");
        StringBuilder report = new StringBuilder();
        Activity screen = host.launch(LauncherActivity.class, new Intent(host.app, LauncherActivity.class));
        for (int n = 1; screen != null && n <= 10; n++) {
            host.settle();
            String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
            Host.snapshot(screen, new File(dir, name + ".png"));
            report.append("== ").append(name).append('\n');
            for (String text : Host.texts(screen)) report.append("  ").append(text).append('\n');
            screen = host.next();
        }
        dir.mkdirs();
        Files.write(new File(dir, "screens.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(report);
        host.close();
    }
}

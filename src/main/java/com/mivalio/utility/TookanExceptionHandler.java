/*
 * Builds a crash report for each exception that reaches this handler and offers to send it by
 * email before passing the exception on. The single instance captures, when created, the previous
 * default uncaught-exception handler and the application context, and keeps both in static fields
 * that uncaughtException reads later. The report holds the exception and its stack trace, the
 * direct cause with its stack trace, and a JSON-formatted block of app and device details. The
 * vendor ID, when present, goes into both subject and body.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivalio.appdata.Dependencies;

import java.util.HashMap;

/**
 * Class which is responsible to catch the crash report.
 */
public class TookanExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Single instance per process. The application context of the first getInstance call's
     * activity is kept (not the activity itself), and arguments on later calls are ignored.
     */
    private static TookanExceptionHandler tookanExceptionHandler;
    /**
     * This is the default handler that was installed when the instance was built. The crash is
     * forwarded to it after the email chooser is started.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * This is null when the first getInstance call received a null activity, and then no report is
     * composed.
     */
    private static Context app;

    private TookanExceptionHandler(Activity activity) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = activity == null ? null : activity.getApplicationContext();
    }

    public static TookanExceptionHandler getInstance(Activity tookanActivity) {
        if (tookanExceptionHandler == null) {
            tookanExceptionHandler = new TookanExceptionHandler(tookanActivity);
        }
        return tookanExceptionHandler;
    }

    /*
     * if any uncaught exception occurs in app this method will be called.
     * */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] frames = e.getStackTrace();
        // The report opens with the exception's toString, which gives its class name and message.
        StringBuilder report = new StringBuilder(e.toString() + "\n\n");
        report.append("--------- Stack trace ---------\n\n");
        for (StackTraceElement stackTraceElement : frames) {
            report.append("    ").append(stackTraceElement.toString()).append("\n");
        }
        report.append("-------------------------------\n\n");

        // Append the cause and its stack trace, if any
        report.append("--------- Cause ---------\n\n");
        // Only the direct cause is included, and deeper causes in the chain are not walked.
        Throwable cause = e.getCause();
        if (cause != null) {
            report.append(cause.toString()).append("\n\n");
            frames = cause.getStackTrace();
            for (StackTraceElement stackTraceElement : frames) {
                report.append("    ").append(stackTraceElement.toString()).append("\n");
            }
        }
        report.append("-------------------------------\n\n");

        // Without a context the method returns here, before either the email or the saved default
        // handler runs.
        if (app == null) {
            return;
        }
        final HashMap logMap = new HashMap<>();
        logMap.put("app_version", Dependencies.getAppVersionCode(app));
        logMap.put("app_device_type", Dependencies.getDeviceType(app));
        logMap.put("app_version", Dependencies.getAppVersionCode(app));
        logMap.put("device_os", Dependencies.getDeviceOSVersion());
        logMap.put("device_desc", Dependencies.getDeviceName());
        logMap.put("package_name", "com.example.userapp");
        logMap.put("store_version", Dependencies.getAppVersionName(app));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // When getVendorID returns null, the subject is just Crash Report and the body has no
        // customer part.
        String customerIdText = Dependencies.getVendorID(app) == null ? "" : (" Customer ID:" + Dependencies.getVendorID(app));
        String emailSubject = "Crash Report" + customerIdText;
        String emailBody = "Crash Logs: " + customerIdText
                + "\n" + Utils.prettyJson(logMap) + "\n\n" + report + "\n";
        String toEmail = "crash-reports@support.example";
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from an application
        // context rather than from an activity.
        app.startActivity(Intent.createChooser(sendIntent, "Send Crash To:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        defaultHandler.uncaughtException(t, e);
    }

}

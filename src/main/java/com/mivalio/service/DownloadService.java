package com.mivalio.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

/**
 * Downloads a file with the platform DownloadManager to external storage root + directory path +
 * file name + ".pdf"; DownloadManager broadcasts ACTION_DOWNLOAD_COMPLETE when it is done.
 */
public class DownloadService extends Service {
    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_DIRECTORY_PATH = "download_directory_path";
    private static final String EXTRA_FILE_NAME = "download_file_name";

    public static Intent getDownloadService(Context context, String url, String directoryPath, String fileName) {
        return new Intent(context, DownloadService.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_DIRECTORY_PATH, directoryPath)
                .putExtra(EXTRA_FILE_NAME, fileName);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String fileName = intent.getStringExtra(EXTRA_FILE_NAME) + ".pdf";
            File directory = new File(Environment.getExternalStorageDirectory() + intent.getStringExtra(EXTRA_DIRECTORY_PATH));
            directory.mkdirs();
            File file = new File(directory, fileName);
            if (file.exists())
                file.delete();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getStringExtra(EXTRA_URL)))
                    .setTitle(fileName)
                    .setMimeType("application/pdf")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationUri(Uri.fromFile(file));
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Singleton with a private constructor that bundles file helpers. It can open a file as a PDF
 * through an ACTION_VIEW intent and falls back to opening the documents folder if that fails. It
 * also checks that a path exists, extracts an extension, deletes a file, and builds or creates an
 * app folder on external storage. isSpace treats null or all-whitespace strings as empty for the
 * path-based helpers.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.mivalio.R;
import com.mivalio.appdata.Constants;

import java.io.File;

public class FileUtils {

    private FileUtils() {
    }

    private static final FileUtils ourInstance = new FileUtils();

    public static FileUtils getInstance() {
        return ourInstance;
    }

    /**
     * Opens the given file as a PDF; on failure tries to open the documents directory instead.
     */
    public void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri data;
            // Before API 24 a plain file URI is used. From 24 on, the file is exposed through the
            // FileProvider with the fixed authority, and setFlags replaces the NEW_TASK flag added
            // above with only the read grant.
            if (Build.VERSION.SDK_INT < 24) {
                data = Uri.fromFile(file);
            } else {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                data = FileProvider.getUriForFile(activity, "com.gokada.userapp.provider", file);
            }
            intent.setDataAndType(data, "application/pdf");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Runs if no viewer starts or the URI can't be built: the documents directory from
                // Utils is opened as a folder, and any failure here ends in the snackbar.
                File parentFile = Utils.getDirectory(Constants.FileType.DOCUMENTS);
                if (Build.VERSION.SDK_INT < 24) {
                    intent.setDataAndType(Uri.fromFile(parentFile), "resource/folder");
                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // On API 24+ a null file shows the snackbar instead of opening the folder.
                    if (file != null) {
                        Uri data = FileProvider.getUriForFile(activity, "com.gokada.userapp.provider", parentFile);
                        intent.setDataAndType(data, "resource/folder");
                        activity.startActivity(intent);
                    } else {
                        Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
            }
        }
    }

    public boolean isFileExists(String filePath) {
        return isFileExists(getFileByPath(filePath));
    }

    private boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    private File getFileByPath(String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    public String getFileExtension(String file) {
        if (isSpace(file)) return "";
        int lastDot = file.lastIndexOf('.');
        int lastSeparator = file.lastIndexOf(File.separator);
        // Returns "" when there is no dot or the last dot sits in a directory name. For example
        // "/a.b/c" gives "", while "/a/b.txt" gives ".txt" and "name." gives ".".
        if (lastDot == -1 || lastSeparator >= lastDot) return "";
        return "." + file.substring(lastDot + 1);
    }

    private boolean isSpace(String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean deleteFile(File file) {
        // A null file gives false and a missing path counts as deleted (true). A directory gives
        // false, and a regular file returns the result of delete.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    public File getDirectory(Context context, Constants.FileType fileType) {
        try {
            // The path is external storage + "/" + app name + "/" + the type's directory. The
            // mkdirs result is not checked, so the File is returned even when creation fails; null
            // comes back only if an exception is thrown.
            File file = new File(Environment.getExternalStorageDirectory() + getDirectoryPath(context, fileType));
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDirectoryPath(Context context, Constants.FileType fileType) {
        return File.separator + context.getString(R.string.app_name) + File.separator + fileType.directory;
    }
}

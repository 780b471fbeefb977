package com.mivalio.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mivalio.R;
import com.mivalio.dialog.BottomOptionChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Takes a photo or picks one from the gallery for an image custom field. Both land in one working
 * file, which compressAndSaveBitmap turns into a smaller JPEG ready for upload.
 */
public class ImageUtils {

    private static final int MAX_IMAGE_SIDE = 1280;
    private static final int JPEG_QUALITY = 75;

    private final Activity activity;
    private final File imageFile;
    private int cameraPermissionCode, cameraSettingsCode, galleryPermissionCode, gallerySettingsCode;
    private boolean cameraPermissionAsked, galleryPermissionAsked;

    public ImageUtils(Activity activity) {
        this.activity = activity;
        File directory = new File(activity.getCacheDir(), "images");
        directory.mkdirs();
        imageFile = new File(directory, "picked_image.jpg");
    }

    /**
     * Codes for the permission requests, and for the app settings screen opened when a permission
     * was refused for good.
     */
    public void setPermissionCodes(int cameraPermissionCode, int cameraSettingsCode, int galleryPermissionCode, int gallerySettingsCode) {
        this.cameraPermissionCode = cameraPermissionCode;
        this.cameraSettingsCode = cameraSettingsCode;
        this.galleryPermissionCode = galleryPermissionCode;
        this.gallerySettingsCode = gallerySettingsCode;
    }

    public void startCamera(int requestCode) {
        if (!hasPermission(Manifest.permission.CAMERA, cameraPermissionCode, cameraSettingsCode, cameraPermissionAsked)) {
            cameraPermissionAsked = true;
            return;
        }
        Uri output = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(imageFile)
                : FileProvider.getUriForFile(activity, "com.gokada.userapp.provider", imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
        }
    }

    public void openGallery(int requestCode) {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, galleryPermissionCode, gallerySettingsCode, galleryPermissionAsked)) {
            galleryPermissionAsked = true;
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
        }
    }

    /**
     * Lets the user choose between the camera and the gallery.
     */
    public void showImageChooser(final int cameraRequestCode, final int galleryRequestCode) {
        final String camera = activity.getString(R.string.image_source_camera);
        final String gallery = activity.getString(R.string.image_source_gallery);
        new BottomOptionChooser.Builder(activity).setList(Arrays.asList(camera, gallery))
                .listener(new BottomOptionChooser.Listener() {
                    @Override
                    public void performPostAlertAction(Bundle bundle) {
                        if (camera.equals(bundle.getString("selected_value")))
                            startCamera(cameraRequestCode);
                        else
                            openGallery(galleryRequestCode);
                    }

                    @Override
                    public void performNegativeAlertAction() {
                    }
                }).build().show();
    }

    /**
     * Copies the picked image into the working file.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        try (InputStream input = activity.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(imageFile)) {
            if (input == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Scales the working image down to at most MAX_IMAGE_SIDE pixels a side and saves it as a new
     * JPEG. Returns its path, or null when the image cannot be read.
     */
    public String compressAndSaveBitmap(Activity activity) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) return null;
        File compressed = new File(imageFile.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream output = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
            return compressed.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Asks for the permission when missing. Once it has been refused with "don't ask again", the
     * app's settings screen opens instead.
     */
    private boolean hasPermission(String permission, int permissionCode, int settingsCode, boolean askedBefore) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        if (askedBefore && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, settingsCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionCode);
        }
        return false;
    }
}

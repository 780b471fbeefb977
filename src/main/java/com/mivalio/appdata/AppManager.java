/*
 * Keeps one shared AppManager that remembers the activity most recently resumed, so code without a
 * context, such as Config.getLocalServerUrl, can still reach a screen. The same object asks for
 * runtime permissions and uploads files through RestClient. It also ends sessions: logout and
 * invalidateSession both end in restartApp, which clears the session in Dependencies and starts
 * LauncherActivity in a fresh task. Update prompts read the saved configuration from AppConfig and
 * open the store page. The developer dialogs store the server mode in Config, the device type in
 * Dependencies and the flavour in Paper, then update a label or recreate the screen so the new
 * value is used.
 */
package com.mivalio.appdata;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mivalio.BuildConfig;
import com.mivalio.R;
import com.mivalio.activity.LauncherActivity;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;

import java.io.File;
import java.util.HashMap;

import io.paperdb.Paper;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Tracks the screen in front, asks for permissions, uploads files, ends sessions and offers the
 * developer switches (server, device type, flavour).
 */
public class AppManager {

    /**
     * Stored under APP_FLAVOR when the showcase entry is picked; Dependencies.isShowCaseApp
     * compares the stored flavour with this value.
     */
    public static final String SHOWCASE_FLAVOR = "showcase";
    /**
     * Entries of the flavour dialog; index 0 is the build's own flavour, which getAppFlavor also
     * returns when nothing has been stored.
     */
    private static final String[] APP_FLAVORS = {BuildConfig.FLAVOR, SHOWCASE_FLAVOR};
    /**
     * Paper key under which the chosen flavour is kept.
     */
    private static final String APP_FLAVOR = "app_flavor";
    /** Request code of the store update screen; LauncherActivity reacts to it coming back. */
    public static final int REQUEST_APP_UPDATE = 549;

    /**
     * Created on the first getInstance call and kept in a static field for the life of the
     * process.
     */
    private static AppManager instance;
    /**
     * The screen last passed to resume; null after that screen pauses and before another one
     * resumes.
     */
    private Activity currentActivity;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    public void resume(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears the field only if activity is still the recorded one, so a pause that arrives after
     * another screen has resumed leaves the newer screen recorded.
     */
    public void pause(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * True when every permission is already granted. Otherwise they are requested (after the
     * rationale, when one is given and the system says to show it) and the answer comes to the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public boolean askUserToGrantPermission(final Activity activity, final String[] permissions, String rationale, final int requestCode) {
        // Becomes true if any denied permission is one for which the system says to show a
        // rationale.
        boolean showRationale = false;
        boolean granted = true;
        for (String permission : permissions) {
            // Only denied permissions are looked at; with an empty array granted stays true and
            // nothing is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // The |= keeps the flag set once any permission needs a rationale.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted)
            return true;
        // Without rationale text, or when the system does not ask for a rationale, the request
        // goes out at once.
        if (showRationale && rationale != null) {
            // The dialog's listener makes the request, so the system prompt appears only after the
            // user closes the rationale.
            new AlertDialog.Builder(activity).message(rationale).listener((purpose, backpackData) ->
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)).build().show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        // False means the answer is still pending and arrives later in onRequestPermissionsResult.
        return false;
    }

    /**
     * Uploads the file at filePath into folder through the backend's upload endpoint (documents or
     * images). The answer's data carries the stored file's URL under the part's name.
     */
    public void updateImage(Activity activity, String filePath, String folder, boolean isDocument, final AWSUploadListener listener) {
        File file = new File(filePath);
        // The part name sets both the form field for the file and the key read back from the
        // answer's data in success.
        final String partName = isDocument ? "ref_doc" : "ref_image";
        // The extension comes from the file URI; an unknown extension gives a null MIME type,
        // which falls back to application/octet-stream below.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        MediaType text = MediaType.parse("text/plain");

        HashMap<String, RequestBody> parts = new HashMap<>();
        // Sends the same token and device type as other requests, so a guest uploads with the demo
        // token.
        parts.put("access_token", RequestBody.create(text, Dependencies.getAccessToken(activity)));
        parts.put("app_device_type", RequestBody.create(text, String.valueOf(Dependencies.getDeviceType(activity))));
        parts.put("folder", RequestBody.create(text, folder));
        // Once this key is placed inside name="..." of the part header, it reads name="ref_image";
        // filename="photo.jpg" for photo.jpg, so the file arrives with its own name.
        parts.put(partName + "\"; filename=\"" + file.getName(),
                RequestBody.create(MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType), file));

        // One resolver serves both endpoints, since both answer with a BaseModel.
        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(activity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                // data has no fixed type, so Gson turns it into a JSON tree and the URL is read
                // from the field named like the part, e.g. data.ref_doc for a document.
                JsonElement url = new Gson().toJsonTree(baseModel.data).getAsJsonObject().get(partName);
                listener.onUploaded(url.getAsString());
            }

            @Override
            public void failure(APIError error) {
                // The listener gets only the error's message text.
                listener.onError(error.getMessage());
            }
        };
        // The endpoint follows isDocument, matching the part name chosen above.
        if (isDocument)
            RestClient.getApiInterface(activity).getDocumentUrl(parts).enqueue(resolver);
        else
            RestClient.getApiInterface(activity).getImageUrl(parts).enqueue(resolver);
    }

    /** Signs out on the server, then forgets the session and starts the app again. */
    public void logoutCallback(final Activity activity) {
        // Carries the same session and device fields as an upload, plus the push device token and
        // the build's version code.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("device_token", Dependencies.getDeviceToken(activity))
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();
        RestClient.getApiInterface(activity).logout(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                // Local session data is cleared only here, after the server has confirmed the
                // logout.
                restartApp(activity);
            }

            @Override
            public void failure(APIError error) {
                // The resolver has shown the error; the session stays so that the user can retry.
            }
        });
    }

    /**
     * Ends a session the server no longer accepts. With showMessage the user is told first and the
     * app restarts when the dialog is closed.
     */
    public void invalidateSession(final Activity activity, boolean showMessage) {
        // Does nothing for a screen that is already finishing, where no dialog can be shown.
        if (activity.isFinishing())
            return;
        if (showMessage) {
            // The restart waits for the dialog's listener, so the session remains until the user
            // closes the message.
            new AlertDialog.Builder(activity).message(R.string.session_expired)
                    .listener((purpose, backpackData) -> restartApp(activity)).build().show();
        } else {
            restartApp(activity);
        }
    }

    private void restartApp(Activity activity) {
        // Clearing before the launch means the new LauncherActivity already finds no session data.
        Dependencies.clearSession(activity);
        Intent intent = new Intent(activity, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen of the old task, so Back cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Also finishes the calling activity and the ones below it that share its affinity.
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Opens the app's store page. A forced update waits for the result (request code 549), where
     * LauncherActivity asks again if it was cancelled.
     */
    public void inStoreAppUpdate(boolean isForceUpdate, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Only the forced path passes a request code, so only then does a result come back to the
        // activity.
        if (isForceUpdate)
            activity.startActivityForResult(intent, REQUEST_APP_UPDATE);
        else
            activity.startActivity(intent);
    }

    /**
     * Offers an optional update when the saved configuration names a newer, not forced, version.
     */
    public void checkAppInSoftUpdate(final Activity activity) {
        Datum config = AppConfig.getConfig(activity);
        // Any isForce other than 0 counts as forced and shows nothing here; likewise a configured
        // version not above this build's code, e.g. 42 against a build of 42, shows no dialog.
        if (config == null || config.getAppVersion() == null || config.getIsForce() != 0
                || config.getAppVersion() <= Dependencies.getAppVersionCode(activity))
            return;
        // The message's fixed product word is replaced by the app name; the negative button only
        // dismisses the dialog.
        new OptionsDialog.Builder(activity).negativeButton(R.string.cancel).positiveButton(R.string.update)
                .message(activity.getString(R.string.soft_update_msg).replace("Tookan", activity.getString(R.string.app_name)))
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpackData) {
                        inStoreAppUpdate(false, activity);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpackData) {
                    }
                }).build().show();
    }

    public String getAppFlavor() {
        // Falls back to the build's flavour when nothing has been chosen.
        return Paper.book().read(APP_FLAVOR, BuildConfig.FLAVOR);
    }

    /** Switches the server; the session of the old server is dropped. */
    public void openChangeServerDialog(final Activity activity, final TextView tvServer) {
        // Names follow enum order, so the index of a choice equals the mode's ordinal, which also
        // preselects the current mode.
        final Config.AppMode[] modes = Config.AppMode.values();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++)
            names[i] = modes[i].modeName;
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.change_server)
                .setSingleChoiceItems(names, Config.getAppMode(activity).ordinal(), (dialog, which) -> {
                    dialog.dismiss();
                    // Picking the mode already in use keeps the session.
                    if (modes[which] == Config.getAppMode(activity))
                        return;
                    Config.setAppMode(activity, modes[which]);
                    // The saved token belongs to the old server, so the session is cleared
                    // together with the switch.
                    Dependencies.clearSession(activity);
                    // Only the caller's label is updated; the screen is not restarted.
                    tvServer.setText(Config.getCurrentAppModeName(activity));
                })
                .show();
    }

    public void openChangeDeviceTypeDialog(final Activity activity) {
        final EditText etDeviceType = new EditText(activity);
        etDeviceType.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Prefilled with the current type, which is the build's default until one is stored.
        etDeviceType.setText(String.valueOf(Dependencies.getDeviceType(activity)));
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.device_type)
                .setView(etDeviceType)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> {
                    String deviceType = etDeviceType.getText().toString().trim();
                    // An empty field leaves the stored type as it is.
                    if (!deviceType.isEmpty()) {
                        Dependencies.setDeviceType(activity, Integer.parseInt(deviceType));
                        // The screen is recreated so that it reads the new device type.
                        activity.recreate();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void openChangeAppFlavorDialog(final Activity activity) {
        // Stays 0, the build's flavour, when the stored value matches no entry.
        int checked = 0;
        for (int i = 0; i < APP_FLAVORS.length; i++)
            if (APP_FLAVORS[i].equals(getAppFlavor()))
                checked = i;
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.app_flavor)
                .setSingleChoiceItems(APP_FLAVORS, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Written before recreate, so the recreated screen reads the new flavour.
                    Paper.book().write(APP_FLAVOR, APP_FLAVORS[which]);
                    activity.recreate();
                })
                .show();
    }
}

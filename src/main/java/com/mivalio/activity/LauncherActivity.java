/*
 * Runs the app's launch sequence. It first fetches a remote promo configuration, and if that
 * carries an enabled Android link it shows a popup pointing to another app in the store instead of
 * continuing. Otherwise it sets up the debug labels, asks for location permission, starts the
 * address service and waits for a push token. With the token saved, it loads the app
 * configuration, looks up the country and continent codes, checks for a required update, then logs
 * in with the stored access token or opens the email check screen. The countryCode and
 * continentCode fields are filled by the lookup and read by the later login, signup and email
 * steps, so the lookup always finishes, by success or failure, before any of them.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.fcm.FCMInstanceIdService;
import com.mivalio.fcm.FCMTokenInterface;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.appConfiguration.AppConfigurationModel;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.customgokada.CustomGokada;
import com.mivalio.models.getCountryCode.Data;
import com.mivalio.models.getCountryCode.GetCountryCode;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.service.AddressFetchService;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.wonderkiln.blurkit.BlurLayout;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen that chains asynchronous calls, each callback starting the next step, and also
 * serves as the click listener for the debug labels.
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvServer, tvDeviceType;
    private ProgressBar pbProgress;
    /**
     * Counts token fetch failures for the whole life of the activity and is never reset. Failures
     * one to five retry at once, because retryCount goes 1 to 5 and each is below 6; the sixth
     * failure makes it 6 and shows a retry dialog, as does every failure after that.
     */
    private int retryCount = 0;
    /**
     * Set true only when the user taps the update button in the forced-update dialog;
     * onActivityResult reads it to decide whether to start the in-store update.
     */
    private boolean isForceUpdate;

    private BlurLayout blurViewBL;

    /**
     * This stores the country code returned by the country code lookup
     */
    private String countryCode = "";
    /**
     * This stores the continent code returned by the country code lookup
     */
    private String continentCode = "";

    /**
     * Builder of the promo popup now on screen, kept so it can be dismissed on pause, on destroy
     * or before a new one is shown.
     */
    private AlertDialog.Builder mPopup;
    /**
     * Last promo configuration body; null until a request answers or when the answer has no body.
     */
    private CustomGokada customGokadaObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mActivity = LauncherActivity.this;
        // The promo request runs before any other startup step, and the rest of the launch waits
        // for its answer. When the answer has an enabled Android link only the popup is shown, and
        // this callback does not go on with the startup.
        Call<CustomGokada> call = RestClient.getGokadaInterface().fetchGokadaCustomData();
        call.enqueue(new Callback<CustomGokada>() {
            @Override
            public void onResponse(Call<CustomGokada> call, Response<CustomGokada> response) {
                customGokadaObject = response.body();
                if (customGokadaObject != null && !Utils.isEmpty(customGokadaObject.getSuperappLinks().getAndroid()) && customGokadaObject.getSuperappLinks().isEnabled()) {
                    showPopup();
                } else {
                    // init has to run before fetchAppConfig and setSplashBackground, because those
                    // use pbProgress and blurViewBL, which are only looked up here.
                    init();
                    // Clears the initialize flag and keeps the launch intent's extras, then
                    // empties any saved filter location and address so each launch begins without
                    // one.
                    Dependencies.setHippoInitialize(LauncherActivity.this, false);
                    Dependencies.setHippoBundle(getIntent().getExtras());
                    LocationUtils.clearFilterLocation(LauncherActivity.this);
                    LocationUtils.setFilterAddress(LauncherActivity.this, "");
                    installProvider();
                    // When the permission is already held the next steps run here; otherwise they
                    // run from onRequestPermissionsResult once the user answers.
                    if (checkLocationPermissions()) {
                        startAddressService();
                        fetchFCMToken();
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomGokada> call, Throwable t) {
                // A failed promo request runs the same startup steps without a popup, so the
                // network error does not stop the launch.
                init();
                Dependencies.setHippoInitialize(LauncherActivity.this, false);
                Dependencies.setHippoBundle(getIntent().getExtras());
                LocationUtils.clearFilterLocation(LauncherActivity.this);
                LocationUtils.setFilterAddress(LauncherActivity.this, "");
                installProvider();
                if (checkLocationPermissions()) {
                    startAddressService();
                    fetchFCMToken();
                }
            }
        });

    }

    /**
     * Asks for coarse and fine location with request code 1, which onRequestPermissionsResult
     * matches. A true return is read as permission already granted.
     */
    private boolean checkLocationPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        String rationale = getString(R.string.please_grant_permission_location_text);
        return AppManager.getInstance().askUserToGrantPermission(LauncherActivity.this, permissions, rationale, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is checked, and it belongs to coarse location, so granting
            // coarse alone is enough to go on. On denial nothing here carries the startup further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAddressService();
                fetchFCMToken();
            }
        }
    }

    private void startAddressService() {
        startService(new Intent(LauncherActivity.this, AddressFetchService.class));
    }

    /**
     * Asks Play services to install or update the security provider in the background. The launch
     * does not wait for it, and either outcome is only logged.
     */
    private void installProvider() {
        try {
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Log.e(TAG, "onProviderInstalled");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    Log.e(TAG, "onProvideInstallFailed");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fetchFCMToken() {
        // Without a connection a dialog is shown whose button calls this method again, so the
        // token step repeats until a connection exists.
        if (Utils.internetCheck(mActivity)) {
            // The service answers through this callback with either a token or a failure.
            FCMInstanceIdService.setCallback(new FCMTokenInterface() {
                @Override
                public void onTokenReceived(String firebaseToken) {
                    Log.e("Token = ", "onTokenReceived");
                    Dependencies.saveDeviceToken(mActivity, firebaseToken);
                    // initializeData changes views, so it is posted to the UI thread; it runs once
                    // for each token received.
                    runOnUiThread(() -> initializeData());
                }

                @Override
                public void onFailure() {
                    Log.e("Token = ", ",onFailure,");
                    // See retryCount for how the count decides between a silent retry and the
                    // retry dialog.
                    retryCount++;
                    if (retryCount < 6)
                        fetchFCMToken();
                    else
                        new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).listener((pos, bundle) ->
                                fetchFCMToken()).build().show();
                }
            }, LauncherActivity.this);
        } else {
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).listener((pos, bundle) ->
                    fetchFCMToken()).build().show();
        }
    }

    /**
     * Looks up the views and sets up the server, device type and flavor labels, which are hidden
     * in release builds and clickable so onClick can open a switch dialog.
     */
    private void init() {
        blurViewBL = findViewById(R.id.blurrViewBL);
        pbProgress = findViewById(R.id.pbProgress);
        tvServer = findViewById(R.id.tvServerName);
        // This local tvDeviceType is the one that gets the text and the click listener in this
        // method.
        TextView tvDeviceType = findViewById(R.id.tvDeviceType);
        TextView tvAppFlavor = findViewById(R.id.tvAppFlavor);
        SpannableString content = new SpannableString(getString(R.string.guest_login));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvDeviceType.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvAppFlavor.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvServer.setText(Config.getCurrentAppModeName(mActivity));
        // The label, a newline and the device type number are joined; a device type of 3 gives the
        // label text, a line break, then 3.
        tvDeviceType.setText(String.format(Locale.ENGLISH, "%s%d", getString(R.string.device_type) + "\n", Dependencies.getDeviceType(mActivity)));
        tvAppFlavor.setText(String.format(Locale.ENGLISH, "%s%s", getString(R.string.app_flavor) + "\n", AppManager.getInstance().getAppFlavor()));
        Utils.setOnClickListener(this, tvServer, tvDeviceType, tvAppFlavor);
    }

    /**
     * Starts the configuration request first, then sets the splash background while that request
     * is in flight.
     */
    private void initializeData() {
        fetchAppConfig();
        setSplashBackground();
    }

    // Developer function to set the background according to code.
    private void setSplashBackground() {
        // Only codes 0, 1 and 2 are handled; any other code leaves both views as the layout sets
        // them.
        VideoView splashVideoViewVV = findViewById(R.id.splashVideoVV);
        switch (UIManager.getSplashBackground()) {
            case 0: // Flat Colour Code
                blurViewBL.setVisibility(View.GONE);
                splashVideoViewVV.setVisibility(View.GONE);
                break;
            case 1: // Blur Image
                blurViewBL.setVisibility(View.VISIBLE);
                splashVideoViewVV.setVisibility(View.GONE);
                break;
            case 2: // Looping Video
                blurViewBL.setVisibility(View.VISIBLE);
                splashVideoViewVV.setVisibility(View.VISIBLE);
                // An android.resource URI made from the package name and the raw resource id, so
                // the video plays from the app's own resources.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.mnm);
                splashVideoViewVV.setMediaController(new MediaController(LauncherActivity.this));
                splashVideoViewVV.setVideoURI(uri);
                splashVideoViewVV.start();
                // Looping can only be set on the MediaPlayer, and the MediaPlayer is only handed
                // over once the video is prepared.
                splashVideoViewVV.setOnPreparedListener(mediaPlayer -> {
                    mediaPlayer.setLooping(true);
                });
                break;
        }
    }

    /**
     * Sends the device token, app version and device type, stores the returned configuration, then
     * passes it on to the country lookup.
     */
    private void fetchAppConfig() {
        pbProgress.setVisibility(View.VISIBLE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_token", Dependencies.getDeviceToken(LauncherActivity.this))
                .add("app_version", Dependencies.getAppVersionCode(LauncherActivity.this))
                .add("app_device_type", Dependencies.getDeviceType(LauncherActivity.this))
                .build();
        RestClient.getApiInterface(LauncherActivity.this).fetchAppConfig(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                AppConfigurationModel appConfigurationModel = new AppConfigurationModel();

                try {
                    // A conversion error is only printed; the lines below then read whatever
                    // getData returns.
                    appConfigurationModel.setData(baseModel.toResponseModel(Datum.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Datum datum = appConfigurationModel.getData();
                // The configuration is stored first so the AppConfig.getConfig reads that follow
                // see the new values.
                AppConfig.saveConfig(LauncherActivity.this, datum);

                // When the server configuration turns guest login off, the local guest flag is
                // cleared as well.
                if (!AppConfig.getConfig(mActivity).isGuestLogin())
                    Dependencies.setGuestLogin(mActivity, false);

                // The n-level and vertical settings are written in release builds, or when no
                // stored configuration is found.
                if (Config.isRelease() || AppConfig.getConfig(mActivity) == null) {
                    AppConfig.setIsNLevelApp(mActivity, datum.getIsNLevel());
                    AppConfig.setVertical(mActivity, datum.getVertical());
                }

                AppConfig.setIsBookScheduleAvailable(mActivity, datum.getIsSchedulingEnabled() == 1);
                AppConfig.setIsBookScheduleAvailable(mActivity, datum.getIsSchedulingEnabled() == 1);
                if (datum.getCancelConfig() != null)
                    AppConfig.setCancelConfig(mActivity, datum.getCancelConfig());
                // Tips count as enabled when the flag is 1, and the tip location is true only when
                // the payment step is 0.
                AppConfig.setIsTipRequired(mActivity, datum.getTipEnabled() == 1);
                AppConfig.setTipType(mActivity, datum.getTip_type());
                AppConfig.setTipLocation(mActivity, datum.getPaymentStep() == 0);
                AppConfig.setTipValues(mActivity, datum.getTipDefaultVlues());
                AppConfig.setShowPreFilledData(mActivity, datum.getShowPrefillData());
                // Service providers are shown only when the server sends 1; any other value hides
                // them.
                AppConfig.setShowServiceProviders(mActivity, datum.getShowServiceProvider() == 1);
                AppConfig.setIsMultipleAgents(mActivity, datum.getMultipleAgents());
                AppConfig.setRecurringTask(mActivity, appConfigurationModel.getData().isRecurring());
                AppConfig.setMultipleTaskAllowed(mActivity, appConfigurationModel.getData().isMultipleTaskAllowed());
                AppConfig.setDeliveryTypeTemplates(mActivity, appConfigurationModel.getData().getDeliveryTypeTemplates());
                AppConfig.saveReferralImage(mActivity, appConfigurationModel.getData().getReferralImage());
                AppConfig.saveCustomerWallet(mActivity, appConfigurationModel.getData().getIsCustomer_wallet());
                if (datum.getCancelConfig() != null)
                    AppConfig.setCancelConfig(mActivity, datum.getCancelConfig());

                // The country lookup goes on to getAppVersion itself, so the update check and
                // login wait for the lookup to finish.
                getCountryCode(appConfigurationModel);
                // Logs an analytics event for each successful configuration load.
                Bundle customeEventsAppopen = new Bundle();
                customeEventsAppopen.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", customeEventsAppopen);
            }

            @Override
            public void failure(APIError error) {
                // In release builds the error dialog retries the whole configuration request.
                // Other builds only show a snackbar and have no retry, so the launch stops there.
                pbProgress.setVisibility(View.GONE);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if (!Config.isRelease()) {
                    Utils.snackBar(LauncherActivity.this, error.getMessage());
                } else {
                    new AlertDialog.Builder(mActivity)
                            .message(error.getMessage())
                            .button(getString(R.string.retry_text)).listener((pos, bundle) ->
                            fetchAppConfig()).build().show();
                }
            }
        });
    }

    /**
     * Success and failure both go on to getAppVersion, so the lookup never blocks the launch. On
     * failure the codes keep their earlier values, which start as empty strings.
     */
    private void getCountryCode(AppConfigurationModel appConfigurationModel) {
        Call<BaseModel> call = RestClient.getZohoApiInterface().getCountryCode();
        call.enqueue(new ResponseResolver<BaseModel>(mActivity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                GetCountryCode getCountryCodeModel = new GetCountryCode();
                try {
                    getCountryCodeModel.setData(baseModel.toResponseModel(Data.class));
                    getCountryCodeModel.setGeo(baseModel.getGeo());
                    getCountryCodeModel.setOriginal(baseModel.getOriginal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the lookup fails or its answer can't be read, both codes stay empty strings
                // and are still sent in ipConfig.
                if (getCountryCodeModel.getData() != null) {
                    // Both codes come from the response body, not from the device locale.
                    continentCode = getCountryCodeModel.getData().getContinentCode();
                    countryCode = getCountryCodeModel.getData().getCountryCode();
                }
                getAppVersion(appConfigurationModel);
            }

            @Override
            public void failure(APIError error) {
                getAppVersion(appConfigurationModel);
            }
        });
    }

    /**
     * Logs in with the stored access token, sending the ipConfig JSON with the looked-up codes,
     * the device token, app version, last known location and device type. The last location is
     * read without a null check.
     */
    private void loginViaAccessToken() {
        Location location = LocationUtils.getLastLocation(this);
        pbProgress.setVisibility(View.VISIBLE);
        JSONObject ipConfigObject = new JSONObject();
        try {
            ipConfigObject.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            ipConfigObject.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("ipConfig", ipConfigObject)
                .add("device_token", Dependencies.getDeviceToken(LauncherActivity.this))
                .add("app_version", Dependencies.getAppVersionCode(LauncherActivity.this))
                .add("latitude", location.getLatitude())
                .add("longitude", location.getLongitude())
                .add("app_device_type", Dependencies.getDeviceType(LauncherActivity.this))
                .build();
        // The successful response decides which screen opens next.
        RestClient.getApiInterface(LauncherActivity.this).loginViaAccessToken(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
            @Override
            public void success(BaseModel baseModel) {
                // Any successful login clears the first-time flag.
                Dependencies.setFirstTime(LauncherActivity.this, false);
                UserData userData = new UserData();
                try {
                    userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Builds that are not white label take the device type from the server and, when a
                // new user id is sent, put it on the vendor details before the user data is saved.
                if (!UIManager.isWhiteLabel()) {
                    if (userData.getData().getAndroidDeviceType() != null) {
                        Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                    }

                    if (userData.getData().getNewUserId() != null) {
                        userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                    }
                }
                // User data is saved before any screen opens, so the next screens can read it.
                Utils.saveUserInfo(mActivity, userData);
                if (userData.getData().getVendorDetails().getCredits() != null)
                    AppConfig.setCredits(mActivity, userData.getData().getVendorDetails().getCredits());
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                // The OTP screen opens when the phone is not verified (0) and the configuration
                // requires OTP; all other routing is skipped in that case.
                if (userData.getData().getVendorDetails().getIsPhoneVerified() == 0
                        && AppConfig.getConfig(mActivity).getIsOtpRequired())
                    Transition.transit(mActivity, OTPActivity.class, bundle);
                else {
                    // Launch extras, for example from a notification, can send the user straight
                    // to a job.
                    Bundle bundleExtra = getIntent().getExtras();
                    if (bundleExtra != null) {
                        try {
                            // Integer.valueOf throws on a missing or non-numeric job_id string,
                            // and the catch below then falls back to normal routing. So extras
                            // that carry no job still end up on the regular path.
                            int jobId = Integer.valueOf(bundleExtra.getString("job_id"));
                            int flag = bundleExtra.getInt("flag", -1);
                            int jobStatus = bundleExtra.getInt("jobStatus");
                            boolean isOnlyTracking = false;
                            Class<?> transitionClass = null;
                            // Flag 6 with an accepted job opens the task list. Flag 6 with any
                            // other status opens task details, tracking-only unless the build is a
                            // taxi app. Flag 4 opens the home class that Transition picks, and any
                            // other flag, including a missing one read as -1, opens the task list.
                            switch (flag) {
                                case 6:
                                    if (jobStatus == Constants.TaskStatus.ACCEPTED.value) {
                                        transitionClass = AllTasksActivity.class;
                                    } else {
                                        transitionClass = TaskDetailsActivity.class;
                                        isOnlyTracking = !Utils.isTaxiApp();
                                    }
                                    break;
                                case 4:
                                    transitionClass = Transition.launchHomeActivity();
                                    break;
                                default:
                                    transitionClass = AllTasksActivity.class;
                                    break;
                            }
                            bundle.putInt("job_id", jobId);
                            bundle.putBoolean("is_only_tracking", isOnlyTracking);
                            Transition.transit(mActivity, transitionClass, bundle);
                        } catch (Exception e) {
                            // Status 1 with no signup template still to fill goes straight on.
                            // Otherwise the switch applies: status 1 with template data present
                            // still reaches goToNextActivity, statuses 2 to 6 and 8 open the
                            // signup fields screen, and any other status opens nothing.
                            if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && !(AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))
                                goToNextActivity(userData, bundle);
                            else
                                switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                    case 1:
                                        goToNextActivity(userData, bundle);
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 8:
                                        // Clear-top plus finishAffinity closes this screen and the
                                        // activities below it, so back does not return to the
                                        // launcher.
                                        Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        ActivityCompat.finishAffinity(mActivity);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        break;
                                }
                        }
                    } else {
                        // The same routing as the fallback above, used when the launch carried no
                        // extras.
                        if (userData.getData().getVendorDetails().getRegistrationStatus() == 1 && !(AppConfig.getConfig(mActivity).getIsCustomerSignupTemplate() && userData.getData().getSignupTemplateData() != null && !userData.getData().getSignupTemplateData().isEmpty()))
                            goToNextActivity(userData, bundle);
                        else
                            switch (userData.getData().getVendorDetails().getRegistrationStatus()) {
                                case 1:
                                    goToNextActivity(userData, bundle);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 8:
                                    Intent intent = new Intent(getApplicationContext(), SignupCustomFieldsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    ActivityCompat.finishAffinity(mActivity);
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    break;
                            }
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                // Only a no-connection error whose message is the socket timeout text offers a
                // retry. Every other failure is handled as a rejected token: a guest clears the
                // demo token and signs up again, and anyone else goes to the email check screen.
                if (error.getStatusCode() == Codes.StatusCode.NO_CONNECTION.getStatusCode() && error.getMessage().equalsIgnoreCase(getString(R.string.socket_timeout_connection))) {
                    new AlertDialog.Builder(mActivity)
                            .message(error.getMessage())
                            .button(getString(R.string.retry_text)).listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle backpackData) {
                            loginViaAccessToken();
                        }
                    }).build().show();
                } else {
                    if (Dependencies.isGuestLogin(mActivity)) {
                        Dependencies.saveDemoAccessToken(mActivity, "");
                        signupForDemo();
                    } else {
                        openCheckEmailActivity();
                    }
                }
            }
        });
    }

    /**
     * Passes the looked-up codes on to the email check screen and finishes the launcher so back
     * does not return to it.
     */
    private void openCheckEmailActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("country_code", countryCode);
        bundle.putString("continent_code", continentCode);

        Intent intent = new Intent(LauncherActivity.this, CheckEmailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.animate_fade_in, R.anim.animate_fade_out);
    }

    private void goToNextActivity(UserData userData, Bundle bundle) {
        // The payment screen opens only when the configuration enables it and the pending amount
        // is above zero. Otherwise the categories call carries the navigation on.
        if (AppConfig.getConfig(LauncherActivity.this).getShowPaymentScreen() && userData.getData().getVendorDetails().getPendingAmount() > 0) {
            bundle.putLong("VALUE_PAYMENT", Utils.getValuePayment(userData));
            bundle.putBoolean("is_pending_payment", true);
            Transition.transit(mActivity, MakePaymentActivity.class, bundle);
        } else {
            CommonAPIUtils.getSuperCategories(userData, mActivity, false, false);
        }
    }

    /**
     * Compares the server's app version with the installed versionCode before logging in. With
     * server 42 and installed 40, a force flag of 1 shows a blocking dialog. A force flag of 0
     * shows an optional dialog only below Lollipop. A null or not-higher version, or a force flag
     * of 0 on Lollipop and above, goes straight to login or the email screen.
     */
    private void getAppVersion(AppConfigurationModel appConfigurationModel) {
        try {
            // Reset on each call so a value left from an earlier dialog cannot set off the
            // in-store update.
            isForceUpdate = false;
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The forced dialog's only button opens the store, so the launch never goes past this
            // point while an update is required.
            if (appConfigurationModel.getData().getAppVersion() != null && appConfigurationModel.getData().getAppVersion() > packageInfo.versionCode
                    && appConfigurationModel.getData().getIsForce() == 1)
                new AlertDialog.Builder(mActivity).message(getString(R.string.critical_update_msg).
                        replace("Tookan", getString(R.string.app_name))).
                        button(getString(R.string.update)).listener((pos, bundle) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageInfo.packageName));
                    isForceUpdate = true;
                    // The market URI needs a store app to handle it; when starting it throws, the
                    // same page is opened as a web link.
                    try {
                        startActivityForResult(intent, AppManager.REQUEST_APP_UPDATE);
                    } catch (Exception e) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName));
                        startActivity(intent);
                    }
                }).build().show();
            else if (appConfigurationModel.getData().getAppVersion() != null && appConfigurationModel.getData().getAppVersion() > packageInfo.versionCode
                    && appConfigurationModel.getData().getIsForce() == 0
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                new OptionsDialog.Builder(mActivity).negativeButton(R.string.cancel).positiveButton(R.string.update).
                        message(getString(R.string.soft_update_msg).replace("Tookan", getString(R.string.app_name))).
                        listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpackData) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packageInfo.packageName));
                                try {
                                    // Request code 500 is not checked in onActivityResult, so
                                    // coming back from this store visit does nothing further.
                                    startActivityForResult(intent, 500);
                                } catch (Exception e) {
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpackData) {
                                // Cancelling the optional update goes on just as if no update were
                                // offered.
                                if (!Dependencies.getAccessToken(mActivity).isEmpty()) {
                                    loginViaAccessToken();
                                } else {
                                    openCheckEmailActivity();
                                }
                            }
                        }).build().show();
            else {
                // A stored access token means a returning user; an empty one sends the user to the
                // email check screen.
                if (!Dependencies.getAccessToken(mActivity).isEmpty()) {
                    loginViaAccessToken();
                } else {
                    openCheckEmailActivity();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return from the store after the forced dialog starts the in-store update
        // flow instead.
        if (requestCode == AppManager.REQUEST_APP_UPDATE && resultCode == RESULT_CANCELED) {
            if (isForceUpdate)
                AppManager.getInstance().inStoreAppUpdate(true, this);
        }
    }

    /**
     * Signs up a fresh guest account. It marks guest mode, clears the access token, then sends
     * ipConfig, the negated timezone, device token, app version, last location, device type and
     * guest_login 1. If the timezone getter returns 330, the request carries -330.
     */
    private void signupForDemo() {
        pbProgress.setVisibility(View.VISIBLE);
        Dependencies.setGuestLogin(mActivity, true);
        Dependencies.saveAccessToken(mActivity, "");
        if (Utils.isEmpty(Dependencies.getAccessToken(mActivity))) {
            Utils.hideSoftKeyboard(this);
            Location location = LocationUtils.getLastLocation(this);
            JSONObject ipConfigObject = getIpConfigObject();
            CommonParams.Builder builder = new CommonParams.Builder()
                    .add("ipConfig", ipConfigObject)
                    .add("timezone", -Dependencies.getTimeZoneInMinutes())
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("lat", location.getLatitude())
                    .add("lng", location.getLongitude())
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .add("guest_login", 1);
            RestClient.getApiInterface(this).signup(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
                // Hands off to the categories call, which carries the navigation on for the new
                // guest.
                @Override
                public void success(BaseModel baseModel) {
                    UserData userData = new UserData();
                    try {
                        userData.setData(baseModel.toResponseModel(com.mivalio.models.userdata.Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // User info is saved after the device type and user id adjustments below, so
                    // the saved copy carries the new user id.
                    if (!UIManager.isWhiteLabel()) {
                        if (userData.getData().getAndroidDeviceType() != null) {
                            Dependencies.setDeviceType(mActivity, userData.getData().getAndroidDeviceType());
                            // The sign-up analytics event is logged only when the server sends a
                            // device type.
                            Bundle customeEventsCustomerAndOnboarding = new Bundle();
                            customeEventsCustomerAndOnboarding.putString(FirebaseAnalytics.Param.ITEM_ID, "user_sign_up_demo");
                            Dependencies.mFirebaseAnalytics.logEvent("user_sign_up_demo", customeEventsCustomerAndOnboarding);
                        }

                        if (userData.getData().getNewUserId() != null) {
                            userData.getData().getVendorDetails().setUserId(userData.getData().getNewUserId());
                        }
                    }
                    Utils.saveUserInfo(mActivity, userData);
                    CommonAPIUtils.getSuperCategories(userData, mActivity, true, true);
                }

                @Override
                public void failure(APIError error) {
                    // Failure turns guest mode back off, and the retry button runs the whole
                    // signup again.
                    Dependencies.setGuestLogin(mActivity, false);
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.please_try_again))
                            .button(mActivity.getString(R.string.retry_text)).
                            listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle backpackData) {
                                    signupForDemo();
                                }
                            }).build().show();
                }
            });
        } else loginViaAccessToken();
    }

    /**
     * Builds the same country and continent JSON that loginViaAccessToken builds inline; the codes
     * are empty strings when the lookup gave nothing.
     */
    private JSONObject getIpConfigObject() {
        JSONObject ipconfigObject = new JSONObject();
        try {
            ipconfigObject.put("country_code", countryCode);
            Log.v("country_code", countryCode);
            ipconfigObject.put("continent_code", continentCode);
            Log.v("continent_code", continentCode);
            Log.v("jsonConfig", ipconfigObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ipconfigObject;
    }

    /**
     * Only the debug labels have this listener, and those labels are hidden in release builds.
     * Each one opens a dialog to switch server, device type or app flavor; the server dialog also
     * receives the server label.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvServerName:
                AppManager.getInstance().openChangeServerDialog(LauncherActivity.this, tvServer);
                break;
            case R.id.tvDeviceType:
                AppManager.getInstance().openChangeDeviceTypeDialog(LauncherActivity.this);
                break;
            case R.id.tvAppFlavor:
                AppManager.getInstance().openChangeAppFlavorDialog(LauncherActivity.this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no promo yet, or an empty link, the request is made again and the popup shows only
        // if the answer is enabled; a failure is ignored. Since onResume also runs right after
        // onCreate, two promo requests can be in flight at once.
        if (customGokadaObject == null || Utils.isEmpty(customGokadaObject.getSuperappLinks().getAndroid())) {
            Call<CustomGokada> call = RestClient.getGokadaInterface().fetchGokadaCustomData();
            call.enqueue(new Callback<CustomGokada>() {
                @Override
                public void onResponse(Call<CustomGokada> call, Response<CustomGokada> response) {

                    customGokadaObject = response.body();
                    if (customGokadaObject != null && !Utils.isEmpty(customGokadaObject.getSuperappLinks().getAndroid()) && customGokadaObject.getSuperappLinks().isEnabled()) {
                        showPopup();
                    }
                }

                @Override
                public void onFailure(Call<CustomGokada> call, Throwable t) {
                }
            });
        }else {
            // A stored enabled promo is shown again on each resume, because onPause dismisses it.
            if (!Utils.isEmpty(customGokadaObject.getSuperappLinks().getAndroid()) && customGokadaObject.getSuperappLinks().isEnabled()) {
                showPopup();
            }
        }
    }

    private void showPopup() {
        // A popup still showing from the other request is closed, so only one is shown and tracked.
        if (mPopup != null)
            mPopup.dismiss();
        mPopup = new AlertDialog.Builder(LauncherActivity.this);
        mPopup.message("Order Your Food. Make Your Deliveries.\nEnjoy the Best of Both Worlds in One Gokada App!")
                .button("Get the app!")
                .listener((pos, bundle) -> {
                    // The link value is used as the package id in the store URL.
                    final String appPackageName = customGokadaObject.getSuperappLinks().getAndroid();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                });
        mPopup.build().show();
    }

    @Override
    protected void onPause() {
        // A dialog left showing when the activity pauses or is destroyed would leak its window, so
        // it is dismissed in both places.
        super.onPause();
        if (mPopup != null)
            mPopup.dismiss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopup != null)
            mPopup.dismiss();
    }
}

/*
 * Lets the user pick a location on a map and returns it, with its address, to the calling
 * activity. onCreate reads a starting coordinate and address from the intent extras. It falls back
 * to a default coordinate, and to a reverse lookup when no address is given. It then checks Play
 * Services and location settings and requests the map asynchronously. Once the map is ready,
 * touches clear the address and each settled camera position triggers a new lookup, while a place
 * chosen in the search screen moves the camera and sets its address directly. The static
 * currentLatLng and the isFromPlaceAutoComplete flag are the state these paths share.
 */
package com.mivalio.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.mivalio.R;
import com.mivalio.appdata.AppManager;
import com.mivalio.dialog.LocationDialogs;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapStateListener;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.mapfiles.TouchableMapFragment;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.ApiCallBack;
import com.mivalio.utility.placeapi.AutoComplete;
import com.mivalio.utility.placeapi.PlaceSearchActivity;

public class GetAddress extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private GoogleMap map;
    private TextView tvAddress;
    /**
     * Set only when the caller flags an edit, otherwise it stays 0; in both cases it is echoed
     * back in the result bundle.
     */
    int position;
    private Button btnPickThisLocation;
    /**
     * Static, so it outlives this instance; it is the coordinate returned on pick and is
     * overwritten from the intent, from a search result or from the settled camera target.
     */
    public static LatLng currentLatLng;
    /**
     * Starts true, so the first onMapSettled after creation skips the reverse lookup and keeps the
     * address passed in; moveMap sets it again for a searched place and a map touch clears it.
     */
    private boolean isFromPlaceAutoComplete = true;
    private String TAG = GetAddress.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_from_map);
        btnPickThisLocation = findViewById(R.id.btNext);
        btnPickThisLocation.setText(R.string.pick_this_location);
        btnPickThisLocation.setOnClickListener(this);
        tvAddress = findViewById(R.id.tvLocation);
        tvAddress.setOnClickListener(view -> startSearchAddressActivity());
        findViewById(com.gokada.userapp.R.id.ibBack).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("is_edit_task"))
                position = bundle.getInt("position");
            // Bundle.getDouble returns 0.0 for absent keys, so a missing coordinate or exactly (0,
            // 0) falls back to the LocationUtils default position.
            if (bundle.getDouble("latitude") == 0 && bundle.getDouble("longitude") == 0) {
                currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
            } else
                currentLatLng = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));

            tvAddress.setText(Utils.assign(bundle.getString("address")));
            // With no address supplied, the coordinate is reverse-looked-up and the reply fills
            // the text and updates the pick button; on failure the text stays empty.
            if (tvAddress.getText().toString().isEmpty()) {
                MapUtils.getAddressFromJungleMapApi(GetAddress.this, currentLatLng, new ApiCallBack<AutoComplete.Predictions>() {
                    @Override
                    public void onDataObtained(AutoComplete.Predictions predictions) {
                        tvAddress.setText(predictions.getAddress());
                        managePickLocationVisibility();
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
            } else {
                managePickLocationVisibility();
            }
        }
        checkLocationRequirements();
        initializeMap();

    }

    private void initializeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later with the map; until then the map field is null.
        mapFragment.getMapAsync(this);
    }

    /***
     * This method will allow us to check whether google play service is installed or not
     * If installed, it will check location settings
     */
    private void checkLocationRequirements() {
        int googlePlayCheckResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        // Any result other than SUCCESS shows the Play Services error dialog instead of the
        // location settings prompt.
        if (googlePlayCheckResult != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + googlePlayCheckResult);
            LocationDialogs locationDialogs = new LocationDialogs();
            locationDialogs.showGooglePlayErrorAlert(this);
        } else {
            // Google Play Service is installed. Checking Location Settings
            LocationDialogs locationDialogs = new LocationDialogs();
            locationDialogs.showLocationSettingsAlert(this);
        }
    }

    public void startSearchAddressActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_data", com.mivalio.appdata.Dependencies.getUserData(this));
        // 507 is the request code matched in onActivityResult, where the chosen address and
        // coordinate come back; the user data is passed along to the search screen.
        Transition.transitForResult(this, PlaceSearchActivity.class, 507, bundle);
    }

    private void managePickLocationVisibility() {
        // Hides the pick button while no address is displayed, so a location is only returned
        // together with an address text.
        if (tvAddress.getText() == null || tvAddress.getText().equals(""))
            btnPickThisLocation.setVisibility(View.GONE);
        else
            btnPickThisLocation.setVisibility(View.VISIBLE);
    }


    private void moveMap(final LatLng curLatLng, final String address) {
        // Posted to the UI thread because it touches views and the map.
        runOnUiThread(() -> {
            if (curLatLng != null) {
                // A non-empty address marks this move as coming from search, so the onMapSettled
                // that follows the animation skips the lookup once and keeps this address; with an
                // empty address the text is left as it is and the settled position is looked up.
                isFromPlaceAutoComplete = !Utils.isEmpty(address);
                if (isFromPlaceAutoComplete) {
                    tvAddress.setText(address);
                    managePickLocationVisibility();
                }
                map.animateCamera(CameraUpdateFactory
                        .newLatLng(new LatLng(curLatLng.latitude, curLatLng.longitude)));
            }
        });
    }

    private boolean checkLocationPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        // Request code 1 and a rationale text are passed to the helper; onMapReady enables the
        // my-location layer only when this returns true.
        return AppManager.getInstance().askUserToGrantPermission(GetAddress.this, permissions, getString(R.string.please_grant_permission_location_text), 1);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Cancelling still returns an intent, with an empty bundle, so the caller gets no
        // location.
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btNext) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Returns the static coordinate, the displayed address and the edit position; the
            // button is only visible while the address text is non-empty.
            bundle.putParcelable("selected_latlng", currentLatLng);

            bundle.putString("selected_address", tvAddress.getText().toString());
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        } else if (id == com.gokada.userapp.R.id.ibBack) {
            performBackAction();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 507:
                if (resultCode == RESULT_OK) {
                    // Stays hidden until moveMap shows the searched address; if the result lacks a
                    // coordinate or an address, the button remains hidden and the map does not
                    // move.
                    btnPickThisLocation.setVisibility(View.GONE);
                    final Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        final String address = bundle.getString("address");
                        // The search screen stores the coordinate under the LatLng class name as
                        // its key.
                        final LatLng latLng = bundle.getParcelable(LatLng.class.getName());
                        if (latLng != null && !Utils.isEmpty(address)) {
                            currentLatLng = latLng;
                            moveMap(latLng, address);
                            Log.e(TAG, "address :: " + address);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Configures the map once available and starts listening for map touches,
     * so the address is looked up again whenever the map settles on a new position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        final TouchableMapFragment tMapFragment = ((TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        if (map != null) {

            // Zoom and tilt gestures are disabled and the camera is fixed at zoom 17 on
            // currentLatLng, so the user only pans to choose a point.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            if (checkLocationPermissions()) {
                // setMyLocationEnabled throws SecurityException without a granted location
                // permission; it is caught and printed, and map setup continues.
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(GetAddress.this, UIManager.getMapStyle()));
            map.setOnMapClickListener(arg0 -> Log.e("arg0", "=" + arg0));
            // Returning true consumes marker clicks, so the map's default marker behaviour does
            // not run.
            map.setOnMarkerClickListener(marker -> true);


            // Touch and settle callbacks are wired up only when the map fragment is found.
            if (tMapFragment != null)
                new MapStateListener(map, tMapFragment, GetAddress.this) {
                    @Override
                    public void onMapTouched() {
                        // Clearing the text hides the pick button while the user drags, and
                        // resetting the flag makes the next settle perform a lookup.
                        tvAddress.setText("");
                        isFromPlaceAutoComplete = false;
                        Log.e(TAG, "On Map Touched");
                        managePickLocationVisibility();
                    }

                    @Override
                    public void onMapReleased() {
                        Log.e("Map released", "===");
                    }

                    @Override
                    public void onMapUnsettled() {
                        Log.e("Map unsettled", "===");

                    }

                    @Override
                    public void onMapSettled() {
                        // A settle caused by a search move consumes the flag and keeps the
                        // searched address; any other settle stores the camera target as the new
                        // coordinate and looks it up, showing the button again once an address
                        // arrives.
                        if (isFromPlaceAutoComplete) {
                            isFromPlaceAutoComplete = false;
                        } else {
                            currentLatLng = map.getCameraPosition().target;
                            MapUtils.getAddressFromJungleMapApi(GetAddress.this, currentLatLng, new ApiCallBack<AutoComplete.Predictions>() {
                                @Override
                                public void onDataObtained(AutoComplete.Predictions predictions) {
                                    tvAddress.setText(predictions.getAddress());
                                    managePickLocationVisibility();
                                }

                                @Override
                                public void onFailure(String errorMessage) {

                                }
                            });
                        }
                    }
                };

        }
    }
}

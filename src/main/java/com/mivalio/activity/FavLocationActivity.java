/*
 * Lists the vendor's saved places from the server as rows in a LinearLayout, and lets the user
 * return one as the picked address, edit it or delete it. Adding a place takes two screens in
 * turn: GetAddress (PICK_LOCATION) stores the pinned point in pickedLatLng, then
 * ConfirmAddressActivity (ADD_DETAILS) returns the details, and saveLocation adds or edits the
 * place on the server. Editing opens ConfirmAddressActivity directly (EDIT_DETAILS) and keeps the
 * place in editedLocation until the result arrives. The cached favLocations list drives the rows,
 * the home and work flags sent to the confirm screen, and the lookup of the place being replaced.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saved places (home, work, others) to pick a task address from (request 513). A tap returns
 * "address" ("name,\nphone,\naddress" when a contact is saved), "latitude" and "longitude". A new
 * place is pinned in GetAddress, completed in ConfirmAddressActivity, saved and returned; saved
 * places can be edited and deleted.
 */
public class FavLocationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell which screen returned.
     */
    private static final int PICK_LOCATION = 601, ADD_DETAILS = 602, EDIT_DETAILS = 603;
    private UserData userData;
    private LinearLayout llFavLocations;
    private TextView tvNoData;
    /**
     * Cleared and refilled on each successful fetch, so it mirrors the last server response.
     */
    private final List<FavLocation> favLocations = new ArrayList<>();
    /**
     * Set by the PICK_LOCATION result and read by the ADD_DETAILS result; while it is null an
     * ADD_DETAILS result is ignored.
     */
    private LatLng pickedLatLng;
    /**
     * Held across the round trip to the edit screen, because the result arrives later in
     * onActivityResult and the edit keeps this place's id and coordinates.
     */
    private FavLocation editedLocation;

    /** A saved place as get_fav_location sends it; location_type 0 home, 1 work, 2 other. */
    static class FavLocation {
        @SerializedName("fav_id")
        int favId;
        String address;
        double latitude;
        double longitude;
        String label;
        @SerializedName("location_type")
        int locationType;
        String name;
        String phone;
        @SerializedName("flat_no")
        String flatNo;
        String landmark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_location);
        mActivity = this;
        // getFavParams reads the vendor details from this object, so the caller must pass it in.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        ((TextView) findViewById(com.gokada.userapp.R.id.tvHeading)).setText(R.string.select_address);
        llFavLocations = findViewById(R.id.llFavLocations);
        tvNoData = findViewById(com.gokada.userapp.R.id.tvNoData);
        Utils.setOnClickListener(this, findViewById(com.gokada.userapp.R.id.ibBack), findViewById(R.id.tvAddAddress));
        getFavLocations();
    }

    /**
     * Base parameters for the list, add, edit and delete calls; the builder is returned unbuilt so
     * callers can append fav_id or the place's fields.
     */
    private CommonParams.Builder getFavParams() {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId());
    }

    private void getFavLocations() {
        RestClient.getApiInterface(this).getFavLocations(getFavParams().build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // Clearing first keeps a reload after a save or delete from duplicating rows.
                favLocations.clear();
                // When the response has no data this is null, the list stays empty and the no-data
                // text shows.
                FavLocation[] locations = baseModel.toResponseModel(FavLocation[].class);
                if (locations != null)
                    favLocations.addAll(Arrays.asList(locations));
                renderLocations();
            }

            @Override
            protected void failure(APIError error) {
                // Re-rendering on failure still updates the no-data text from the list as it
                // stands.
                renderLocations();
            }
        });
    }

    private void renderLocations() {
        // Rows are rebuilt from scratch on every render, so removing the old views keeps them from
        // stacking.
        llFavLocations.removeAllViews();
        tvNoData.setVisibility(favLocations.isEmpty() ? View.VISIBLE : View.GONE);
        for (final FavLocation location : favLocations) {
            // Inflated without attaching so the row can be wired before addView; type 0 shows the
            // home text, 1 the work text, and any other type its own label.
            View row = getLayoutInflater().inflate(R.layout.item_fav_location, llFavLocations, false);
            ((TextView) row.findViewById(R.id.tvFavLabel)).setText(location.locationType == 0 ? getString(R.string.home_text)
                    : location.locationType == 1 ? getString(R.string.work_text) : Utils.assign(location.label));
            ((TextView) row.findViewById(R.id.tvFavAddress)).setText(getAddressText(location));
            // A tap on the row returns the place, while its edit and delete views have their own
            // handlers.
            row.setOnClickListener(v -> returnLocation(location));
            row.findViewById(R.id.tvEdit).setOnClickListener(v -> editLocation(location));
            row.findViewById(R.id.tvDelete).setOnClickListener(v -> confirmDelete(location));
            llFavLocations.addView(row);
        }
    }

    private String getAddressText(FavLocation location) {
        // A flat number is put before the address: flat "4B" with address "Main St" gives "4B,
        // Main St", and without a flat the address alone is used.
        return Utils.isEmpty(location.flatNo) ? Utils.assign(location.address) : location.flatNo + ", " + location.address;
    }

    private void returnLocation(FavLocation location) {
        String address = getAddressText(location);
        // The contact goes first only when both name and phone are non-empty: name N, phone P and
        // "4B, Main St" give "N,\nP,\n4B, Main St".
        if (!Utils.isEmpty(location.name) && !Utils.isEmpty(location.phone))
            address = location.name + ",\n" + location.phone + ",\n" + address;
        Intent intent = new Intent();
        intent.putExtra("address", address);
        intent.putExtra("latitude", location.latitude);
        intent.putExtra("longitude", location.longitude);
        // The caller receives RESULT_OK with the address text and both coordinates as doubles.
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    /**
     * True if any saved place has this type; this feeds the isHomeAdded and isWorkAdded flags.
     */
    private boolean hasType(int locationType) {
        for (FavLocation location : favLocations)
            if (location.locationType == locationType)
                return true;
        return false;
    }

    /**
     * Returns the first place of the type, or null when there is none, in which case the caller
     * adds a new place instead of editing.
     */
    private FavLocation getByType(int locationType) {
        for (FavLocation location : favLocations)
            if (location.locationType == locationType)
                return location;
        return null;
    }

    /**
     * Common extras for ConfirmAddressActivity; otherListSize carries the count of all saved
     * places, home and work included.
     */
    private Bundle getConfirmBundle(String address, String name, String phone) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putString("address", address);
        bundle.putString("name", name);
        bundle.putString("phone", phone);
        bundle.putBoolean("isHomeAdded", hasType(0));
        bundle.putBoolean("isWorkAdded", hasType(1));
        bundle.putInt("otherListSize", favLocations.size());
        return bundle;
    }

    /**
     * Remembered so the EDIT_DETAILS result can be saved against this place's id.
     */
    private void editLocation(FavLocation location) {
        editedLocation = location;
        Bundle bundle = getConfirmBundle(location.address, location.name, location.phone);
        bundle.putInt("locationType", location.locationType);
        bundle.putBoolean("isHomeUpdate", location.locationType == 0);
        bundle.putBoolean("isWorkUpdate", location.locationType == 1);
        // Any type other than 0 or 1 is treated as an other place.
        bundle.putBoolean("isOtherUpdate", location.locationType != 0 && location.locationType != 1);
        bundle.putString("otherLabel", location.label);
        bundle.putString("flat", location.flatNo);
        bundle.putString("landmark", location.landmark);
        Transition.transitForResult(this, ConfirmAddressActivity.class, EDIT_DETAILS, bundle);
    }

    /**
     * Asks for confirmation first; only the positive action sends the delete, and a successful
     * delete reloads the list.
     */
    private void confirmDelete(final FavLocation location) {
        new OptionsDialog.Builder(this).message(R.string.delete_this_address).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int id, Bundle data) {
                // fav_id is appended to a fresh copy of the base parameters, naming the place to
                // remove.
                RestClient.getApiInterface(mActivity).deleteFavLocation(getFavParams().add("fav_id", location.favId).build().getMap())
                        .enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                            @Override
                            protected void success(BaseModel baseModel) {
                                getFavLocations();
                            }

                            @Override
                            protected void failure(APIError error) {
                            }
                        });
            }

            @Override
            public void performNegativeAction(int id, Bundle data) {
            }
        }).build().show();
    }

    /**
     * Saves what ConfirmAddressActivity returned: a new place, or an existing one (the edited
     * place, or the home or work place being replaced). A freshly pinned place is then returned.
     */
    private void saveLocation(Bundle result, FavLocation existing, double latitude, double longitude, final boolean returnAfterSave) {
        // ConfirmAddressActivity joins the contact and the address as "name,\nphone,\naddress".
        String[] parts = Utils.assign(result.getString("address")).split(",\n", 3);
        // The split is limited to three pieces so a ",\n" inside the address stays in the last
        // piece: "N,\nP,\nA" gives name N, phone P and address A, while a single piece is taken as
        // the whole address with no contact.
        final FavLocation location = new FavLocation();
        location.name = parts.length == 3 ? parts[0] : "";
        location.phone = parts.length == 3 ? parts[1] : "";
        location.address = parts[parts.length - 1];
        // A missing type defaults to 2, and any value other than 0 or 1 is stored as 2.
        int locationType = result.getInt("locationType", 2);
        location.locationType = locationType == 0 || locationType == 1 ? locationType : 2;
        location.label = result.getString("label");
        location.flatNo = result.getString("flat");
        location.landmark = result.getString("landmark");
        // The coordinates come from the caller and not from the result: the pinned point for a new
        // place, the stored ones for an edit.
        location.latitude = latitude;
        location.longitude = longitude;

        CommonParams.Builder params = getFavParams()
                .add("address", location.address)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("label", Utils.assign(location.label))
                .add("location_type", location.locationType)
                .add("name", location.name)
                .add("phone", location.phone)
                .add("flat_no", Utils.assign(location.flatNo))
                .add("landmark", Utils.assign(location.landmark));
        ResponseResolver<BaseModel> resolver = new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // A freshly pinned place is handed straight back as the pick, while an edit only
                // refreshes the list.
                if (returnAfterSave)
                    returnLocation(location);
                else
                    getFavLocations();
            }

            @Override
            protected void failure(APIError error) {
            }
        };
        // An existing place is updated under its fav_id; otherwise a new one is added with the
        // same fields.
        if (existing != null)
            RestClient.getApiInterface(this).editFavLocation(params.add("fav_id", existing.favId).build().getMap()).enqueue(resolver);
        else
            RestClient.getApiInterface(this).addFavLocation(params.build().getMap()).enqueue(resolver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without extras leave everything unchanged.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null)
            return;
        Bundle result = data.getExtras();
        switch (requestCode) {
            case PICK_LOCATION:
                // Kept for the ADD_DETAILS step, which needs the point that was pinned.
                pickedLatLng = result.getParcelable("selected_latlng");
                VendorDetails vendor = userData.getData().getVendorDetails();
                // The contact fields start from the vendor's own profile.
                String phone = Utils.assign(vendor.getPhoneNo());
                // If the split throws IllegalArgumentException, the full stored number is used
                // unchanged.
                try {
                    // The address form takes the number without its dial code.
                    phone = Utils.splitNumberByCode(this, phone)[1];
                } catch (IllegalArgumentException ignored) {
                }
                // Trimming drops the extra space when a name part is missing: first "Ann" and an
                // empty last name give "Ann".
                Bundle bundle = getConfirmBundle(result.getString("selected_address"),
                        (Utils.assign(vendor.getFirstName()) + " " + Utils.assign(vendor.getLastName())).trim(), phone);
                // New places start as type other; the confirm screen can change the type.
                bundle.putInt("locationType", 2);
                Transition.transitForResult(this, ConfirmAddressActivity.class, ADD_DETAILS, bundle);
                break;
            case ADD_DETAILS:
                if (pickedLatLng == null)
                    return;
                // When the confirm screen reports a home or work update, the saved place of that
                // type is edited in place; if there is none, a new place is added.
                FavLocation replaced = result.getBoolean("isHomeUpdate") ? getByType(0)
                        : result.getBoolean("isWorkUpdate") ? getByType(1) : null;
                saveLocation(result, replaced, pickedLatLng.latitude, pickedLatLng.longitude, true);
                break;
            case EDIT_DETAILS:
                // An edit keeps the stored coordinates and reloads the list instead of returning.
                if (editedLocation != null)
                    saveLocation(result, editedLocation, editedLocation.latitude, editedLocation.longitude, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.preventMultipleClicks rejects are dropped, so one tap cannot open the
        // picker twice.
        if (!Utils.preventMultipleClicks())
            return;
        if (v.getId() == com.gokada.userapp.R.id.ibBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvAddAddress) {
            Bundle bundle = new Bundle();
            // The last known position, when there is one, is passed to the picker; otherwise the
            // bundle goes empty.
            LatLng lastLatLng = LocationUtils.getLastLatLng(this);
            if (lastLatLng != null) {
                bundle.putDouble("latitude", lastLatLng.latitude);
                bundle.putDouble("longitude", lastLatLng.longitude);
            }
            Transition.transitForResult(this, GetAddress.class, PICK_LOCATION, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets RESULT_CANCELED and no address.
        Transition.exit(this);
    }
}

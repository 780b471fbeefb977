/*
 * Lets the user type a place query and returns the chosen place's address and coordinates to the
 * calling activity. Each text change restarts an 800 ms timer, and when it fires the current text
 * is sent with the last known location and the session id to a location search endpoint. The
 * results replace the list shown through PlaceSearchAdapter. Picking an entry fetches that
 * location's coordinates by its id, attaches them to the entry as a LatLng and finishes with
 * RESULT_OK, while back or the back control finishes with RESULT_CANCELED. The bearer token and
 * session id come from the UserData passed in the launching intent.
 */
package com.mivalio.utility.placeapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.R;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaceSearchActivity extends BaseActivity implements PlaceSearchAdapter.OnItemListener, TextWatcher, View.OnClickListener {

    /**
     * Both stay empty if no user option has the matching label, and the requests are then sent
     * with a bare "Bearer " header.
     */
    private String mAuthorizationBearerToken = "", mSessionId = "";
    private ArrayList<AutoComplete2.Predictions2> predictionList;
    private RecyclerView rvSearchList;
    private AppCompatTextView ivDelete;
    private AppCompatEditText etSearch;
    private LinearLayout llSearch;
    private int formId;
    private UserData mUserData;
    private View vLogoSeperator;
    private TextView tvNoSearchResults;
    private RelativeLayout rlNoSearchResult;
    private LinearLayout llAddressListParent;
    private PlaceSearchAdapter placeSearchAdapter;

    /**
     * The query last sent for searching, used to skip a new search when the text has not changed
     * apart from letter case.
     */
    private String lastSearch = "";
    private Handler searchHandler;
    private Runnable searchRunnable;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_place_search);
        // initViews must run first because it reads mUserData from the intent extra "user_data",
        // which the loop below depends on.
        initViews();
        for (Item item : mUserData.getData().getUserOptions().getItems()) {
            // Labels match ignoring case; if several items share a label, the last one wins.
            if (item.getLabel().equalsIgnoreCase("token")) {
                mAuthorizationBearerToken = item.getData().toString();
            }
            if (item.getLabel().equalsIgnoreCase("session_id")) {
                mSessionId = item.getData().toString();
            }
        }
    }

    private void initViews() {
        predictionList = new ArrayList<>();
        rvSearchList = findViewById(R.id.rvSearchList);
        etSearch = findViewById(R.id.etSearch);
        ivDelete = findViewById(R.id.ivDelete);
        llSearch = findViewById(R.id.llSearch);
        rlNoSearchResult = findViewById(R.id.rlNoSearchResult);
        tvNoSearchResults = findViewById(R.id.tvNoSearchResults);
        vLogoSeperator = findViewById(R.id.vLogoSeperator);
        llAddressListParent = findViewById(R.id.llAddressListParent);
        AppCompatImageView ivJungleworksIcon = findViewById(R.id.ivJungleworksIcon);
        if (UIManager.isWhiteLabel()) {
            ivJungleworksIcon.setVisibility(View.GONE);
        } else {
            ivJungleworksIcon.setVisibility(View.VISIBLE);
        }
        vLogoSeperator.setVisibility(View.GONE);
        rvSearchList.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        llSearch.setVisibility(View.INVISIBLE);
        etSearch.addTextChangedListener(this);
        Utils.setOnClickListener(this, ivDelete, findViewById(R.id.llBack));
        placeSearchAdapter = new PlaceSearchAdapter(this, predictionList);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(placeSearchAdapter);
        formId = getIntent().getIntExtra("form_id", formId);
        mUserData = (UserData) getIntent().getSerializableExtra("user_data");
        // Reads the text when the timer fires, not when it was scheduled, so the search uses
        // whatever the user typed last.
        searchRunnable = () -> {
            lastSearch = Utils.get(etSearch);
            onSearchUpdate(lastSearch);
        };
        // Created on the main thread in onCreate, so posted runnables run on the UI thread.
        searchHandler = new Handler();
        // The keyboard is shown 250 ms later.
        new Handler().postDelayed(() -> runOnUiThread(() -> Utils.showSoftKeyboard(PlaceSearchActivity.this, etSearch)), 250);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    /**
     * This method notifies the selection of place to the calling activity.
     *
     * @param place The place instance containing the details.
     */
    @Override
    public void onAddressSelected(AutoComplete2.Predictions2 place) {
        getPlaceDetails(place);
    }

    /**
     * This method will get the list of places on the basis of search Keyword.
     */
    private void onSearchUpdate(String searchKeyword) {
        // Without a connection a snackbar is shown and no request is made.
        if (isInternetNotAvailable())
            return;
        // llSearch is visible only while a request is in flight; success and failure hide it
        // again.
        llSearch.setVisibility(View.VISIBLE);
        rvSearchList.setVisibility(View.VISIBLE);
        llAddressListParent.setVisibility(View.VISIBLE);
        rlNoSearchResult.setVisibility(View.GONE);
        vLogoSeperator.setVisibility(View.GONE);

        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        builder.add("q", searchKeyword);
        // The last known location is sent so results can be ranked around the user.
        builder.add("lng", LocationUtils.getLastLocation(PlaceSearchActivity.this).getLongitude());
        builder.add("lat", LocationUtils.getLastLocation(PlaceSearchActivity.this).getLatitude());
        builder.add("session", mSessionId);
        builder.add("context", "tookan");

        RestClient.getGokadaInterface().searchLocationGokada("Bearer " + mAuthorizationBearerToken, "application/json", builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, false, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // If this conversion yields null, Arrays.asList throws inside the try, and
                        // the catch below hides the keyboard and shows a generic error.
                        AutoComplete2.Predictions2[] predictions = baseModel.toResponseModel(AutoComplete2.Predictions2[].class);
                        llSearch.setVisibility(View.INVISIBLE);

                        try {
                            AutoComplete2 autoComplete = new AutoComplete2();
                            autoComplete.setPredictions(new ArrayList<>(Arrays.asList(predictions)));
                            if (Utils.hasData(autoComplete.getPredictions())) {
                                onListRefreshed(autoComplete.getPredictions());
                            } else {
                                rvSearchList.setVisibility(View.GONE);
                                llAddressListParent.setVisibility(View.GONE);
                                rlNoSearchResult.setVisibility(View.VISIBLE);
                                tvNoSearchResults.setText(String.format("%s %s", getString(R.string.no_results_for), searchKeyword));
                                onListRefreshed(null);
                            }
                        } catch (Exception e) {
                            Utils.hideSoftKeyboard(PlaceSearchActivity.this, etSearch);
                            e.printStackTrace();
                            Utils.snackBar(PlaceSearchActivity.this, getString(R.string.unexpected_error_occurred));
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        llSearch.setVisibility(View.INVISIBLE);
                        rvSearchList.setVisibility(View.GONE);
                        onListRefreshed(null);
                    }
                });
    }

    /**
     * Stores the given list itself, which may be null, as the current data. The separator shows
     * only for a non-empty list. The delete control is hidden only when the list is empty and the
     * field is empty too, so clearing results with "ab" still typed keeps it visible.
     */
    private void onListRefreshed(ArrayList<AutoComplete2.Predictions2> predictions) {
        this.predictionList = predictions;
        vLogoSeperator.setVisibility(predictions != null && !predictions.isEmpty() ? View.VISIBLE : View.GONE);
        ivDelete.setVisibility(Utils.isEmpty(predictions) && Utils.get(etSearch).isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // placeSearchAdapter is created in initViews, so this branch serves only if that has not
        // happened.
        if (placeSearchAdapter == null) {
            placeSearchAdapter = new PlaceSearchAdapter(PlaceSearchActivity.this, predictions);
            rvSearchList.setAdapter(placeSearchAdapter);
        } else {
            placeSearchAdapter.refreshAdapterDataSet(predictions);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit cancels the pending search, so only text left unchanged for 800 ms is
        // searched. Typing "lag" then "lago" within that time sends one search, for "lago".
        searchHandler.removeCallbacks(searchRunnable);
        // A search needs at least three characters. One or two characters leave the current
        // results as they are, and empty text clears them and the last query.
        if (s.toString().length() > 2) {
            // With "lagos" already sent, typing "Lagos" starts no new search.
            if (!lastSearch.equalsIgnoreCase(Utils.get(etSearch))) {
                if (searchHandler != null && searchRunnable != null) {
                    searchHandler.postDelayed(searchRunnable, 800);
                }
            }
        } else if (s.toString().isEmpty()) {
            // Resetting lastSearch lets the same query be searched again after the field was
            // emptied.
            lastSearch = "";
            onListRefreshed(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Only ivDelete and llBack are registered with this listener, in initViews.
        switch (view.getId()) {
            case R.id.ivDelete:
                onDeleteSearch();
                break;

            case R.id.llBack:
                onBackPressed();
                break;
        }
    }

    /**
     * This method will clear  the searched text.
     */
    private void onDeleteSearch() {
        rlNoSearchResult.setVisibility(View.GONE);
        vLogoSeperator.setVisibility(View.GONE);
        // Emptying the text also fires afterTextChanged, which resets lastSearch and clears the
        // list before the call below.
        etSearch.setText("");
        llAddressListParent.setVisibility(View.VISIBLE);
        onListRefreshed(null);
    }

    /**
     * This method will check if no internet is available
     *
     * @return true if no internet is available otherwise return false
     */
    private boolean isInternetNotAvailable() {
        if (!Utils.internetCheck(this)) {
            Utils.snackBar(PlaceSearchActivity.this, getString(R.string.not_connected_to_internet_text));
            return true;
        }
        return false;
    }

    /**
     * This method gets the address details corresponding to the place id.
     *
     * @param place It is the instance of the place (whose details needs to be fetched)
     */
    private void getPlaceDetails(AutoComplete2.Predictions2 place) {
        if (isInternetNotAvailable())
            return;

        // The keyboard is hidden 200 ms later while the details request runs.
        new Handler().postDelayed(() -> Utils.hideSoftKeyboard(PlaceSearchActivity.this, etSearch), 200);
        llSearch.setVisibility(View.VISIBLE);
        vLogoSeperator.setVisibility(View.GONE);
        // The details are looked up by the selected entry's location id, sent as a string.
        RestClient.getGokadaInterface().getAddressFromGokadaLocation("Bearer " + mAuthorizationBearerToken, "application/json", String.valueOf(place.getLocationId())).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                PlaceDetails2 placeDetails = new PlaceDetails2();
                try {
                    placeDetails.setResults(baseModel.toResponseModel(Result2.class));
                    // The coordinates come back as strings; a missing or non-numeric value throws
                    // here and reaches the catch, so no result is returned.
                    place.setLatLng(new LatLng(Double.parseDouble(placeDetails.getResults().getLat()), Double.parseDouble(placeDetails.getResults().getLng())));
                    onSearchPicked(place);
                } catch (Exception e) {
                    llSearch.setVisibility(View.INVISIBLE);
                    Utils.hideSoftKeyboard(PlaceSearchActivity.this, etSearch);
                    e.printStackTrace();
                    Utils.snackBar(PlaceSearchActivity.this, getString(R.string.unexpected_error_occurred));
                }
            }

            @Override
            public void failure(APIError error) {
                llSearch.setVisibility(View.INVISIBLE);
                // On failure the list is cleared and the screen stays open.
                onListRefreshed(null);
            }
        });
    }

    /**
     * This method passes the address details to the previous activity
     *
     * @param currentAutoComplete It is the instance containing place details to be passed.
     */
    private void onSearchPicked(AutoComplete2.Predictions2 currentAutoComplete) {
        llSearch.setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();
        String address = currentAutoComplete.getAddress();
        // The caller must read the coordinates under the full class name of LatLng and the text
        // under "address".
        bundle.putParcelable(LatLng.class.getName(), currentAutoComplete.getLatLng());
        bundle.putString("address", address);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        // The result must be set before Transition.exit so the caller receives it.
        setResult(RESULT_OK, returnIntent);
        Transition.exit(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus, including after a place is picked.
        Utils.hideSoftKeyboard(this, etSearch);
    }
}

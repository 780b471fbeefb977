package com.mivalio.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.mivalio.location.LocationFetcher;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.CommonParamJson;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;
import com.mivalio.utility.placeapi.AutoComplete;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started at launch: waits for the first usable fix of the current location, saves it, turns it
 * into an address through the map server's reverse geocode and saves that location and address
 * as the filter location, which booking starts from. Stops itself when done.
 */
public class AddressFetchService extends Service implements LocationFetcher.OnLocationChangedListener {
    private static final String TAG = "AddressFetchService";
    private LocationFetcher locationFetcher;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationFetcher == null)
            locationFetcher = new LocationFetcher(this, 1000, 2);
        else
            locationFetcher.connect();
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location, int locationMode) {
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0))
            return;
        locationFetcher.destroy();
        LocationUtils.saveLocation(this, location);
        fetchAddress(location);
    }

    private void fetchAddress(final Location location) {
        CommonParamJson.Builder builder = new CommonParamJson.Builder().add("lat", location.getLatitude())
                .add("lng", location.getLongitude()).add("zoom", "18");
        builder = MapUtils.getJungleMapParams(this, builder);
        RestClient.getJungleMapsApi().getAddressFromLatLng(builder.build().getMap()).enqueue(new Callback<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                try {
                    AutoComplete.Predictions predictions = response.body() == null ? null
                            : response.body().toResponseModel(AutoComplete.Predictions.class);
                    if (predictions != null && !Utils.isEmpty(predictions.getAddress())) {
                        LocationUtils.setFilterLocation(AddressFetchService.this, location);
                        LocationUtils.setFilterAddress(AddressFetchService.this, predictions.getAddress());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Address not read: " + e.getMessage());
                }
                stopSelf();
            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                Log.e(TAG, "Address not fetched: " + t.getMessage());
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (locationFetcher != null)
            locationFetcher.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

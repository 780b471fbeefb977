package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.superCategories.SuperCategoriesData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.MyApplication;

import java.util.ArrayList;

public final class CommonAPIUtils {

    private CommonAPIUtils() {
    }

    /**
     * Loads the workflows (offerings) open to the user and keeps them in MyApplication. Several
     * workflows open the offering picker, a single one goes straight to the home screen; either
     * way the new screen is the only one left in the task. A call while one is in flight is
     * ignored.
     */
    public static void getSuperCategories(final UserData userData, final Activity activity, boolean showLoader, boolean showError) {
        if (UIManager.isGetSuperCategoriesInProgress) return;
        UIManager.isGetSuperCategoriesInProgress = true;

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("device_token", Dependencies.getDeviceToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();

        RestClient.getApiInterface(activity).getSuperCategories(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, showLoader, showError) {
                    @Override
                    public void success(BaseModel baseModel) {
                        ArrayList<Datum> workflows = new Gson().fromJson(new Gson().toJson(baseModel.data),
                                new TypeToken<ArrayList<Datum>>() {
                                }.getType());
                        SuperCategoriesData superCategoriesData = new SuperCategoriesData();
                        superCategoriesData.setData(workflows == null ? new ArrayList<>() : workflows);
                        MyApplication.setSuperCategoriesData(superCategoriesData);

                        boolean isMultipleWorkflow = superCategoriesData.getData().size() > 1;
                        AppConfig.setIsMultipleWorkflow(activity, isMultipleWorkflow);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);
                        Intent intent = new Intent(activity, isMultipleWorkflow ? MultipleWorkflowActivity.class : Transition.launchHomeActivity());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UIManager.isGetSuperCategoriesInProgress = false;
                        activity.startActivity(intent);
                        ActivityCompat.finishAffinity(activity);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    @Override
                    public void failure(APIError error) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                    }
                });
    }
}

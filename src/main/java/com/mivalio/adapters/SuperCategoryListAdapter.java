package com.mivalio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * The offerings (workflows) as a list. Choosing one makes it the active form, as the offering
 * pager does, then opens the home screen or, for an N-level form, its catalogue.
 */
public class SuperCategoryListAdapter extends RecyclerView.Adapter<SuperCategoryListAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Datum> superCategoryList;
    private final UserData userData;

    public SuperCategoryListAdapter(Activity activity, ArrayList<Datum> superCategoryList, UserData userData) {
        this.activity = activity;
        this.superCategoryList = superCategoryList;
        this.userData = userData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_super_category_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Datum workflow = superCategoryList.get(position);
        holder.tvCategoryName.setText(workflow.getFormName());
        Glide.with(activity).load(workflow.getLogo())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder)).into(holder.ivCategoryLogo);
        holder.itemView.setOnClickListener(v -> {
            if (!Utils.preventMultipleClicks() || holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (!Utils.internetCheck(activity)) {
                new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
                return;
            }
            final Datum selected = superCategoryList.get(holder.getAdapterPosition());
            // A cart of another form is emptied once the user agrees.
            if (Utils.hasData(Dependencies.getSelectedProductsArrayList())
                    && !Dependencies.getSelectedProductsArrayList().get(0).getFormId().equals(selected.getFormId())) {
                new OptionsDialog.Builder(activity)
                        .message(R.string.sure_to_select_this_offering_will_delete_previous_data)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpackData) {
                                Dependencies.setSelectedProductsArrayList(new ArrayList<>());
                                openWorkflow(selected);
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpackData) {
                            }
                        }).build().show();
            } else {
                openWorkflow(selected);
            }
        });
    }

    private void openWorkflow(Datum workflow) {
        AppConfig.setIsTipRequired(activity, workflow.getIsTipEnabled() == 1);
        AppConfig.setTipLocation(activity, workflow.getPaymentStep() == 0);
        AppConfig.setTipValues(activity, workflow.getTipDefaultVlues());
        AppConfig.setTipType(activity, workflow.getTip_type());
        AppConfig.setShowPreFilledData(activity, workflow.getIsShowPrefilledData());
        AppConfig.setShowServiceProviders(activity, workflow.getShowServiceProviders() == 1);
        AppConfig.setIsMultipleAgents(activity, workflow.getMultipleAgents());
        userData.getData().getFormSettings().set(0, workflow);
        userData.getData().setUserOptions(workflow.getUserOptions());
        userData.getData().setDeliveryOptions(workflow.getDeliveryOptions());
        userData.getData().setAdditionalOptions(workflow.getAdditionalOptions());
        userData.getData().setCategories(workflow.getCategories());
        userData.getData().setDeliveryTypeTemplates(workflow.getDeliveryTypeTemplates());
        AppConfig.setIsNLevelApp(activity, workflow.getIsNlevel());
        AppConfig.setVertical(activity, workflow.getVertical());
        if (userData.getData().getSignupTemplateData() != null)
            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), activity);
        AppConfig.setIsBookScheduleAvailable(activity, workflow.getIsSchedulingEnabled() == 1);
        if (workflow.getCancelConfig() != null)
            AppConfig.setCancelConfig(activity, workflow.getCancelConfig());
        AppConfig.setIsMultipleWorkflow(activity, true);
        AppConfig.saveReferralImage(activity, workflow.getReferralImage());
        Utils.saveUserInfo(activity, userData);

        if (workflow.getIsNlevel()) {
            getAppCatalogue(workflow.getFormName());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            activity.startActivity(new Intent(activity, Transition.launchHomeActivity()).putExtras(bundle));
            activity.finish();
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Loads the active form's catalogue and opens its first level.
     */
    private void getAppCatalogue(final String headerName) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(activity))
                .add("device_token", Dependencies.getDeviceToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .add("delivery_latitude", LocationUtils.getFilterLocation(activity).getLatitude())
                .add("delivery_longitude", LocationUtils.getFilterLocation(activity).getLongitude())
                .build();
        RestClient.getApiInterface(activity).getAppCatalogue(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                NLevelWorkFlowData nLevelWorkFlowData = new NLevelWorkFlowData();
                nLevelWorkFlowData.setData(new Gson().fromJson(new Gson().toJson(baseModel.data),
                        new TypeToken<ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>>>() {
                        }.getType()));
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelWorkFlowData);
                bundle.putString("header_name", headerName);
                bundle.putBoolean("is_first_screen", true);
                bundle.putInt("category_level", 0);
                bundle.putIntegerArrayList("parent_id", new ArrayList<Integer>());
                Dependencies.setNLevelData(nLevelWorkFlowData);
                Dependencies.setNLevelHeader(headerName);
                activity.startActivity(new Intent(activity, NLevelWorkFlowActivity.class).putExtras(bundle));
                activity.finish();
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }

            @Override
            public void failure(APIError error) {
                // "No data found" means the form has no catalogue yet; anything else is shown.
                if (!(error.getStatusCode() == 400 && error.getMessage().equalsIgnoreCase(activity.getString(R.string.no_data_found_backend_message))))
                    new AlertDialog.Builder(activity).message(error.getMessage()).build().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return superCategoryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivCategoryLogo;
        private final TextView tvCategoryName;

        ViewHolder(View itemView) {
            super(itemView);
            ivCategoryLogo = itemView.findViewById(R.id.ivCategoryLogo);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}

/*
 * Shows workflow forms as pages in a horizontal pager, each with the form's name and a rounded
 * logo, and switches the app to the form whose image is tapped. A tap writes that form's options
 * into the shared UserData and its tip, scheduling, cancel and workflow flags into AppConfig,
 * saves the user info, then opens the home screen or, for an N-level form, fetches the app
 * catalogue and opens NLevelWorkFlowActivity from the response. If products are already selected
 * for a different form, the switch waits for a confirmation that clears them first. The context is
 * cast to Activity throughout, so the adapter must be built with an Activity.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.RoundishImageView;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class OfferingPagerAdapter extends PagerAdapter {
    /**
     * Forms shown as pages, indexed by pager position; each tap reads this list again at its
     * page's position, so it must not shrink while pages are shown.
     */
    List<Datum> superCategoryList;
    Context mContext;
    private final LayoutInflater layoutInflater;
    /**
     * Signed-in user data, edited in place on each switch and passed on to the next screen.
     */
    UserData userData;

    public OfferingPagerAdapter(Context mContext, List<Datum> superCategoryList,UserData userData) {
        this.superCategoryList = superCategoryList;
        this.mContext = mContext;
        this.userData = userData;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // One page more than there are forms; instantiateItem fills positions 0 to size-1 and
        // returns the last one as a bare inflated view. For example, three forms give a count of
        // 4.
        return superCategoryList.size()+1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every item as gone makes notifyDataSetChanged destroy and rebuild all pages
        // instead of keeping stale ones.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated without attaching; only form pages are added to the container further down.
        final View view = layoutInflater.inflate(R.layout.item_multiple_offering_page, container, false);

        LinearLayout rlCategoryImageView;
        final TextView tvCategoryName;
        final RoundishImageView imgSnapshot;

        tvCategoryName = view.findViewById(R.id.tvCategoryName);
        imgSnapshot = view.findViewById(R.id.imgSnapshot);
        rlCategoryImageView = view.findViewById(R.id.rlCategoryImageView);
        // Only positions 0 to size-1 map to a form; the extra position from getCount gets no text,
        // image, click handling or container entry.
        if (superCategoryList.size() != position) {
            tvCategoryName.setText(superCategoryList.get(position).getFormName());
            try {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .fitCenter()
                        .placeholder(R.drawable.ic_image_placeholder);

                // Loads as a Bitmap so the custom target below can wrap it; the placeholder shows
                // until the load finishes.
                Glide.with(mContext)
                        .asBitmap()
                        .load(superCategoryList.get(position).getLogo())
                        .apply(requestOptions)
                        .into(new BitmapImageViewTarget(imgSnapshot) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Rounds the loaded bitmap's corners with a radius of 20 pixels
                                // rather than placing it as is.
                                final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(20);
                                imgSnapshot.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            } catch (Exception e) {
                // Fallback if setting up the load throws: the name view shows only the first
                // character of the form name, passed through Utils.capitaliseWords.
                tvCategoryName.setVisibility(View.VISIBLE);
                tvCategoryName.setText(Utils.capitaliseWords(superCategoryList.get(position).getFormName().charAt(0) + ""));
                e.printStackTrace();
            }

            rlCategoryImageView.setOnClickListener(v -> {
                // When Utils.preventMultipleClicks returns false the tap is dropped, so a quick
                // second tap does not start the switch twice.
                if (!Utils.preventMultipleClicks()) {
                    return;
                }
                // Without a connection nothing is changed; only an alert is shown.
                if (!Utils.internetCheck(mContext)) {
                    new AlertDialog.Builder((Activity) mContext)
                            .message(mContext.getString(R.string.no_internet_try_again))
                            .build()
                            .show();
                } else {

                    // Confirmation is needed only when selected products exist and the first one
                    // belongs to another form; with no selection or the same form, the else branch
                    // switches at once and keeps the selection.
                    if (Dependencies.getSelectedProductsArrayList()!=null
                            && Dependencies.getSelectedProductsArrayList().size()>0
                            && !Dependencies.getSelectedProductsArrayList().get(0).getFormId().equals(superCategoryList.get(position).getFormId())) {

                        new OptionsDialog.Builder(mContext)
                                .message(R.string.sure_to_select_this_offering_will_delete_previous_data)
                                .listener(new OptionsDialog.Listener() {

                                    @Override
                                    public void performPositiveAction(int requestCode, Bundle bundle) {
                                        // Clearing the selected products is what the dialog warns
                                        // about; it happens only after the user accepts.
                                        Dependencies.setSelectedProductsArrayList(new ArrayList<>());

                                        // The tapped form's tip, prefill, provider and agent
                                        // settings are written only once the switch is confirmed.
                                        saveTipAndAgentSettings(superCategoryList.get(position));

                                        // Slot 0 of the form settings holds the active form;
                                        // getAppCatalogue reads its form id, so it must be written
                                        // before that call, and the list needs at least one entry
                                        // for set to succeed.
                                        userData.getData().getFormSettings().set(0,superCategoryList.get(position));
                                        userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                                        userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                                        userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                                        AppConfig.setDeliveryTypeTemplates(mContext, superCategoryList.get(position).getDeliveryTypeTemplates());
                                        userData.getData().setCategories(superCategoryList.get(position).getCategories());

                                        // Here the N-level and vertical flags change only in
                                        // release builds or when no config is stored yet, while
                                        // the direct branch below writes them unconditionally.
                                        if (Config.isRelease() || AppConfig.getConfig(mContext) == null) {
                                            AppConfig.setIsNLevelApp(mContext, superCategoryList.get(position).getIsNlevel());
                                            AppConfig.setVertical(mContext, superCategoryList.get(position).getVertical());
                                        }

                                        if (userData.getData().getSignupTemplateData()!=null){
                                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), mContext);

                                        }

                                        // Scheduling counts as available only when the form's flag
                                        // equals 1; the stored cancel config is replaced only when
                                        // the form has one.
                                        AppConfig.setIsBookScheduleAvailable(mContext, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                                        if (superCategoryList.get(position).getCancelConfig() != null) {
                                            AppConfig.setCancelConfig(mContext, superCategoryList.get(position).getCancelConfig());
                                        }
                                        AppConfig.setIsMultipleWorkflow(mContext, true);
                                        // Only the confirmed switch stores the referral image; the
                                        // direct branch does not.
                                        AppConfig.saveReferralImage(mContext, superCategoryList.get(position).getReferralImage());

                                        // Saved after all edits so the stored user info carries
                                        // the newly chosen form.
                                        Utils.saveUserInfo((Activity) mContext, userData);
                                        // N-level forms wait for the catalogue request, whose
                                        // callback launches the next screen; other forms go
                                        // straight to home.
                                        if((superCategoryList.get(position).getIsNlevel())){
                                            getAppCatalogue(superCategoryList.get(position).getFormName());
                                        }else{
                                            Bundle homeBundle = new Bundle();
                                            homeBundle.putSerializable(UserData.class.getName(), userData);

                                            Intent intent = new Intent(mContext, Transition.launchHomeActivity());
                                            intent.putExtras(homeBundle);

                                            // Finishing the current activity means Back does not
                                            // return to this screen; the slide animation replaces
                                            // the default transition.
                                            mContext.startActivity(intent);
                                            ((Activity) mContext).finish();
                                            ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                        }

                                    }

                                    // Declining leaves the selection and all settings as they
                                    // were.
                                    @Override
                                    public void performNegativeAction(int requestCode, Bundle bundle) {
                                    }
                                }).build().show();
                    }
                    else {
                        // Same steps as the confirmed path, without clearing selected products or
                        // storing the referral image.
                        saveTipAndAgentSettings(superCategoryList.get(position));
                        userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                        userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                        userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                        userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                        userData.getData().setCategories(superCategoryList.get(position).getCategories());
                        AppConfig.setDeliveryTypeTemplates(mContext, superCategoryList.get(position).getDeliveryTypeTemplates());
                        AppConfig.setIsNLevelApp(mContext, superCategoryList.get(position).getIsNlevel());
                        AppConfig.setVertical(mContext, superCategoryList.get(position).getVertical());

                        if (userData.getData().getSignupTemplateData()!=null){
                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), mContext);
                        }
                        AppConfig.setIsBookScheduleAvailable(mContext, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                        if (superCategoryList.get(position).getCancelConfig() != null) {
                            AppConfig.setCancelConfig(mContext, superCategoryList.get(position).getCancelConfig());
                        }
                        AppConfig.setIsMultipleWorkflow(mContext, true);
                        Utils.saveUserInfo((Activity) mContext, userData);
                        if((superCategoryList.get(position).getIsNlevel())){
                            getAppCatalogue(superCategoryList.get(position).getFormName());
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(UserData.class.getName(), userData);

                            Intent intent = new Intent(mContext, Transition.launchHomeActivity());
                            intent.putExtras(bundle);

                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }

                }
            });

            container.addView(view);
        }
        return view;
    }

    /**
     * Each page takes 70% of the pager's width, so part of the next page shows beside it.
     */
    @Override
    public float getPageWidth(int position) {
        return (0.7f);
    }

    /**
     * Writes the tapped form's tip, prefill, provider and agent settings.
     */
    private void saveTipAndAgentSettings(Datum form) {
        // Integer flags become booleans: tip required when isTipEnabled is 1, tip location true
        // when paymentStep is 0, and service providers shown when their flag is 1.
        AppConfig.setIsTipRequired(mContext, form.getIsTipEnabled() == 1);
        AppConfig.setTipLocation(mContext, form.getPaymentStep() == 0);
        AppConfig.setTipValues(mContext, form.getTipDefaultVlues());
        AppConfig.setTipType(mContext, form.getTip_type());
        AppConfig.setShowPreFilledData(mContext, form.getIsShowPrefilledData());
        AppConfig.setShowServiceProviders(mContext, form.getShowServiceProviders() == 1);
        AppConfig.setIsMultipleAgents(mContext, form.getMultipleAgents());
    }

    /**
     * Requests the catalogue for the form in slot 0 of the form settings, so callers set that slot
     * first. The same access token goes under both token keys, the filter location supplies the
     * coordinates, and the call is queued with the result handled by appCatalogueResolver.
     */
    final void getAppCatalogue(String headerName) {

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(mContext))
                .add("app_access_token", Dependencies.getAccessToken(mContext))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(mContext))
                .add("device_token", Dependencies.getDeviceToken(mContext))
                .add("app_device_type", Dependencies.getDeviceType(mContext))
                .add("delivery_latitude", LocationUtils.getFilterLocation(mContext).getLatitude())
                .add("delivery_longitude", LocationUtils.getFilterLocation(mContext).getLongitude())
                .build();

        RestClient.getApiInterface(mContext).getAppCatalogue(commonParams.getMap()).enqueue(appCatalogueResolver(headerName));

    }

    /**
     * Builds the callback for the catalogue request; the header name is carried through to the
     * next screen.
     */
    private ResponseResolver<BaseModel> appCatalogueResolver(String headerName) {

        return new ResponseResolver<BaseModel>((Activity) mContext, true, true) {
            @Override
            public void success(BaseModel appSettings) {
                NLevelWorkFlowData nLevelWorkFlowData = new NLevelWorkFlowData() ;
                try {

                    // Round-trips the untyped response data through JSON to rebuild it as a list
                    // of lists of N-level entries; if that throws, the empty NLevelWorkFlowData is
                    // passed on and the screen still opens.
                    nLevelWorkFlowData.setData(new Gson().fromJson(new Gson().toJson(appSettings.data),
                            new TypeToken<ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>>>(){}.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelWorkFlowData);
                bundle.putString("header_name", headerName);
                // Opens the N-level screen at its root: first screen, level 0 and an empty parent
                // id path.
                bundle.putBoolean("is_first_screen", true);
                bundle.putInt("category_level", 0);
                bundle.putIntegerArrayList("parent_id", new ArrayList<Integer>());

                // Also kept in Dependencies, so later screens can read the data and header without
                // this bundle.
                Dependencies.setNLevelData(nLevelWorkFlowData);
                Dependencies.setNLevelHeader(headerName);

                Intent intent = new Intent(mContext, NLevelWorkFlowActivity.class);
                intent.putExtras(bundle);

                mContext.startActivity(intent);
                ((Activity) mContext).finish();
                ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);

                // Logs an api_success event to Firebase Analytics after the screen has been
                // launched.
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", analyticsBundle);

            }

            @Override
            public void failure(APIError error) {
                // A 400 whose message matches the no-data string, ignoring case, shows no alert;
                // every other failure shows the server's message. Both cases log api_failure.
                if (!(error.getStatusCode() == 400 && error.getMessage().equalsIgnoreCase(mContext.getString(R.string.no_data_found_backend_message)))){
                    new AlertDialog.Builder((Activity) mContext)
                            .message(error.getMessage())
                            .build()
                            .show();
                }
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", analyticsBundle);
            }
        };
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned as its key.
        container.removeView((View) object);

    }
}

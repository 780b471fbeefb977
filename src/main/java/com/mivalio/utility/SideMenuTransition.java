/*
 * Handles taps on the navigation drawer's menu entries and prepares that drawer's views for the
 * signed-in user. sideMenuClick is the single entry point for clicks: it throttles repeat taps,
 * then closes the drawer, asks to log out, opens the chat or announcement screens, launches or
 * links to another app, opens a web page, or starts an activity with the user data packed into a
 * Bundle. setSliderUI reads the app configuration once. It uses it to show or hide optional
 * entries and, through setItemMargins, to pick a padding pattern that fits the number of entries
 * listed. setSliderUI expects every drawer view to exist in the activity's current layout, since
 * each lookup result is used without a null check.
 */
package com.mivalio.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sydedex.HippoConfig;
import com.sydedex.MobileCampaignBuilder;
import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CustomerWalletActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.activity.ReferActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;

import java.util.ArrayList;

public class SideMenuTransition implements Keys.Extras {

    /**
     * Dispatches on the clicked view's id, and an id that matches no case does nothing. The shared
     * bundle is the analytics payload for the profile, all-tasks and payment entries. valuePayment
     * reaches only the wallet and payment screens, and drawerLayout is used only to close the
     * drawer.
     */
    public static void sideMenuClick(View clickedView, Activity mActivity, UserData userData, long valuePayment, DrawerLayout drawerLayout) {
        Bundle bundle = new Bundle();
        // When Utils reports the tap as a repeat click, the whole click is ignored before any case
        // runs.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (clickedView.getId()) {
            // The close icon and the Home entry both only close the drawer, which slides in from
            // the start edge.
            case R.id.ivCloseSideMenu:
            case R.id.tvSliderHome:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ivLogout:
                logout(mActivity);
                break;
            case R.id.llHippoChat:
                // Chat, all-tasks and payment need a connection. Without one, an alert is shown
                // and the method returns before any analytics event is logged or any screen opens.
                if (!Utils.internetCheck(mActivity)) {
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.no_internet_try_again))
                            .build().show();
                    return;
                } else {
                    HippoConfig.getInstance().showConversations(mActivity, mActivity.getString(R.string.support));
                }
                break;
            case R.id.rlFleetImage:
                // For guest logins the tap is ignored. This matches the disabled header that
                // setSliderUI sets for guests.
                if (!Dependencies.isGuestLogin(mActivity)) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_profile");
                    Dependencies.mFirebaseAnalytics.logEvent("side_menu_profile", bundle);
                    profileTransition(mActivity, userData);
                }
                break;
            case R.id.tvAllOrders:
                if (!Utils.internetCheck(mActivity)) {
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.no_internet_try_again))
                            .build().show();
                    return;
                } else {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_all_tasks");
                    Dependencies.mFirebaseAnalytics.logEvent("side_menu_all_tasks", bundle);
                    allOrderTransition(mActivity, userData);
                }
                break;
            case R.id.tvPaymentMethod:
                if (!Utils.internetCheck(mActivity)) {
                    new AlertDialog.Builder(mActivity)
                            .message(mActivity.getString(R.string.no_internet_try_again))
                            .build().show();
                    return;
                } else {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_payments");
                    Dependencies.mFirebaseAnalytics.logEvent("side_menu_payments", bundle);
                    paymentMethodTransition(mActivity, userData, valuePayment);
                }
                break;
            case R.id.tvWallet:
                // Unlike the payment entry, the wallet opens with no connectivity check and no
                // analytics event.
                walletTransition(mActivity, userData, valuePayment);
                break;
            case R.id.tvReferalAndEarn:
                // The referral screen is started first, and only then is its analytics event
                // logged, with its own bundle rather than the shared one.
                referAndEarnTransition(mActivity, userData);
                Bundle referBundle = new Bundle();
                referBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "side_menu_refer_and_earn");
                Dependencies.mFirebaseAnalytics.logEvent("side_menu_refer_and_earn", referBundle);
                break;
            case R.id.tvAnnouncement:
                // Announcements open through HippoConfig as a campaign list titled with the
                // localized announcement string.
                MobileCampaignBuilder mobileCampaignBuilder = new MobileCampaignBuilder.Builder().setTitle(mActivity.getString(R.string.announcement)).build();
                HippoConfig.getInstance().openMobileCampaigns(mActivity, mobileCampaignBuilder);
                break;
            case R.id.tvFac:
                openWebPage(mActivity, mActivity.getString(R.string.fac_url));
                break;
            case R.id.tvGshop:
                // Launch the installed app, otherwise open its store page
                if (Utils.isPackageInstalled("com.Gshop.customer", mActivity.getPackageManager())) {
                    Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.Gshop.customer");
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, and in that case the tap does nothing.
                    if (launchIntent != null) {
                        // NEW_TASK starts the other app in its own task instead of stacking it on
                        // this app's back stack.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(launchIntent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The market scheme hands the request to whichever store app handles it,
                    // pointing at the same package id checked above.
                    intent.setData(Uri.parse("market://details?id=com.Gshop.customer"));
                    mActivity.startActivity(intent);
                }
                break;

            case R.id.tvGhub:
                openWebPage(mActivity, mActivity.getString(R.string.ghub_url));
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive choice calls AppManager's logout callback
     * with this activity, and the negative choice does nothing.
     */
    private static void logout(final Activity mActivity) {
        new OptionsDialog.Builder(mActivity)
                .message(R.string.sure_to_logout)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpackData) {
                        AppManager.getInstance().logoutCallback(mActivity);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpackData) {

                    }
                }).build().show();
    }

    /**
     * Each transition helper stores the UserData under its class name as the key, so receiving
     * screens must read it back with that same key.
     */
    private static void referAndEarnTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.startActivity(mActivity, ReferActivity.class, bundle, false);
    }

    private static void profileTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        // Unlike the other screens, the profile goes through transitForResult with the number 512.
        // Any code that matches on that number must keep the same value.
        Transition.transitForResult(mActivity, ProfileActivity.class, 512, bundle, false);
    }

    private static void currentOrderTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
    }

    private static void allOrderTransition(Activity mActivity, UserData userData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Transition.startActivity(mActivity, AllTasksActivity.class, bundle, false);
    }

    private static void walletTransition(Activity mActivity, UserData userData, long valuePayment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        // The wallet and payment screens get the same three extras: the user, an empty
        // PaymentMethods object under payment_method_data, and the payment value under
        // VALUE_PAYMENT.
        bundle.putParcelable("payment_method_data", new PaymentMethods());
        bundle.putLong("VALUE_PAYMENT", valuePayment);
        Transition.startActivity(mActivity, CustomerWalletActivity.class, bundle, false);
    }

    private static void paymentMethodTransition(Activity mActivity, UserData userData, long valuePayment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putParcelable("payment_method_data", new PaymentMethods());
        bundle.putLong("VALUE_PAYMENT", valuePayment);
        Transition.startActivity(mActivity, PaymentMethodActivity.class, bundle, false);
    }

    /**
     * Fills in the drawer header and entries from the user data and app configuration. userData
     * must hold data with vendor details, since both are dereferenced without checks. The lint
     * suppression covers text that is built from pieces rather than taken from one resource.
     */
    @SuppressLint("SetTextI18n")
    public static void setSliderUI(Activity mActivity, UserData userData) {
        Datum config = AppConfig.getConfig(mActivity);
        VendorDetails vendorDetail = userData.getData().getVendorDetails();
        TextView tvAllOrders = mActivity.findViewById(R.id.tvAllOrders);
        String tasks = mActivity.getString(R.string.tasks_en);
        String task = mActivity.getString(R.string.task_en);
        // String.replace swaps every case-sensitive occurrence of the task word. For example, if
        // tasks held "All Tasks", task held "Task" and getCallTaskAs returned "Job", the label
        // would read "All Jobs".
        tvAllOrders.setText(tasks.replace(task, Utils.getCallTaskAs(userData, true, true)));
        TextView nameTextView = mActivity.findViewById(R.id.slider_tv_name);
        // A null first or last name is formatted as the text null.
        nameTextView.setText(String.format("%s %s", vendorDetail.getFirstName(), vendorDetail.getLastName()));
        if (Dependencies.isGuestLogin(mActivity)) {
            // Guests get a disabled header. The visibility line below still applies to it, so in a
            // showcase build the header is hidden whatever the login type.
            mActivity.findViewById(R.id.rlFleetImage).setEnabled(false);
        }
        mActivity.findViewById(R.id.rlFleetImage).setVisibility(Dependencies.isShowCaseApp() ? View.GONE : View.VISIBLE);
        // The referral, chat and wallet entries each follow one config flag. setItemMargins checks
        // the same flags, so its padding list matches the entries shown.
        mActivity.findViewById(R.id.tvReferalAndEarn).setVisibility(config.getIsReferralRequired() ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.llHippoChat).setVisibility(config.getIsHippoChatEnabled() ? View.VISIBLE : View.GONE);
        mActivity.findViewById(R.id.tvWallet).setVisibility(config.getIsCustomer_wallet() == 1 ? View.VISIBLE : View.GONE);

        ImageView ivCustomerImage = mActivity.findViewById(R.id.ivCustomerImage);
        ImageView ivAppIcon = mActivity.findViewById(R.id.ivAppIcon);
        LinearLayout llMenuItem = mActivity.findViewById(R.id.llMenuItem);
        ivAppIcon.setImageResource(R.mipmap.ic_launcher);
        // The photo is loaded asynchronously and only when the vendor has an image URL. It is
        // circle-cropped, its resource is cached on disk, and a placeholder shows until the bitmap
        // arrives.
        if (vendorDetail.getVendorImage() != null)
            Glide.with(mActivity).asBitmap()
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_profile_placeholder).circleCrop())
                    .load(vendorDetail.getVendorImage())
                    .into(new BitmapImageViewTarget(ivCustomerImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Puts the decoded bitmap straight onto the view, bypassing the
                            // target's default handling.
                            ivCustomerImage.setImageBitmap(resource);
                        }
                    });
        ImageView ivViewImage = mActivity.findViewById(R.id.vViewImage);
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sets the view to half the screen width and full height, so a 1080-pixel-wide display
        // gives 540 pixels. The RelativeLayout params assume the view's parent is a
        // RelativeLayout.
        ivViewImage.setLayoutParams(new RelativeLayout.LayoutParams(metrics.widthPixels / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding is applied last, using the config read at the top of this method.
        setItemMargins(mActivity, config, userData);
    }

    /**
     * Collects the menu entries in display order and gives each one padding by its position. The
     * first padding value rises toward the middle and falls back symmetrically, and the pattern is
     * chosen by list size. Six entries are always added and four depend on payment or config, so
     * the list holds six to ten views. This method changes only padding, never visibility.
     */
    private static void setItemMargins(Activity mActivity, Datum mConfig, UserData userData) {
        ArrayList<View> views = new ArrayList<>();
        views.add(mActivity.findViewById(R.id.tvSliderHome));

        // The payment value is derived from userData here, not taken from the value the click
        // handler receives.
        long valuePayment = Utils.getValuePayment(userData);
        views.add(mActivity.findViewById(R.id.tvGshop));

        views.add(mActivity.findViewById(R.id.tvGhub));

        // The payment entry counts only when the value is non-zero and either promos are required
        // or the value differs from the cash value. A cash-only value without promos leaves it out
        // of the padding list.
        if (valuePayment != 0 && (AppConfig.getConfig(mActivity).getIsPromoRequired() || valuePayment != Constants.PaymentValue.CASH.value)) {
            views.add(mActivity.findViewById(R.id.tvPaymentMethod));
        }

        views.add(mActivity.findViewById(R.id.tvAllOrders));

        if (mConfig.getIsCustomer_wallet() == 1) {
            views.add(mActivity.findViewById(R.id.tvWallet));
        }

        if (mConfig.getIsHippoChatEnabled()) {
            views.add(mActivity.findViewById(R.id.llHippoChat));
        }

        if (mConfig.getIsReferralRequired()) {
            views.add(mActivity.findViewById(R.id.tvReferalAndEarn));
        }

        views.add(mActivity.findViewById(R.id.tvFac));

        views.add(mActivity.findViewById(R.id.tvAnnouncement));


        // Entries are matched to patterns by count. With seven entries, for example, the first
        // values run 0, 25, 38, 45, 38, 25, 0, so the middle entry is indented most and the two
        // ends not at all.
        if (views.size() == 2) {
            ViewUtils.setPadding(views.get(0), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 15, 15, 0, 15);
        } else if (views.size() == 3) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(2), 0, 15, 0, 15);
        } else if (views.size() == 4) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(2), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(3), 0, 15, 0, 15);
        } else if (views.size() == 5) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(2), 20, 15, 0, 15);
            ViewUtils.setPadding(views.get(3), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(4), 0, 15, 0, 15);
        } else if (views.size() == 6) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(2), 20, 15, 0, 15);
            ViewUtils.setPadding(views.get(3), 20, 15, 0, 15);
            ViewUtils.setPadding(views.get(4), 15, 15, 0, 15);
            ViewUtils.setPadding(views.get(5), 0, 15, 0, 15);
        } else if (views.size() == 7) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 15);
            ViewUtils.setPadding(views.get(1), 25, 15, 0, 15);
            ViewUtils.setPadding(views.get(2), 38, 15, 0, 15);
            ViewUtils.setPadding(views.get(3), 45, 15, 0, 15);
            ViewUtils.setPadding(views.get(4), 38, 15, 0, 15);
            ViewUtils.setPadding(views.get(5), 25, 15, 0, 15);
            ViewUtils.setPadding(views.get(6), 0, 15, 0, 15);
        } else if (views.size() == 8) {
            // With eight or nine entries, the last padding value drops from 15 to 10 to tighten
            // the list.
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 10);
            ViewUtils.setPadding(views.get(1), 25, 15, 0, 10);
            ViewUtils.setPadding(views.get(2), 38, 15, 0, 10);
            ViewUtils.setPadding(views.get(3), 45, 15, 0, 10);
            ViewUtils.setPadding(views.get(4), 45, 15, 0, 10);
            ViewUtils.setPadding(views.get(5), 38, 15, 0, 10);
            ViewUtils.setPadding(views.get(6), 25, 15, 0, 10);
            ViewUtils.setPadding(views.get(7), 0, 15, 0, 10);
        } else if (views.size() == 9) {
            ViewUtils.setPadding(views.get(0), 0, 15, 0, 10);
            ViewUtils.setPadding(views.get(1), 25, 15, 0, 10);
            ViewUtils.setPadding(views.get(2), 38, 15, 0, 10);
            ViewUtils.setPadding(views.get(3), 45, 15, 0, 10);
            ViewUtils.setPadding(views.get(4), 50, 15, 0, 10);
            ViewUtils.setPadding(views.get(5), 45, 15, 0, 10);
            ViewUtils.setPadding(views.get(6), 38, 15, 0, 10);
            ViewUtils.setPadding(views.get(7), 25, 15, 0, 10);
            ViewUtils.setPadding(views.get(8), 0, 15, 0, 10);
        } else if (views.size() == 10) {
            // With ten or eleven entries, both the second and fourth values shrink to 5 so the
            // longer list fits, while the first values reach up to 65.
            ViewUtils.setPadding(views.get(0), 0, 5, 0, 5);
            ViewUtils.setPadding(views.get(1), 30, 5, 0, 5);
            ViewUtils.setPadding(views.get(2), 45, 5, 0, 5);
            ViewUtils.setPadding(views.get(3), 55, 5, 0, 5);
            ViewUtils.setPadding(views.get(4), 65, 5, 0, 5);
            ViewUtils.setPadding(views.get(5), 65, 5, 0, 5);
            ViewUtils.setPadding(views.get(6), 55, 5, 0, 5);
            ViewUtils.setPadding(views.get(7), 45, 5, 0, 5);
            ViewUtils.setPadding(views.get(8), 30, 5, 0, 5);
            ViewUtils.setPadding(views.get(9), 0, 5, 0, 5);
        } else if (views.size() == 11) {
            ViewUtils.setPadding(views.get(0), 0, 5, 0, 5);
            ViewUtils.setPadding(views.get(1), 20, 5, 0, 5);
            ViewUtils.setPadding(views.get(2), 40, 5, 0, 5);
            ViewUtils.setPadding(views.get(3), 50, 5, 0, 5);
            ViewUtils.setPadding(views.get(4), 55, 5, 0, 5);
            ViewUtils.setPadding(views.get(5), 60, 5, 0, 5);
            ViewUtils.setPadding(views.get(6), 55, 5, 0, 5);
            ViewUtils.setPadding(views.get(7), 50, 5, 0, 5);
            ViewUtils.setPadding(views.get(8), 40, 5, 0, 5);
            ViewUtils.setPadding(views.get(9), 20, 5, 0, 5);
            ViewUtils.setPadding(views.get(10), 0, 5, 0, 5);
        }
    }

    /**
     * Web entries delegate to Utils.redirectUserToUrl with the URL taken from string resources.
     */
    private static void openWebPage(Activity mActivity, String webLink) {
        Utils.redirectUserToUrl(mActivity, webLink);
    }
}

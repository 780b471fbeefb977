/*
 * Home screen that shows the super categories in a list or grid and in a paged carousel, with a
 * side drawer menu and a payment-method row. onCreate needs the intent extras to carry a UserData
 * under its class name. From that data it builds a payment URL, decides the payment row's
 * visibility, fills the side menu, initialises Hippo and registers an unread-count listener. The
 * category data is read from MyApplication. A result for request code 512 replaces the user data
 * and refreshes the side menu and the listener.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gokada.userapp.R;
import com.sydedex.HippoConfig;
import com.sydedex.UnreadCount;
import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.adapters.SuperCategoryListAdapter;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.ZoomOutTransformer;
import com.mivalio.plugin.indicator.InkPageIndicator;
import com.mivalio.structure.BaseActivity;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Log;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

public class MultipleWorkflowActivity extends BaseActivity implements View.OnClickListener, APIFieldKeys, Keys.Extras {


    /**
     * Used as a switch case in onClick; it is the id of the menu button that opens the drawer.
     */
    private final int iMenu = R.id.ibBack;

    private final int llHome = com.mivalio.R.id.tvHome;
    private DrawerLayout mDrawerLayout;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressed;
    private UserData userData;
    private ViewPager viewPager;
    private InkPageIndicator inkPageIndicator;
    /**
     * Payment setting read from the user data; 0 hides the payment row, and the value is also
     * handed to the side menu click handler.
     */
    private long valueEnabledPayment;
    private String addPaymentURL;
    private String TAG = MultipleWorkflowActivity.class.getSimpleName();
    private TextView tvHippoChatCount;
    private boolean isPaymentSliderEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivalio.R.layout.activity_multiple_workflow);
        mActivity = this;
        // getExtras() is dereferenced directly, so the starting intent must carry the UserData
        // extra.
        userData = (UserData) getIntent().getExtras().getSerializable(UserData.class.getName());
        // The URL carries the access token, the device type and the vendor email as query
        // parameters.
        addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view?access_token=" + Dependencies.getAccessToken(mActivity) + "&app_device_type=" + Dependencies.getDeviceType(this) + "&client_email=" + userData.getData().getVendorDetails().getEmail();
        initializeFields();
        showPaymentSlider();
        SideMenuTransition.setSliderUI(mActivity, userData);
        // Clears any stored filter location and filter address each time this screen is created.
        LocationUtils.clearFilterLocation(this);
        LocationUtils.setFilterAddress(this, "");
        Utils.initializeHippo(this, userData);
        setHippoCount();
        setViewPager();
    }

    private void setViewPager() {
        OfferingPagerAdapter offeringPagerAdapter = new OfferingPagerAdapter(mActivity, MyApplication.getSuperCategoriesData().getData(), userData);
        // Keeps up to six pages on each side of the current one attached, so swiping between
        // categories does not rebuild them.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setPageTransformer(true, new ZoomOutTransformer());

        viewPager.setAdapter(offeringPagerAdapter);

        inkPageIndicator.setViewPager(viewPager);
    }

    private void setHippoCount() {
        // The badge stays hidden until the listener reports a positive count, and a count of 0
        // hides it again.
        tvHippoChatCount.setVisibility(View.GONE);
        HippoConfig.getInstance().setCallbackListener(new UnreadCount() {
            @Override
            public void count(int count) {
                Log.e(SideMenuTransition.class.getName(), "Count :: " + count);
                tvHippoChatCount.setText(String.valueOf(count));
                tvHippoChatCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void unreadCountFor(int count) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer on stop means the screen shows with the drawer shut when the user
        // returns.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private void initializeFields() {
        RecyclerView rvCategoriesList = findViewById(com.mivalio.R.id.rvCategoriesList);
        ImageView ivMenu = findViewById(R.id.ibBack);
        TextView tvHeading = findViewById(R.id.tvHeading);
        viewPager = findViewById(com.mivalio.R.id.viewPager);
        mDrawerLayout = findViewById(com.mivalio.R.id.drawer_layout);
        inkPageIndicator = findViewById(com.mivalio.R.id.indicator);
        tvHippoChatCount = mActivity.findViewById(com.mivalio.R.id.tvHippoCount);
        // More than three categories use a two-column grid, so four categories give two rows of
        // two; three or fewer use a single vertical list.
        if (MyApplication.getSuperCategoriesData().getData().size() > 3) {
            rvCategoriesList.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            rvCategoriesList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        }
        rvCategoriesList.setAdapter(new SuperCategoryListAdapter(mActivity, MyApplication.getSuperCategoriesData().getData(), userData));
        Utils.setOnClickListener(this, findViewById(iMenu));
        tvHeading.setText(getString(com.mivalio.R.string.pick_a_offering));
        ivMenu.setImageResource(com.mivalio.R.drawable.ic_icon_menu_black);
    }

    @Override
    public void onClick(View v) {
        // When the helper reports a repeated click, the click is dropped.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {
            case iMenu:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * Button click function of side menu.
     *
     * @param layout the layout
     */
    public void sideMenuClick(View layout) {
        SideMenuTransition.sideMenuClick(layout, mActivity, userData, valueEnabledPayment, mDrawerLayout);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {

        // An open drawer takes the back press first; only with the drawer closed does the
        // double-tap exit apply.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {

            final long now = System.currentTimeMillis();
            // A press at 10 000 ms after one at 9 000 ms is 1 000 ms apart and exits; a press 2
            // 500 ms later shows the hint again and restarts the window.
            if (now - lastBackPressed > 2000) {
                Utils.snackBar(this, getString(com.mivalio.R.string.tap_again_to_exit_text), mDrawerLayout);
                lastBackPressed = now;
            } else {
                Transition.exit(this);
            }
        }
    }

    /**
     * Function to show Payment slider
     */
    private void showPaymentSlider() {
        valueEnabledPayment = Utils.getValuePayment(userData);
        if (valueEnabledPayment != 0) {
            // XOR is zero only when the value equals the cash value exactly, so the row shows when
            // a promo is required or the payment setting is anything other than that cash value.
            if (AppConfig.getConfig(this).getIsPromoRequired() || ((valueEnabledPayment ^ Constants.PaymentValue.CASH.value) != 0))
                isPaymentSliderEnabled = true;
        }

        findViewById(com.mivalio.R.id.tvPaymentMethod).setVisibility(isPaymentSliderEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 512:
                if (resultCode == RESULT_OK) {
                    // Replaces the user data with the one returned, then refreshes the side menu
                    // and re-registers the unread-count listener; any other request code is
                    // ignored here.
                    userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
                    SideMenuTransition.setSliderUI(mActivity, userData);
                    setHippoCount();
                }
                break;
        }
    }
}

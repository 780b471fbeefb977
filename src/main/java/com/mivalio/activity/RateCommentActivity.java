/*
 * Collects a star rating, optional feedback, chosen reason tags and an optional tip for a finished
 * task, then posts them to the rate-task endpoint. onCreate reads the user and task from the
 * launching intent and copies the tip settings for the task's form from the cached
 * super-categories into AppConfig. It then binds the views, draws the fleet header and tip row,
 * and parses the per-star reason lists from the user's delivery options. Moving the star bar picks
 * which reason list the RecyclerView shows. Submit sends the rating with comment and tip, returns
 * the server message and user data as the activity result, and logs analytics events.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapter.RatingListAdapter;
import com.mivalio.appdata.APIFieldKeys;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.RatingData;
import com.mivalio.models.SuperCategories;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.SimpleRatingBar;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.structure.MyApplication;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the single click listener for every tappable view it registers, and reads extra keys
 * through the implemented key interfaces.
 */
public class RateCommentActivity extends BaseActivity implements View.OnClickListener, APIFieldKeys, Keys.Extras {

    private TextView tvFleetName;

    private TextView tvFleetImage;

    private ImageView ivFleetImage;

    private UserData userData;

    private TaskData currentTask;

    private SimpleRatingBar rbRate;

    /**
     * Whole-star rating last reported by the bar; 0 means no rating, and then the reason list and
     * feedback field stay hidden.
     */
    private int numRating = 0;

    private EditText etFeedback;

    private AppCompatImageButton ibBack;

    private LinearLayout llAddTipView;

    /**
     * The four tip presets from AppConfig, split on commas; set only when the tip row is shown
     * with exactly four entries.
     */
    private List<String> tipDefaultValues;

    /**
     * The click handlers and notifyTip always select one chip and clear the other three, so at
     * most one of these flags is true.
     */
    private boolean isTip1Selected, isTip2Selected, isTip3Selected, isTipOtherSelected;

    private TextView tvTip1, tvTip2, tvTip3, tvTipOther;

    /**
     * Tip sent with the rating; 0 means no tip, and rateFleet then leaves out the tip parameters.
     */
    private double tip = 0;

    /**
     * Form id of the current task, used to find its super-category tip settings and sent as
     * form_id.
     */
    private int formId;

    private TextView tvknowledge;

    private TextView tvProfessionalism;

    private TextView tvClarity;

    private TextView tvEffort;

    private TextView tvFreindliness;

    private TextView tvOther;

    private TextView tvRatingStatus;

    /**
     * Toggle flags for the six fixed reason chips; each click flips one flag and its chip style.
     */
    private boolean isClaritySelected;

    private boolean isEffortSelected;

    private boolean isFreindlinessSelected;

    private boolean isKnowledgeSelected;

    private boolean isProfessionalismSelected;

    private boolean isOtherSelected;

    /**
     * Lists the reason tags for the chosen star count; shown only once a rating above zero is set.
     */
    private RecyclerView ratingListRV;
    /**
     * Replaced each time the star count changes, so tag selections do not carry over from one star
     * count to another.
     */
    private RatingListAdapter recyclerViewAdapter;
    /**
     * Reason tags for one to five stars, filled by getRatingData; an array stays null if no
     * delivery option matched its label.
     */
    String[] terrible;
    String[] poor;
    String[] ok;
    String[] nearPerfect;
    String[] perfect;
    private TextView tvImproved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_comment);
        // mActivity has to be set before setTipDetails, because the AppConfig writes there use it
        // as their context.
        mActivity = RateCommentActivity.this;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            userData = (UserData) bundle.getSerializable(UserData.class.getName());

            currentTask = (TaskData) bundle.getSerializable("task_details");

            // The task extra is read only through this cast; its form id drives the tip lookup
            // below.
            formId = currentTask.getFormId();

            // Copies this form's tip flags into AppConfig, and setData later reads them back.
            // Without a bundle, AppConfig keeps whatever values it held before.
            setTipDetails();

        }

        // Views must be bound before setData fills them and before the rating listener below
        // touches rbRate.
        initialiseData();

        setData();

        // Fills the five per-star tag arrays before the listener can ask for them.
        getRatingData();
        rbRate.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Casts the float rating down to whole stars, so 3.5 becomes 3; any value outside
                // 1 to 5 goes to the default branch.
                numRating = (int) rbRate.getRating();
                etFeedback.setVisibility(View.VISIBLE);
                ratingListRV.setVisibility(View.VISIBLE);
                tvImproved.setVisibility(View.VISIBLE);
                switch (numRating) {
                    case 1:
                        tvRatingStatus.setText(getString(R.string.rating_terrible));
                        showRatingList(terrible, null);
                        break;
                    case 2:
                        tvRatingStatus.setText(getString(R.string.rating_poor));
                        showRatingList(poor, null);
                        break;
                    case 3:
                        tvRatingStatus.setText(getString(R.string.rating_ok));
                        showRatingList(ok, null);
                        break;
                    case 4:
                        tvRatingStatus.setText(getString(R.string.rating_near_perfect));
                        showRatingList(nearPerfect, null);
                        break;
                    case 5:
                        tvRatingStatus.setText(getString(R.string.rating_perfect));
                        showRatingList(perfect, null);
                        break;
                    // A cleared rating (0) empties the status text and hides the tag list,
                    // feedback field and prompt again.
                    default:
                        tvRatingStatus.setText("");
                        ratingListRV.setVisibility(View.GONE);
                        etFeedback.setVisibility(View.GONE);
                        tvImproved.setVisibility(View.GONE);
                }
            }
        });
        // Limits the feedback box to five visible lines and scrolls its text inside the field.
        etFeedback.setScroller(new Scroller(this));
        etFeedback.setMaxLines(5);
        etFeedback.setVerticalScrollBarEnabled(true);
        etFeedback.setMovementMethod(new ScrollingMovementMethod());

        // Keep the parent from stealing scroll gestures while the feedback field is touched
        etFeedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etFeedback) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Disallowing interception starts on any touch and is lifted only on
                    // ACTION_UP. Returning false lets the field still handle the event itself, for
                    // focus, cursor and scrolling.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * initialise variable and References
     */
    private void initialiseData() {
        // Looks up the header text and back button through a different R class than the other
        // views.
        TextView tvHeading = findViewById(com.gokada.userapp.R.id.tvHeading);
        ratingListRV = findViewById(R.id.ratingListRV);
        tvHeading.setText(getString(R.string.rating));

        TextView tvHeaderOption = findViewById(R.id.tvHeaderOption);
        tvHeaderOption.setText(getString(R.string.skip));
        // The Skip label is hidden, but its container is made visible and clickable. A tap on the
        // container logs rate_skip and closes the screen.
        tvHeaderOption.setVisibility(View.GONE);

        RelativeLayout rlHeaderTextOption = findViewById(R.id.rlHeaderTextOption);
        ibBack = findViewById(com.gokada.userapp.R.id.ibBack);

        rlHeaderTextOption.setVisibility(View.VISIBLE);

        ivFleetImage = findViewById(R.id.ivFleetImage);

        tvFleetImage = findViewById(R.id.tvFleetImage);

        tvFleetName = findViewById(R.id.tvFleetName);

        rbRate = findViewById(R.id.rbRate);

        etFeedback = findViewById(R.id.etFeedback);

        tvknowledge = findViewById(R.id.tvknowledge);

        tvProfessionalism = findViewById(R.id.tvProfessionalism);

        tvClarity = findViewById(R.id.tvClarity);

        tvEffort = findViewById(R.id.tvEffort);

        tvFreindliness = findViewById(R.id.tvFreindliness);

        tvOther = findViewById(R.id.tvOther);

        tvTip1 = findViewById(R.id.tvTip1);
        tvTip2 = findViewById(R.id.tvTip2);
        tvTip3 = findViewById(R.id.tvTip3);
        tvTipOther = findViewById(R.id.tvTipOther);
        TextView tvAddTip = findViewById(R.id.tvAddTip);

        Button btnSubmit = findViewById(com.gokada.userapp.R.id.btnSubmit);

        llAddTipView = findViewById(R.id.llAddTipView);
        tvRatingStatus = findViewById(R.id.tvRatingStatus);
        tvImproved = findViewById(R.id.tvImproved);
        // Routes clicks from all these views to onClick below.
        Utils.setOnClickListener(this, tvHeaderOption, btnSubmit, tvknowledge, tvProfessionalism, tvClarity, tvEffort, tvFreindliness,
                tvOther, tvTip1, tvTip2, tvTip3, tvTipOther, tvAddTip, ibBack);
        Utils.setOnClickListener(this, rlHeaderTextOption);
        tvAddTip.setText(getString(R.string.enter_tip_manually));
        // Feedback and the prompt stay hidden until a star rating is chosen.
        etFeedback.setVisibility(View.GONE);
        tvImproved.setVisibility(View.GONE);
    }

    /**
     * Scans every cached super-category. For each one whose form id equals the task's, it stores
     * whether tips are enabled (flag 1), the tip location (true when paymentStep is 0), the raw
     * preset string and the tip type. If several match, the last one wins. Nothing is written when
     * the cache is null.
     */
    private void setTipDetails() {
        SuperCategories superCategories = MyApplication.getSuperCategoriesData();
        if (superCategories != null) {
            for (int i = 0; i < MyApplication.getSuperCategoriesData().getData().size(); i++) {
                if (MyApplication.getSuperCategoriesData().getData().get(i).getFormId() == formId) {
                    AppConfig.setIsTipRequired(mActivity, superCategories.getData().get(i).getIsTipEnabled() == 1);

                    AppConfig.setTipLocation(mActivity, superCategories.getData().get(i).getPaymentStep() == 0);

                    AppConfig.setTipValues(mActivity, superCategories.getData().get(i).getTipDefaultVlues());

                    AppConfig.setTipType(mActivity, superCategories.getData().get(i).getTip_type());
                }
            }
        }
    }

    /**
     * initialise tip values
     */
    private void setTipDefaultValues() {
        // The tip row appears only when tips are required, the stored location flag is false
        // (paymentStep was not 0) and preset values exist.
        if (AppConfig.isTipRequired(mActivity) && !AppConfig.isTipLocation(mActivity) && Utils.hasData(AppConfig.getTipValues(this))) {
            // The stored presets keep list brackets. For example "[5, 10, 15, 20]" splits into
            // "[5", " 10", " 15" and " 20]". The first and last pieces therefore need the brackets
            // stripped, and parseDouble ignores the surrounding spaces.
            tipDefaultValues = Arrays.asList(AppConfig.getTipValues(this).split(","));
            // Exactly four presets are needed to fill the four chips; any other count hides the
            // tip row.
            if (tipDefaultValues.size() == 4) {
                llAddTipView.setVisibility(View.VISIBLE);
                // Tip type 0 shows a currency amount, for example code + "5.0"; type 1 shows a
                // percentage, for example "5.0%". Other types leave the chip text unchanged.
                if (AppConfig.getTipType(mActivity) == 0) {
                    tvTip1.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(0).replace("[", ""))));
                    tvTip2.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(1))));
                    tvTip3.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(2))));
                    tvTipOther.setText(String.format("%s%s", Utils.getCurrencyCode(), Double.parseDouble(tipDefaultValues.get(3).replace("]", ""))));
                } else if (AppConfig.getTipType(mActivity) == 1) {
                    tvTip1.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(0).replace("[", ""))));
                    tvTip2.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(1))));
                    tvTip3.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(2))));
                    tvTipOther.setText(String.format("%s%%", Double.parseDouble(tipDefaultValues.get(3).replace("]", ""))));
                }
            } else {
                llAddTipView.setVisibility(View.GONE);

            }
        } else {
            llAddTipView.setVisibility(View.GONE);
        }
    }

    /**
     * set tip
     *
     * @param enteredTip entered tip value
     */
    public void notifyTip(double enteredTip) {
        Utils.hideSoftKeyboard(RateCommentActivity.this);
        tip = enteredTip;
        if (AppConfig.getTipType(mActivity) == 0) {
            tvTipOther.setText(Utils.getCurrencyCode() + enteredTip);
        } else if (AppConfig.getTipType(mActivity) == 1) {
            tvTipOther.setText(enteredTip + "%");

        }
        unSelectTip1();
        unSelectTip2();
        unSelectTip3();
        selectTipOther();
    }

    /**
     * set data in views
     */
    private void setData() {
        // Loads the fleet image as a bitmap with a placeholder; the custom target controls how the
        // result is shown.
        Glide.with(this).asBitmap()
                .load(currentTask.getFleetImage())
                .apply(new RequestOptions().centerCrop().fitCenter()
                        .placeholder(R.drawable.ic_user_image_placeholder))

                .into(new BitmapImageViewTarget(ivFleetImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Only a real bitmap hides the text fallback view; with a null resource
                        // the fallback stays as it was.
                        if (resource == null)
                            return;
                        tvFleetImage.setVisibility(View.GONE);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        // Crops the image to a circle before it is shown.
                        circularBitmapDrawable.setCircular(true);
                        ivFleetImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        tvFleetName.setText(Utils.capitaliseWords(currentTask.getFleetName()));

        // Needs the views bound and AppConfig filled by setTipDetails, so it runs last.
        setTipDefaultValues();

    }

    /**
     * select Tip
     */
    private void selectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.white));
        tvTip1.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip1Selected = true;
    }

    private void selectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.white));
        tvTip2.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip2Selected = true;
    }

    private void selectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.white));
        tvTip3.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip3Selected = true;
    }

    private void selectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.white));
        tvTipOther.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTipOtherSelected = true;
    }

    /**
     * unselect tip
     */
    private void unSelectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip1.setBackgroundResource(R.drawable.boundary_grey);
        isTip1Selected = false;
    }

    private void unSelectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip2.setBackgroundResource(R.drawable.boundary_grey);
        isTip2Selected = false;
    }

    private void unSelectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip3.setBackgroundResource(R.drawable.boundary_grey);
        isTip3Selected = false;
    }

    private void unSelectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.colorTip));
        tvTipOther.setBackgroundResource(R.drawable.boundary_grey);
        isTipOtherSelected = false;
    }

    /**
     * onClick method to perform tasks when clicked on any button in the activity
     *
     * @param v view on which clicked action performed
     */
    @Override
    public void onClick(View v) {
        // Ignores the click when Utils reports a click arrived too soon after the last one.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {

            case com.gokada.userapp.R.id.ibBack:
                super.onBackPressed();
                break;
            case com.gokada.userapp.R.id.btnSubmit:
                if (Utils.internetCheck(mActivity)) {
                    // The whole-star rating must be at least 1 before anything is sent.
                    if ((int) rbRate.getRating() > 0) {
                        rateFleet();
                    } else {
                        // Swaps the lowercase driver word in the prompt for the term Utils gives
                        // for the fleet.
                        String message = getString(R.string.rate_your_driver_first).replace(getString(R.string.driver_en).toLowerCase(), Utils.callFleetAs(this, false));
                        new AlertDialog.Builder(mActivity)
                                .message(message)
                                .build().show();
                    }
                } else {
                    new AlertDialog.Builder(mActivity)
                            .message(getString(R.string.no_internet_try_again))
                            .build().show();
                }
                break;

            case R.id.rlHeaderTextOption:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                        "rate_skip");
                Dependencies.mFirebaseAnalytics.logEvent("rate_skip", bundle);
                finish();
                break;
            // Each reason chip toggles between an outlined style and a filled style with matching
            // icons; only its own flag changes.
            case R.id.tvknowledge:
                if (isKnowledgeSelected) {
                    tvknowledge.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvknowledge.setBackgroundResource(R.drawable.boundary_blue);
                    tvknowledge.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0);
                    isKnowledgeSelected = false;
                } else {
                    tvknowledge.setTextColor(getResources().getColor(R.color.white));
                    tvknowledge.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvknowledge.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0);
                    isKnowledgeSelected = true;
                }
                break;
            case R.id.tvProfessionalism:
                if (isProfessionalismSelected) {
                    tvProfessionalism.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvProfessionalism.setBackgroundResource(R.drawable.boundary_blue);
                    tvProfessionalism.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism, 0, 0);
                    isProfessionalismSelected = false;
                } else {
                    tvProfessionalism.setTextColor(getResources().getColor(R.color.white));
                    tvProfessionalism.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvProfessionalism.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_professionalism_selected, 0, 0);
                    isProfessionalismSelected = true;
                }
                break;
            case R.id.tvClarity:
                if (isClaritySelected) {
                    tvClarity.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvClarity.setBackgroundResource(R.drawable.boundary_blue);
                    tvClarity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call, 0, 0);
                    isClaritySelected = false;
                } else {
                    tvClarity.setTextColor(getResources().getColor(R.color.white));
                    tvClarity.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvClarity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_selected, 0, 0);
                    isClaritySelected = true;
                }
                break;
            case R.id.tvEffort:
                if (isEffortSelected) {
                    tvEffort.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvEffort.setBackgroundResource(R.drawable.boundary_blue);
                    tvEffort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort, 0, 0);
                    isEffortSelected = false;
                } else {
                    tvEffort.setTextColor(getResources().getColor(R.color.white));
                    tvEffort.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvEffort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_effort_selected, 0, 0);
                    isEffortSelected = true;
                }
                break;
            case R.id.tvFreindliness:
                if (isFreindlinessSelected) {
                    tvFreindliness.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvFreindliness.setBackgroundResource(R.drawable.boundary_blue);
                    tvFreindliness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend, 0, 0);
                    isFreindlinessSelected = false;
                } else {
                    tvFreindliness.setTextColor(getResources().getColor(R.color.white));
                    tvFreindliness.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvFreindliness.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_friend_selected, 0, 0);
                    isFreindlinessSelected = true;
                }
                break;
            // The Other chip uses the same bulb icons as the knowledge chip.
            case R.id.tvOther:
                if (isOtherSelected) {
                    tvOther.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvOther.setBackgroundResource(R.drawable.boundary_blue);
                    tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb, 0, 0);
                    isOtherSelected = false;
                } else {
                    tvOther.setTextColor(getResources().getColor(R.color.white));
                    tvOther.setBackgroundResource(R.drawable.boundary_blue_fill);
                    tvOther.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bulb_selected, 0, 0);
                    isOtherSelected = true;
                }
                break;

            // Tip chips act as a single-choice group that can be cleared. Tapping the selected
            // chip clears all four and sets tip to 0; tapping another chip selects only that one
            // and takes its preset value.
            case R.id.tvTip1:
                if (isTip1Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    selectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    // Strips the bracket left over from the split, so "[5" becomes 5.0.
                    tip = Double.parseDouble(tipDefaultValues.get(0).replace("[", ""));
                }
                break;
            case R.id.tvTip2:
                if (isTip2Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    selectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(1));
                }
                break;
            case R.id.tvTip3:
                if (isTip3Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    selectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(2));
                }
                break;
            case R.id.tvTipOther:
                if (isTipOtherSelected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    selectTipOther();
                    if (AppConfig.getTipType(mActivity) == 0) {
                        // The Other chip reads its value back from its own text, set either by
                        // setTipDefaultValues or by notifyTip. For example code + "12.5" becomes
                        // 12.5 once the currency code is removed.
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace(Utils.getCurrencyCode(), ""));
                    } else {
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace("%", ""));
                    }

                }
                break;
            case R.id.tvAddTip:
                // Opens the generic dialog used to enter a tip by hand.
                Utils.showGenericDialog(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * rate the fleet
     */
    private void rateFleet() {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(mActivity))
                .add("device_token",
                        Dependencies.getDeviceToken(RateCommentActivity.this))
                .add("app_version",
                        Dependencies.getAppVersionCode(this))
                .add("app_device_type",
                        Dependencies.getDeviceType(this))
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("job_id", currentTask.getJobHash())
                .add("job_id_2", currentTask.getJobId())
                .add("rating", numRating)
                .add("customer_comment", etFeedback.getText().toString().trim() + getSelectedRating())
                .add("form_id", formId);

        // Tip fields and tip analytics apply only when tips are required and a non-zero tip is
        // chosen; a tip of 0 sends nothing.
        if (AppConfig.isTipRequired(mActivity)) {
            if (tip != 0) {
                builder.add("tip_amount", tip);
                builder.add("tip_type", AppConfig.getTipType(mActivity));
                Bundle tipEvent = new Bundle();
                tipEvent.putString(FirebaseAnalytics.Param.ITEM_ID,
                        "tip_applied_rating");
                Dependencies.mFirebaseAnalytics.logEvent("tip_applied_rating", tipEvent);
                if (AppConfig.getTipType(mActivity) == 0) {
                    Bundle tipTypeEvent = new Bundle();
                    tipTypeEvent.putString(FirebaseAnalytics.Param.ITEM_ID,
                            "tip_type_amount");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_amount", tipTypeEvent);
                } else if (AppConfig.getTipType(mActivity) == 1) {
                    Bundle tipTypeEvent = new Bundle();
                    tipTypeEvent.putString(FirebaseAnalytics.Param.ITEM_ID,
                            "tip_type_percentage");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_percentage", tipTypeEvent);

                }
            }
        }
        RestClient.getApiInterface(this).rateTask(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(final BaseModel baseModel) {
                Bundle bundle;
                // Logs one event per whole-star count; numRating cannot be 0 here because submit
                // checks the rating first.
                switch (numRating) {
                    case 1:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                "rate_one_star");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_one_star", bundle);
                        break;
                    case 2:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                "rate_two_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_two_stars", bundle);
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                "rate_three_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_three_stars", bundle);
                        break;
                    case 4:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                "rate_four_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_four_stars", bundle);
                        break;

                    case 5:
                        bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,
                                "rate_five_stars");
                        Dependencies.mFirebaseAnalytics.logEvent("rate_five_stars", bundle);
                        break;
                }
                // Returns the server message and the user data to the caller as the result, then
                // closes through the app's exit transition.
                Bundle resultExtras = new Bundle();
                resultExtras.putString("success_message", baseModel.getMessage());
                resultExtras.putSerializable(UserData.class.getName(), userData);
                setResult(Activity.RESULT_OK, new Intent().putExtras(resultExtras));
                Transition.exit(mActivity);

                Bundle successEvent = new Bundle();
                successEvent.putString(FirebaseAnalytics.Param.ITEM_ID,
                        "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", successEvent);
            }

            @Override
            public void failure(APIError error) {
                // 101: session is no longer valid
                if (error.getStatusCode() == Codes.StatusCode.SESSION_EXPIRED.getStatusCode()) {
                    Utils.snackBar(mActivity, error.getMessage(), etFeedback);
                    AppManager.getInstance().invalidateSession(mActivity, false);
                }


                Bundle failureEvent = new Bundle();
                failureEvent.putString(FirebaseAnalytics.Param.ITEM_ID,
                        "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", failureEvent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wraps each tag string in a RatingData with that title. A null or empty array gives an empty
     * list, so a star count with no configured tags shows an empty list.
     */
    private ArrayList<RatingData> getList(String[] strList) {
        if (strList == null || strList.length == 0)
            return new ArrayList<>();

        ArrayList<RatingData> list = new ArrayList<>();
        for (String s : strList) {
            RatingData data = new RatingData();
            data.setTitle(s);
            list.add(data);
        }
        return list;
    }

    /**
     * A null icon array picks a single-column list and any other value a three-column grid. Every
     * shown caller passes null.
     */
    private void showRatingList(String[] strList, int[] intList) {
        if (intList == null) {
            ratingListRV.setLayoutManager(new LinearLayoutManager(this));
        } else {
            ratingListRV.setLayoutManager(new GridLayoutManager(this, 3));
        }
        // A new adapter drops the previous tag selections, so getSelectedRating sees only tags
        // chosen under the current star count.
        recyclerViewAdapter = new RatingListAdapter(getList(strList), intList, this);
        ratingListRV.setAdapter(recyclerViewAdapter);
    }

    /**
     * Joins the titles of the selected tags with ", ". The first tag gets no leading separator
     * only when the feedback field counts as empty, so the result attaches cleanly after the
     * feedback text. For example, with empty feedback, tags Late and Rude give "Late, Rude". With
     * no adapter, or nothing selected, it returns "".
     */
    private String getSelectedRating() {
        if (recyclerViewAdapter == null) return "";
        String rating = "";
        ArrayList<RatingData> data = recyclerViewAdapter.getLIst();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSelected()) {
                if (rating.isEmpty() && Utils.isEmpty(etFeedback)) {
                    rating = data.get(i).getTitle();
                } else
                    rating += ", " + data.get(i).getTitle();
            }
        }
        return rating;
    }

    /**
     * Matches delivery-option labels "1StarRating" to "5StarRating" without regard to case. Each
     * one's data is split on commas into the array for that star count. When a label repeats, the
     * last match wins, and nothing is filled if the options or items are null.
     */
    private void getRatingData() {
        if (userData.getData().getDeliveryOptions() != null && userData.getData().getDeliveryOptions().getItems() != null) {
            for (com.mivalio.models.userdata.Item item : userData.getData().getDeliveryOptions().getItems()) {
                if (item.getLabel().equalsIgnoreCase("1StarRating")) {
                    terrible = item.getData().toString().split(",");
                } else if (item.getLabel().equalsIgnoreCase("2StarRating")) {
                    poor = item.getData().toString().split(",");
                } else if (item.getLabel().equalsIgnoreCase("3StarRating")) {
                    ok = item.getData().toString().split(",");
                } else if (item.getLabel().equalsIgnoreCase("4StarRating")) {
                    nearPerfect = item.getData().toString().split(",");
                } else if (item.getLabel().equalsIgnoreCase("5StarRating")) {
                    perfect = item.getData().toString().split(",");
                }
            }
        }
    }


}

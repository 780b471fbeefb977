/*
 * Shows a collapsible checklist field whose state lives in the Item's data as a JSON array of
 * CustomFieldCheckListItem. render sets the label, adding a red asterisk when the field is
 * required. It then parses that JSON into checkListItems, writes the list straight back into the
 * item as freshly serialised JSON, and gives the list and the Item to the adapter that draws the
 * rows. Tapping the header slides the list open or closed and turns the arrow icon half a turn.
 * The constructor loads the animations that onClick starts, so it must run first.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapter.SignupCustomFieldChecklistAdapter;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignupCustomFieldChecklist implements Item.Listener, View.OnClickListener {
    private Activity activity;
    private View view;
    private Item signupTemplateData;
    private RecyclerView rvCheckList;
    /**
     * animationUp hides the list, and its listener sets it to GONE when it ends. animationDown
     * shows the list.
     */
    private Animation animationUp, animationDown;
    private RotateAnimation rotateAnimation;
    private ImageView ivCheckList;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private TextView tvCustomFieldLabel;

    public SignupCustomFieldChecklist(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_signup_template_checklist, null);
        RelativeLayout rlCheckList = view.findViewById(R.id.rlCheckList);
        ivCheckList = view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = view.findViewById(com.gokada.userapp.R.id.tvCustomFieldLabel);
        rvCheckList = view.findViewById(R.id.rvCheckList);
        setAnimations();
        Utils.setOnClickListener(this, rlCheckList);
    }

    /**
     * The TypeToken tells Gson the element type of the list. The JSON it produces replaces the
     * item's data string, so any keys the model class does not declare are not written back.
     */
    private void performSaveAction() {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType();
        String json = gson.toJson(checkListItems, listType);
        signupTemplateData.setData(json);
    }

    public View render(Item item) {
        this.signupTemplateData = item;
        item.setListener(this);
        String label = Utils.assign(signupTemplateData.getDisplayName(), activity.getString(R.string.custom_field_text));
        SpannableStringBuilder spannableText = new SpannableStringBuilder();
        spannableText.append(label);
        if (signupTemplateData.getRequired() == 1) {
            int start = spannableText.length();
            spannableText.append("*");
            int end = spannableText.length();
            spannableText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(spannableText);
        // A new layout manager is set on every render, before the adapter is attached.
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        setAdapter();
        return view;
    }

    private void setAdapter() {

        // Any exception, for example malformed JSON, shows a snackbar and attaches no adapter.
        // checkListItems then keeps whatever value it held before.
        try {
            checkListItems = getChecklist(signupTemplateData);
            // The list is null when the item has no data, and Gson also returns null for empty
            // JSON text. In that case nothing is saved and no adapter is set.
            if (checkListItems != null) {
                performSaveAction();
                SignupCustomFieldChecklistAdapter checkListAdapter = new SignupCustomFieldChecklistAdapter(checkListItems, signupTemplateData);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, activity.getString(R.string.parse_problem));
        }
    }


    @Override
    public Object getView() {
        return null;
    }

    private void setAnimations() {
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is set to GONE only after the slide-up finishes, so the user sees the
                // animation. The opening path sets it to VISIBLE before sliding down.
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The rotation turns 0 to 180 degrees about the icon's centre over 250 ms. The animation
        // does not keep its end state, so onAnimationEnd stores the result in the view's rotation
        // property. For example, from rest at 0 the icon ends at 180. On the next tap the
        // animation adds 0 to 180 on top of that 180, and the end handler sets it back to 0.
        rotateAnimation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ivCheckList.getRotation() == 180) {
                    ivCheckList.setRotation(0);
                } else
                    ivCheckList.setRotation(180);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(Item signupTemplateData) {
        // Each parse logs the whole item and its raw data.
        Log.e(ContentValues.TAG, "signuptemplatedata: " + signupTemplateData.toString());
        Log.e(ContentValues.TAG, "signuptemplatedata Data: " + signupTemplateData.getData());
        if (signupTemplateData.getData() != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(signupTemplateData.getData().toString(), listType);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCheckList:
                // isShown is true only when the list and all its ancestors are visible. That state
                // picks whether this tap collapses or expands the list.
                if (rvCheckList.isShown()) {
                    rvCheckList.startAnimation(animationUp);
                } else {
                    rvCheckList.setVisibility(View.VISIBLE);
                    rvCheckList.startAnimation(animationDown);
                }
                ivCheckList.startAnimation(rotateAnimation);
                break;
        }

    }
}

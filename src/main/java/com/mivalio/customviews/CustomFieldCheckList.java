/*
 * Builds an expandable custom-field view that lists checkable entries read as JSON from an Item's
 * data. The constructor inflates the layout, prepares the slide and arrow-rotate animations and
 * makes the header row clickable. render must then be called with the Item: it registers this
 * object as the item's listener, sets up read-only display and the label, and fills the list
 * through setAdapter. setAdapter parses the JSON into checkListItems, writes the checked values
 * back into the item as text, and hands the same list and item to the adapter. Clicking the header
 * slides the list in or out and flips the arrow.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapter.CustomFieldCheckListAdapter;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class CustomFieldCheckList implements View.OnClickListener, Item.Listener {
    private View view;
    private Activity activity;
    private TextView tvCustomFieldLabel;
    private LinearLayout llParent;
    private View vwBottom;
    private RecyclerView rvCheckList;
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private Item item;
    private ImageView ivCheckList;
    private RelativeLayout rlCheckList;
    private Animation animationUp, animationDown;
    private RotateAnimation rotateAnimation;

    public CustomFieldCheckList(Activity activity) {
        this.activity = activity;
        // Inflated with no parent; the caller attaches the view that render returns.
        this.view = LayoutInflater.from(activity).inflate(R.layout.layout_customfield_checklist, null);
        rlCheckList = view.findViewById(R.id.rlCheckList);
        llParent = view.findViewById(R.id.llParent);
        vwBottom = view.findViewById(R.id.vwBottom);
        ivCheckList = view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = view.findViewById(com.gokada.userapp.R.id.tvCustomFieldLabel);
        rvCheckList = view.findViewById(R.id.rvCheckList);
        setAnimations();
        // Only the header row toggles the list; its clicks arrive in onClick.
        Utils.setOnClickListener(this, rlCheckList);
    }

    /**
     * Saves the checked values into the item's data as a comma-separated list.
     */
    private void performSaveAction() {
        //add only selected values to item [item.setData]
        String jsonCartProduct = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        // Comma goes before every value after the first, so checked A, unchecked B and checked C
        // give "A,C"; with nothing checked the builder stays empty.
        StringBuilder builder = new StringBuilder();
        for (CustomFieldCheckListItem checkListItem: checkListItems) {
            if (checkListItem.getCheck()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(checkListItem.getValue());
            }
        }
        // The item's data becomes this comma-separated builder, replacing the JSON it was parsed
        // from.
        item.setData(builder);
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        // Read-only fields show the list permanently with dividers and hide the arrow and the
        // bottom line, since there is nothing to expand or edit.
        if (this.item.isReadOnly()) {
            DividerItemDecoration newDecoration = new DividerItemDecoration(rvCheckList.getContext(), DividerItemDecoration.VERTICAL);
            rvCheckList.addItemDecoration(newDecoration);
            rvCheckList.setVisibility(View.VISIBLE);
            ivCheckList.setVisibility(View.GONE);
            vwBottom.setVisibility(View.GONE);
        }
        // The label uses the display name passed through Utils.assign together with the default
        // custom-field string.
        String text = Utils.assign(this.item.getDisplayName(), activity.getString(R.string.custom_field_text));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        tvCustomFieldLabel.setText(builder);
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        setAdapter();
        return view;
    }

    /**
     * set adapter to recyclerview
     */
    private void setAdapter() {
        try {
            // getChecklist gives null when the item has no data, which hides the list below.
            checkListItems = getChecklist(this.item);
            if (checkListItems != null) {
                // Saving runs before the dash substitution, so the "-" placeholder is only
                // displayed and never stored as a value.
                performSaveAction();
                // A list holding a single entry with an empty value shows "-" in its place.
                if ((checkListItems.size() == 1) && Utils.isEmpty((checkListItems.get(0).getValue()))) {
                    checkListItems.get(0).setValue("-");
                }
                CustomFieldCheckListAdapter adapter = new CustomFieldCheckListAdapter(activity, checkListItems, item);
                rvCheckList.setAdapter(adapter);
            } else {
                rvCheckList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, activity.getString(R.string.parse_problem));
        }
    }

    /**
     * set up animation for ui slide .
     */
    private void setAnimations() {
        // slide_up is used for hiding the list and slide_down for revealing it, as onClick shows.
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list goes GONE only after slide_up finishes, so the hiding motion stays
                // visible.
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Turns the arrow half a turn about its own centre in 250 ms at a constant speed.
        rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation does not keep its end transform, so this listener commits it by
                // toggling the view's rotation between 0 and 180; the next click then starts from
                // the committed angle.
                if (ivCheckList.getRotation() == 180) {
                    ivCheckList.setRotation(0);
                } else {
                    ivCheckList.setRotation(180);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * @return checklist information
     */
    private ArrayList<CustomFieldCheckListItem> getChecklist(Item item) {
        Log.e("ContentValues", "item: " + item.toString());
        Log.e("ContentValues", "item Data: " + item.getData());

        if (item.getData() != null) {
            Gson gson = new Gson();
            // Data is expected to be a JSON array of objects shaped like CustomFieldCheckListItem.
            return gson.fromJson(item.getData().toString(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // isShown is true only when the list and all of its ancestors are visible.
        if (rvCheckList.isShown()) {
            rvCheckList.startAnimation(animationUp);
        } else {
            // The list must be made visible before slide_down starts, otherwise the animation
            // would not be seen.
            rvCheckList.setVisibility(View.VISIBLE);
            rvCheckList.startAnimation(animationDown);
        }
        ivCheckList.startAnimation(rotateAnimation);
    }

    public void setError(String message, NestedScrollView nestedScrollView) {
        // The message is not displayed; the only effect is scrolling to this field, and only when
        // a scroll view is given.
        if (nestedScrollView == null) return;
        Utils.scrollToView(nestedScrollView, llParent);
    }

    @Override
    public Object getView() {
        // Returns this wrapper object, not the Android view.
        return this;
    }
}

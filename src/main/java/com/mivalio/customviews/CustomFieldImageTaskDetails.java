/*
 * Builds one titled block for a task's details screen, either as a horizontal strip of image
 * thumbnails or as plain text. renderImages turns each URL into a square ImageView that Glide
 * loads. A tap on any thumbnail opens ViewImagesDialogPickup over the whole list, starting at that
 * image. showText fills the text from a TaskHistory description and hides the strip. Both methods
 * fill and return the same inflated view, so one instance serves one block.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.dialog.ViewImagesDialogPickup;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * A titled block of a task's details: a row of images (tap one to view them all), or a text.
 */
public class CustomFieldImageTaskDetails {
    private final Activity activity;
    private final View view;
    private final TextView tvTitle, tvText;
    private final LinearLayout llImages;

    public CustomFieldImageTaskDetails(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the caller attaches the returned view to its own container.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_image_task_details, null);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvText = view.findViewById(R.id.tvText);
        llImages = view.findViewById(R.id.llImages);
    }

    public View renderImages(final ArrayList<String> imageUrls, final String title) {
        tvTitle.setText(title);
        // Sizes are converted from dp on each call, so thumbnails keep the same physical size at
        // any screen density: 72dp squares with 4dp on every side.
        int size = (int) Utils.convertDpToPixels(activity, 72);
        int margin = (int) Utils.convertDpToPixels(activity, 4);
        for (int i = 0; i < imageUrls.size(); i++) {
            // A final copy of the loop index, so each click lambda keeps the index of its own
            // image.
            final int position = i;
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(imageUrls.get(i))
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder))
                    .into(imageView);
            // The dialog gets the full URL list plus this image's position.
            imageView.setOnClickListener(v -> new ViewImagesDialogPickup.Builder(activity)
                    .images(imageUrls).title(title).position(position).build().show());
            llImages.addView(imageView);
        }
        // With no URLs the block shows "-" and hides the strip's scroll view; otherwise the text
        // is hidden and only the thumbnails show.
        if (imageUrls.isEmpty()) {
            tvText.setText("-");
            Utils.setVisibility(View.GONE, view.findViewById(R.id.hsvImages));
        } else {
            Utils.setVisibility(View.GONE, tvText);
        }
        return view;
    }

    public View showText(TaskHistory task, String title) {
        tvTitle.setText(title);
        tvText.setText(task.getDescription());
        Utils.setVisibility(View.GONE, view.findViewById(R.id.hsvImages));
        return view;
    }
}

/*
 * A full-screen dialog with a title, a close control, a "position of count" label and a ViewPager
 * holding one ImageView per image. The adapter builds each page on demand, loads the image through
 * Glide from a URL or a file path, and removes the page when the pager drops it. A page-change
 * listener keeps the counter in step with swipes, and the constructor opens the pager at the
 * Builder's start position.
 */
package com.mivalio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.mivalio.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen viewer for a field's images (local paths or http(s) URLs), opened at a given image
 * and swiped through one at a time.
 */
public class ViewImagesDialogPickup {

    private final Dialog dialog;

    private ViewImagesDialogPickup(final Builder builder) {
        // The platform's black full-screen theme has no title bar, so the dialog covers the whole
        // screen.
        dialog = new Dialog(builder.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_view_images);
        ((TextView) dialog.findViewById(R.id.tvImagesTitle)).setText(builder.title);
        final TextView tvCount = dialog.findViewById(R.id.tvImagesCount);
        dialog.findViewById(R.id.tvImagesClose).setOnClickListener(view -> dialog.dismiss());
        ViewPager vpImages = dialog.findViewById(R.id.vpImages);
        vpImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is the ImageView itself, so the object returned by instantiateItem is
                // matched by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(builder.activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String image = builder.images.get(position);
                // Strings starting with "http", which includes https, load as URLs; anything else
                // loads as a local file path. The placeholder shows while the image loads.
                Glide.with(builder.activity).load(image.startsWith("http") ? image : new File(image))
                        .placeholder(R.drawable.ic_image_placeholder).into(imageView);
                // The adapter must add the page to the container itself, here at full size in both
                // directions.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the view undoes instantiateItem, so pages the pager drops do not pile
                // up in the container.
                container.removeView((View) object);
            }
        });
        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence + 1: the third page reads as 3 of the total.
                tvCount.setText(builder.activity.getString(R.string.image_position_of_count, position + 1, builder.images.size()));
            }
        });
        // Jumps to the start image without animation. Selecting the page that is already current
        // (0 by default) fires no page-change event, so the next line sets the counter directly.
        vpImages.setCurrentItem(builder.position, false);
        tvCount.setText(builder.activity.getString(R.string.image_position_of_count, builder.position + 1, builder.images.size()));
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private ArrayList<String> images = new ArrayList<>();
        private String title = "";
        /**
         * Zero-based index of the first image shown; 0 when not set.
         */
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder images(ArrayList<String> images) {
            this.images = images;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public ViewImagesDialogPickup build() {
            return new ViewImagesDialogPickup(this);
        }
    }
}

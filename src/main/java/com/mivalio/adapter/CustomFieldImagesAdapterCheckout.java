package com.mivalio.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ViewImagesDialogPickup;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class CustomFieldImagesAdapterCheckout extends RecyclerView.Adapter<CustomFieldImagesAdapterCheckout.ViewHolder> {
    private final CheckOutActivity activity;
    private final ArrayList<String> imagesList;
    private final Item item;
    /**
     * Receives the field item before the image viewer opens, so the caller knows which custom
     * field the viewed images belong to.
     */
    private CustomFieldListener customFieldListener;
    public CustomFieldImagesAdapterCheckout(CheckOutActivity activity, ArrayList<String> imagesList, Item item, CustomFieldListener customFieldListener) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.item = item;
        this.customFieldListener = customFieldListener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewtype) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_scroll_image_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The image is looked up by getAdapterPosition rather than the bound position argument.
        loadImage(imagesList.get(viewHolder.getAdapterPosition()), viewHolder);
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickup flag is set before the click throttle is checked, so it is set even
                // when the click itself is then ignored.
                UIManager.isPickup = true;
                if (!Utils.preventMultipleClicks()) {
                    return;
                }
                // The index is read when the click happens, not when the row was bound, so it
                // follows any shift from earlier inserts or deletions.
                viewImages(viewHolder.getAdapterPosition());
            }
        });
        viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeleteStatus(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Nothing is deleted unless the user confirms, and the negative action does nothing. The
     * position is captured when delete is tapped, so it is the position the activity receives on
     * confirmation.
     */
    private void checkDeleteStatus(final int position) {
        new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int id, Bundle data) {
                        activity.deleteCustomFieldImage(position);
                    }

                    @Override
                    public void performNegativeAction(int id, Bundle data) {

                    }
                })
                .build().show();
    }

    /**
     * Both branches apply the same options and the same circular target and differ only in what is
     * loaded. A File is used for anything without an http or https prefix, and the raw string is
     * used otherwise.
     */
    private void loadImage(String imageurl, final ViewHolder viewHolder) {

        // Local paths are loaded as files, remote ones as URLs
        if (!imageurl.startsWith("https://") && !imageurl.startsWith("http://")) {
            try {
                Glide.with(activity)
                            .asBitmap()
                            .load(new File(imageurl))
                            .apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                            .into(new BitmapImageViewTarget(viewHolder.imgSnapshot) {
                                @Override
                                protected void setResource(Bitmap resource) {

                                    // The loaded bitmap is wrapped in a circular drawable instead
                                    // of being set directly, which gives the round thumbnail.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolder.imgSnapshot.setImageDrawable(circularBitmapDrawable);
                                }


                            });
            } catch (Exception e) {
                // An exception thrown while setting up the request only makes sure the view stays
                // visible, so it keeps whatever drawable it already had.
                viewHolder.imgSnapshot.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                Glide.with(activity)
                            .asBitmap()
                            .load(imageurl)
                            .apply(new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.ic_image_placeholder))
                            .into(new BitmapImageViewTarget(viewHolder.imgSnapshot) {
                                @Override
                                protected void setResource(Bitmap resource) {

                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    viewHolder.imgSnapshot.setImageDrawable(circularBitmapDrawable);
                                }
                            });
            } catch (Exception e) {
                viewHolder.imgSnapshot.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View snapshotView;
        private final ImageView imgSnapshot;
        /**
         * The container whose click starts the delete confirmation.
         */
        private RelativeLayout rlDeleteImage;

        ViewHolder(View snapshotView) {
            super(snapshotView);
            this.snapshotView = snapshotView;
            rlDeleteImage = snapshotView.findViewById(R.id.rlDeleteImage);
            imgSnapshot = this.snapshotView.findViewById(R.id.imgSnapshot);
        }
    }

    private void viewImages(final int position) {

        // The listener is told the field item before the dialog is shown.
        customFieldListener.setCustomFieldPosition(item);
        new ViewImagesDialogPickup.Builder(activity)
                .images(imagesList)
                .title("")
                .position(position)
                .build().show();
    }
}

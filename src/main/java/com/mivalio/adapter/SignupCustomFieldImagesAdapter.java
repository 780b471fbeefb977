package com.mivalio.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.customviews.SignupCustomFieldImageView;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.dialog.ViewImagesDialogPickup;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of a sign-up image field. An image still uploading is shown faded. Tapping one opens
 * the viewer; deleting (after confirmation) goes through the field's SignupCustomFieldImageView.
 */
public class SignupCustomFieldImagesAdapter extends RecyclerView.Adapter<SignupCustomFieldImagesAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * The caller's list, not a copy; it is read on every bind and count, so edits made elsewhere
     * need a notify call on this adapter.
     */
    private final ArrayList<ImageListItem> imageList;
    /**
     * The field being edited: its read-only flag hides the delete buttons, and its view receives
     * deletions.
     */
    private final Item item;

    public SignupCustomFieldImagesAdapter(Activity activity, ArrayList<ImageListItem> imageList, Item item) {
        this.activity = activity;
        this.imageList = imageList;
        this.item = item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ImageListItem image = imageList.get(position);
        String url = image.getImageUrl();
        boolean isRemote = url.startsWith("http://") || url.startsWith("https://");
        Glide.with(activity).load(isRemote ? url : new File(url))
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_image_placeholder)).into(holder.imgSnapshot);
        // Alpha is set in both cases because holders are recycled; without the reset to 1, a row
        // that once showed an uploading image would stay faded.
        holder.imgSnapshot.setAlpha(image.getEvent() == Constants.ActionEvent.UPLOADING ? 0.5f : 1f);
        // Set on every bind for the same recycling reason.
        holder.rlDeleteImage.setVisibility(item.isReadOnly() ? View.GONE : View.VISIBLE);
        // The position is read when the click happens, not captured at bind time, so it follows
        // items that have moved since.
        holder.imgSnapshot.setOnClickListener(v -> {
            if (Utils.preventMultipleClicks())
                viewImages(holder.getAdapterPosition());
        });
        holder.rlDeleteImage.setOnClickListener(v -> confirmDelete(holder.getAdapterPosition()));
    }

    private void viewImages(int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem image : imageList)
            urls.add(image.getImageUrl());
        // The viewer receives every image, local or remote, opens at the tapped index and has an
        // empty title.
        new ViewImagesDialogPickup.Builder(activity).images(urls).title("").position(position).build().show();
    }

    /**
     * The index is fixed when the delete button is tapped and used only after the user confirms;
     * this adapter does not change its own list.
     */
    private void confirmDelete(final int position) {
        new OptionsDialog.Builder(activity)
                .message(R.string.delete_this_image_text)
                .listener(new OptionsDialog.Listener() {
                    // item.getView() must be a SignupCustomFieldImageView, or the cast throws
                    // ClassCastException.
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpackData) {
                        ((SignupCustomFieldImageView) item.getView()).deleteImage(position);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpackData) {
                    }
                }).build().show();
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgSnapshot;
        private final View rlDeleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            imgSnapshot = itemView.findViewById(R.id.imgSnapshot);
            rlDeleteImage = itemView.findViewById(R.id.rlDeleteImage);
        }
    }
}

/*
 * Lets the checkout screen collect photos for one image custom field, keeping the field's value
 * equal to the list of uploaded URLs. render loads any existing URLs, from a list in the item's
 * data or from a JSON string. It binds them to a horizontal adapter that shares imagesList. A tap
 * on the add button records this item with the listener, then starts the camera, the gallery or a
 * chooser. The activity then calls compressAndSaveImageBitmap, which shows the file locally while
 * AppManager uploads it. updateCustomField rewrites the item's data, fleet data and input from the
 * uploaded URLs alone.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.adapter.CustomFieldImagesAdapterCheckout;
import com.mivalio.appdata.AppManager;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.ImageUtils;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image custom field of a task card. Pictures come from the camera (502) or the gallery (503)
 * through the checkout screen, are uploaded, and their URLs are kept as the item's value.
 */
public class CustomFieldImageView implements Item.Listener, View.OnClickListener {
    public ImageUtils imageUtils;
    private final CheckOutActivity activity;
    private final CustomFieldListener customFieldListener;
    private final View view, vwBottom, tvAddImage;
    private final TextView tvLabel, tvError;
    private final RecyclerView rvImages;
    /**
     * The adapter is given this same list, so changes made here show once updateAdapter calls
     * notifyDataSetChanged.
     */
    private final ArrayList<String> imagesList = new ArrayList<>();
    private Item item;

    public CustomFieldImageView(Context context, CustomFieldListener customFieldListener) {
        // The cast ties this view to CheckOutActivity; built from any other context it throws
        // ClassCastException.
        this.activity = (CheckOutActivity) context;
        this.customFieldListener = customFieldListener;
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_image_view, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvAddImage = view.findViewById(R.id.tvAddImage);
        tvError = view.findViewById(R.id.tvError);
        vwBottom = view.findViewById(R.id.vwBottom);
        rvImages = view.findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        imageUtils = new ImageUtils(activity);
        // Permission answers 2 and 4 come back through CheckOutActivity.onRequestPermissionsResult.
        imageUtils.setPermissionCodes(2, 3, 4, 5);
        tvAddImage.setOnClickListener(this);
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);
        // Expects a non-empty display name. Underscores become spaces, and the text gets an
        // upper-case first letter with the rest in lower case: "SITE_PHOTO" gives "Site photo".
        String label = item.getDisplayName().replace("_", " ");
        SpannableStringBuilder ssb = new SpannableStringBuilder(label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase());
        if (item.getRequired() == 1) {
            int start = ssb.length();
            ssb.append("*");
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvLabel.setText(ssb);

        // A list value is copied element by element as strings. A string is parsed as a JSON
        // array; a parse error or a null result leaves the list empty.
        if (item.getData() instanceof List) {
            for (Object url : (List<?>) item.getData())
                imagesList.add(String.valueOf(url));
        } else if (!item.getDataString().isEmpty()) {
            try {
                ArrayList<String> urls = new Gson().fromJson(item.getDataString(), new TypeToken<ArrayList<String>>() {
                }.getType());
                if (urls != null)
                    imagesList.addAll(urls);
            } catch (Exception ignored) {
            }
        }
        rvImages.setAdapter(new CustomFieldImagesAdapterCheckout(activity, imagesList, item, customFieldListener));
        // Read-only fields hide the add button, but the adapter still shows the existing images.
        tvAddImage.setVisibility(item.isReadOnly() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any shown validation error is cleared as soon as the user goes to add an image.
        tvError.setVisibility(View.GONE);
        vwBottom.setBackgroundResource(R.color.seperator_color);
        // The task card must know this field before the picker's result comes back.
        if (customFieldListener != null)
            customFieldListener.setCustomFieldPosition(item);
        // Attribute 1 opens only the camera and 2 only the gallery; null or any other value lets
        // the user choose between them.
        Integer attribute = item.getAttribute();
        if (attribute != null && attribute == 1)
            imageUtils.startCamera(502);
        else if (attribute != null && attribute == 2)
            imageUtils.openGallery(503);
        else
            imageUtils.showImageChooser(502, 503);
    }

    /** Carries on with the camera or gallery once its permission (2 or 4) is granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 3 and 5, also set in the constructor, take no action here.
        if (requestCode == 2)
            imageUtils.startCamera(502);
        else if (requestCode == 4)
            imageUtils.openGallery(503);
    }

    public void compressAndSaveImageBitmap() {
        // A null path means the picked image could not be read or saved; the user sees a snack bar
        // and nothing is added to the list.
        String imagePath = imageUtils.compressAndSaveBitmap(activity);
        if (imagePath == null) {
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_from_source_text));
            return;
        }
        uploadImage(imagePath);
    }

    /**
     * The local file shows at once; a finished upload swaps it for the stored URL, a failed one
     * removes it.
     */
    private void uploadImage(final String imagePath) {
        imagesList.add(imagePath);
        updateAdapter();
        AppManager.getInstance().updateImage(activity, imagePath, "task_images", false, new AWSUploadListener() {
            @Override
            public void onUploaded(String url) {
                // The image is found by its path rather than a saved index, because deletions or
                // other uploads may shift positions while this one is in flight.
                int index = imagesList.indexOf(imagePath);
                if (index >= 0)
                    imagesList.set(index, url);
                // Runs only after the URL has replaced the path, so the stored value gains the new
                // image only once its upload has finished.
                updateCustomField();
                updateAdapter();
                // Posted so the scroll runs after the list has laid out the changed data.
                rvImages.post(() -> rvImages.smoothScrollToPosition(imagesList.size()));
            }

            @Override
            public void onError(String error) {
                imagesList.remove(imagePath);
                updateAdapter();
                // When there is no connection, the no-internet message is shown in place of the
                // upload error text.
                Utils.snackBar(activity, !Utils.internetCheck(activity) ? activity.getString(R.string.no_internet_try_again) : error);
            }
        });
    }

    /**
     * Positions outside the list are ignored; after a removal the item's value is rebuilt and the
     * list refreshed.
     */
    public void deleteImage(int position) {
        if (position < 0 || position >= imagesList.size())
            return;
        imagesList.remove(position);
        updateCustomField();
        updateAdapter();
    }

    /** Only uploaded images (URLs) make up the value. */
    private void updateCustomField() {
        ArrayList<String> urls = new ArrayList<>();
        // Entries are filtered by scheme, so local paths still uploading are left out: a local
        // path plus one https URL store a one-element JSON array.
        for (String image : imagesList) {
            if (image.startsWith("http://") || image.startsWith("https://"))
                urls.add(image);
        }
        // The same JSON goes to data and fleet data, while input receives the list itself.
        String json = new Gson().toJson(urls);
        item.setData(json);
        item.setFleetData(json);
        item.setInput(urls);
    }

    private void updateAdapter() {
        if (rvImages.getAdapter() != null)
            rvImages.getAdapter().notifyDataSetChanged();
    }

    public void setError(String msg, NestedScrollView scrollView) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
        vwBottom.setBackgroundResource(R.color.colorRed);
        Utils.scrollToView(scrollView, view);
    }

    @Override
    public Object getView() {
        // Returns this wrapper rather than the Android view, which callers get from render.
        return this;
    }
}

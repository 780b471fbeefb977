/*
 * Builds the view for an image-type custom field: a label, a horizontal list of images, and an add
 * icon that opens the camera, the gallery or a chooser. render fills the list from the Item's
 * stored data. compressAndSaveImageBitmap turns the image held by imageUtils into an upload that
 * appears in the list at once, and a successful upload rewrites the Item's data from the whole
 * list. imageList is shared with the adapter, which is created lazily because render builds it
 * only when data exists. render must run first, since onClick and the upload callbacks use item.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.MoreInfoActivity;
import com.mivalio.activity.SignupCustomFieldsActivity;
import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.ImageUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

public class SignupCustomFieldImageView implements Item.Listener, View.OnClickListener {
    private final String TAG = SignupCustomFieldImageView.class.getSimpleName();
    public ImageUtils imageUtils;
    private SignupCustomFieldImagesAdapter customFieldImageAdapter;
    private TextView tvLabel;
    private Item item;
    private RecyclerView rvAddedImages;
    private ArrayList<ImageListItem> imageList;
    private Activity activity;

    public SignupCustomFieldImageView(Activity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the root's layout params only take effect once the
        // caller adds the view to a parent.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_image, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        View vwTop = view.findViewById(R.id.vwTop);
        View vwBottom = view.findViewById(R.id.vwBottom);
        vwTop.setVisibility(View.GONE);
        vwBottom.setVisibility(View.VISIBLE);
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imageList = new ArrayList<>();

        imageUtils = new ImageUtils(activity);
        imageUtils.setPermissionCodes(2, 3, 4, 5);

        Utils.setOnClickListener(this, view.findViewById(R.id.vCustomFieldIcon));
    }

    private View view;


    public View render(Item item) {

        this.item = item;
        this.item.setListener(this);
        // Turns underscores into spaces and capitalises only the first letter, e.g. "FIRST_name"
        // becomes "First name"; substring(0, 1) throws on an empty display name.
        String label = item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase() + item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(label);
        // The span covers only the appended asterisk, so only that character is red.
        if (item.getRequired() == 1) {
            int start = ssb.length();
            ssb.append("*");
            int end = ssb.length();
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvLabel.setText(ssb);
        Log.i("Data", "=" + item.getData());

        ArrayList<String> imageUrls = new ArrayList<>();
        // Data may already be a list or a JSON string array; a parse failure is swallowed and
        // leaves imageUrls empty, which still creates an adapter with no rows.
        if (!item.getData().toString().isEmpty()) {
            if (item.getData() instanceof ArrayList)
                imageUrls = (ArrayList<String>) item.getData();
            else
                try {
                    imageUrls = new Gson().fromJson(item.getData().toString(), new TypeToken<ArrayList<String>>() {
                    }.getType());
                } catch (Exception ignored) {
                }
            // Stored URLs start in the LOADING state and are appended to imageList, which render
            // never clears.
            for (String url : imageUrls) {
                ImageListItem img = new ImageListItem(url);
                img.setEvent(Constants.ActionEvent.LOADING);
                this.imageList.add(img);
            }
            customFieldImageAdapter = new SignupCustomFieldImagesAdapter(activity, this.imageList, item);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }

        // Read-only fields hide the add icon, so no picture can be picked for them.
        view.findViewById(R.id.vCustomFieldIcon).setVisibility(item.isReadOnly() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View view) {
        UIManager.isPickup = true;
        if (view.getId() == R.id.vCustomFieldIcon) {
            // Records the item on the host activity; only these two activity types get it, and any
            // other host records nothing.
            if (activity instanceof SignupCustomFieldsActivity)
                ((SignupCustomFieldsActivity) activity).setCustomFieldPosition(item);
            else if (activity instanceof MoreInfoActivity)
                ((MoreInfoActivity) activity).setCustomFieldPosition(item);

            // Attribute 1 opens only the camera and 2 only the gallery; null or any other value
            // shows the chooser, always with 502 and 503 as request codes.
            if (item.getAttribute() != null) {
                switch (item.getAttribute()) {
                    case 1:
                        imageUtils.startCamera(502);
                        break;
                    case 2:
                        imageUtils.openGallery(503);
                        break;
                    default:
                        imageUtils.showImageChooser(502, 503);
                        break;
                }
            } else
                imageUtils.showImageChooser(502, 503);
        }
    }

    @Override
    public Object getView() {
        // Hands the Item listener this wrapper rather than the inflated View.
        return this;
    }

    public void compressAndSaveImageBitmap() {
        String imagePath = imageUtils.compressAndSaveBitmap(activity);
        Log.e(TAG, "Image Path: " + imagePath);
        // A null path means nothing could be read, so the user is told and no upload starts.
        if (imagePath == null) {
            Utils.snackBar(activity, activity.getString(R.string.could_not_read_from_source_text));
            return;
        }
        uploadCustomFieldImage(imagePath);
    }

    private void uploadCustomFieldImage(String imagePath) {
        // The entry is shown as UPLOADING before the network call, so the user sees it
        // immediately; the callbacks below find it again by object identity.
        final ImageListItem img = new ImageListItem(imagePath);
        img.setEvent(Constants.ActionEvent.UPLOADING);
        imageList.add(img);

        if (customFieldImageAdapter != null)
            customFieldImageAdapter.notifyDataSetChanged();
        else {
            customFieldImageAdapter = new SignupCustomFieldImagesAdapter(activity, imageList, item);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }

        AppManager.getInstance().updateImage(activity, imagePath, "task_images", false, new AWSUploadListener() {
            @Override
            public void onUploaded(String imageUrl) {

                Utils.logApiSuccess();
                img.setServerUrl(imageUrl);
                img.setUrl(imageUrl);
                img.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                // img is the same object already in the list, so index is -1 only if it was
                // removed, for example by deleteImage, during the upload.
                int index = imageList.indexOf(img);
                if (index >= 0)
                    imageList.set(index, img);

                // Data is rebuilt from every entry, including ones still uploading.
                updateCustomField();
                updateAdapter();

                // Posting defers the scroll until the adapter change has been laid out.
                rvAddedImages.post(new Runnable() {
                    @Override
                    public void run() {
                        rvAddedImages.smoothScrollToPosition(imageList.size());
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {

                Utils.logApiFailure();
                // On failure the entry is dropped, so its local path never joins the item's data;
                // the data is left unchanged.
                imageList.remove(img);
                updateAdapter();
                // Offline users get a retry message; otherwise the uploader's own message is
                // shown.
                Utils.snackBar(activity, !Utils.internetCheck(activity) ? activity.getString(R.string.no_internet_try_again) : errorMessage);
            }
        });
    }

    private void updateAdapter() {
        if (customFieldImageAdapter != null)
            customFieldImageAdapter.notifyDataSetChanged();
        else {
            customFieldImageAdapter = new SignupCustomFieldImagesAdapter(activity, imageList, item);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }
    }

    private void updateCustomField() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImageListItem imageListItem : imageList) {
            // Prefers the server URL and falls back to getImageUrl, e.g. an uploaded entry with
            // server URL A followed by a stored entry B gives [A, B].
            urls.add(imageListItem.getServerUrl() != null ? imageListItem.getServerUrl() : imageListItem.getImageUrl());
        }
        // The same list is written three ways: as a list in data, as a JSON string in fleet data,
        // and as input.
        item.setData(urls);
        item.setFleetData(new Gson().toJson(urls));
        item.setInput(urls);
    }

    public void deleteImage(int adapterPosition) {

        // adapterPosition must lie between 0 and size minus 1, or remove throws; the field data is
        // rebuilt before the list is redrawn.
        imageList.remove(adapterPosition);
        updateCustomField();
        updateAdapter();
    }
}

/*
 * Shows the documents attached to a custom field as a horizontal list and keeps the field's stored
 * value in step with that list. With viewType 0 the row also has an add button, which checks
 * permissions and opens a single-file picker through the activity. The result comes back through
 * uploadCustomFieldImage. Each upload adds an entry right away, and the entry stays if the upload
 * succeeds or is removed if it fails. The item's data and fleet data both hold a JSON array of
 * strings, one per entry, rewritten by updateCustomField after each change. The constructor must
 * run before render, and render before any upload or delete, because render sets the item and the
 * adapter.
 */
package com.mivalio.customviews;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.CustomFieldDocumentAdapter;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.listener.AWSUploadListener;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class CustomFieldDocumentView implements Item.Listener {
    /**
     * 0 inflates the editable layout with the add button; 1 inflates a details layout that has no
     * add button.
     */
    private int viewType;
    private RelativeLayout rlAddImages;
    private View view;
    private TextView tvCustomFieldLabel;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    private CustomFieldDocumentAdapter adapter;
    /**
     * Shared by the adapter and this class; every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<ImageListItem> imagesList;
    private int retryUploadDoc;
    private Activity activity;
    private Item item;
    private CustomFieldListener customFieldListener;

    public CustomFieldDocumentView(final Activity activity, CustomFieldListener customFieldListener, int viewType) {
        this.customFieldListener = customFieldListener;
        this.activity = activity;
        this.viewType = viewType;

        // Tells the listener which item is being edited before the picker opens, so the chosen
        // file can be sent back to this field. Nothing happens if permission is not already
        // granted.
        View.OnClickListener onClickListener = view -> {
            Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
            if (checkPermission()) {
                retryUploadDoc = 0;
                if (this.customFieldListener != null)
                    this.customFieldListener.setCustomFieldPosition(item);

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                activity.startActivityForResult(intent, 546);
            }
        };
        if (viewType == 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_signup_template_document, null);

            rlAddImages = view.findViewById(R.id.rlAddImages);
            Utils.setOnClickListener(onClickListener, rlAddImages);
        } else if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_field_image_details, null);
        }
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        llImages = view.findViewById(R.id.llImages);
        imagesList = new ArrayList<>();
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Asks for both storage read and write permission at once; the picker only opens when this
     * returns true.
     */
    private boolean checkPermission() {
        return AppManager.getInstance().askUserToGrantPermission(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null
                , 9);
    }

    public View render(Item item) {
        this.item = item;
        item.setListener(this);

        String displayName = this.item.getDisplayName().replace("_", " ").substring(0, 1).toUpperCase()
                + this.item.getDisplayName().replace("_", " ").substring(1).toLowerCase();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(displayName);
        // Only the editable layout marks required fields, with a red asterisk appended after the
        // label.
        if (viewType == 0) {
            if (this.item.getRequired() == 1) {
                int startIndex = ssb.length();
                ssb.append("*");
                int endIndex = ssb.length();
                ssb.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvCustomFieldLabel.setText(ssb);

        // The stored value is parsed as a JSON array of strings. Malformed JSON is logged and
        // leaves an empty list, so no entries are shown.
        String imageData = Utils.assign(this.item.getFleetData(), this.item.getData().toString());
        ArrayList<String> imageArray = new ArrayList<>();
        try {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            imageArray = new Gson().fromJson(imageData, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (Utils.hasData(imageArray)) {
            for (String url : imageArray) {
                ImageListItem customFieldImage = new ImageListItem(url);
                // Saved entries start in the LOADING state.
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(customFieldImage);
            }
        }
        // The adapter gets the listener and the item as well as the list, so it can act on this
        // field.
        adapter = new CustomFieldDocumentAdapter(activity, imagesList, customFieldListener, this.item);
        rvAddedImages.setAdapter(adapter);
        if (viewType == 0)
            checkAddVisibility();
        // The images container is shown only when there is at least one entry.
        llImages.setVisibility(Utils.hasData(imagesList) ? View.VISIBLE : View.GONE);
        return view;
    }

    private void checkAddVisibility() {
        // The add button shows while there are fewer than 6 entries and the field is editable:
        // with 5 entries it is visible, and with 6 it is hidden.
        rlAddImages.setVisibility(imagesList.size() < 6 && !item.isReadOnly() ? View.VISIBLE : View.GONE);
    }

    public void uploadCustomFieldImage(final String fileName) {
        // Without a connection a dialog is shown and nothing is added to the list.
        if (!Utils.internetCheck(activity)) {
            new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
            return;
        }
        // The entry is added before uploading, so the list shows the file at once. Its caption is
        // the last part of the local path.
        final ImageListItem customFieldImage = new ImageListItem(fileName);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        File documentFile = new File(customFieldImage.getImageUrl());
        customFieldImage.setCaption(documentFile.getName());
        imagesList.add(customFieldImage);

        adapter.notifyDataSetChanged();
        llImages.setVisibility(View.VISIBLE);
        checkAddVisibility();
        // The item already holds the local path here, even before the upload finishes.
        updateCustomField();

        AppManager.getInstance().updateImage(activity, fileName, "task_docs", true, new AWSUploadListener() {
            @Override
            public void onUploaded(String url) {
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                if (customFieldListener != null)
                    customFieldListener.setCustomFieldPosition(item);
                adapter.notifyDataSetChanged();
                checkAddVisibility();
                // Saving the server URL and then calling updateCustomField puts the uploaded URL
                // into the stored JSON for this entry.
                customFieldImage.setServerUrl(url);
                int index = imagesList.indexOf(customFieldImage);
                if (index >= 0)
                    imagesList.set(index, customFieldImage);
                updateCustomField();
            }

            @Override
            public void onError(String error) {
                // On failure the placeholder entry is removed and the stored value is rewritten
                // without it. The snackbar shows the no-internet text if the connection dropped,
                // and otherwise the error it was given.
                imagesList.remove(customFieldImage);
                adapter.notifyDataSetChanged();
                llImages.setVisibility(imagesList.size() > 0 ? View.VISIBLE : View.GONE);
                checkAddVisibility();
                updateCustomField();
                Utils.snackBar(activity, !Utils.internetCheck(activity) ? activity.getString(R.string.no_internet_try_again) : error);
            }
        });
    }

    /**
     * position must be a valid list index. When the last file goes, data and fleet data become an
     * empty string rather than "[]".
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        adapter.notifyDataSetChanged();
        checkAddVisibility();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            item.setData("");
            item.setFleetData("");
        } else {
            // With entries left, the JSON array is rewritten from the remaining list.
            updateCustomField();
        }
    }

    /**
     * Writes one string per entry through Utils.assign of the server URL and the local path, in
     * list order. For example, two entries give a JSON array of two strings. The same string goes
     * into both fleet data and data.
     */
    private void updateCustomField() {
        ArrayList<String> imageArray = new ArrayList<>();
        for (ImageListItem image : imagesList) {
            imageArray.add(Utils.assign(image.getServerUrl(), image.getImageUrl()));
        }

        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        String updatedImagesValue = new Gson().toJson(imageArray, type);

        item.setFleetData(updatedImagesValue);
        item.setData(updatedImagesValue);
    }

    @Override
    public Object getView() {
        return this;
    }
}

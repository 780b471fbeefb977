/*
 * Builds a registration form from the template items inside the UserData passed in the intent,
 * giving each shown item a field view chosen by its data type, and posts the whole template as
 * JSON when Submit is tapped. A field view calls setCustomFieldPosition before it starts a camera,
 * gallery or document picker, and onActivityResult then hands the result to that recorded view.
 * The document picker's file is resolved on a background thread, and the view uploads it only if
 * its MIME type is accepted. Submit first checks required fields, recursing into the child fields
 * of conditional items. It then saves the server's answer as the user info, and onTemplateSaved
 * either moves on or shows the server's message.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.customviews.SignupCustomFieldCheckbox;
import com.mivalio.customviews.SignupCustomFieldChecklist;
import com.mivalio.customviews.SignupCustomFieldConditionalView;
import com.mivalio.customviews.SignupCustomFieldImageView;
import com.mivalio.customviews.SignupCustomFieldTextView;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.ChildItem;
import com.mivalio.models.userdata.Data;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DocumentUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sign-up template (UserData's signup_template_data) a user fills in while registration is
 * pending. Pickers started by its fields answer here: 502 camera, 503 gallery, 546 document.
 */
public class SignupCustomFieldsActivity extends BaseActivity implements CustomFieldListener, View.OnClickListener {

    /**
     * Replaced by the server's answer in onTemplateSaved, so a second submit uses the updated
     * vendor details.
     */
    protected UserData userData;
    /**
     * The field views are rendered from these same Item objects, so whatever the views hold at
     * submit time is what gets validated and serialized.
     */
    private ArrayList<Item> templateItems;
    /**
     * The field view that started the last picker (Item.getView()).
     */
    private Object customFieldView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_custom_fields);
        mActivity = this;
        // The caller must put the UserData under its class name; the next line reads its data
        // without a null check.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // A null template becomes an empty list, so nothing renders, validation finds nothing and
        // "fields" is sent as "[]".
        templateItems = userData.getData().getSignupTemplateData() != null
                ? userData.getData().getSignupTemplateData() : new ArrayList<>();
        renderTemplate();
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), findViewById(R.id.btnSubmit));
    }

    private void renderTemplate() {
        LinearLayout llSignupFields = findViewById(R.id.llSignupFields);
        for (Item item : templateItems) {
            // Hidden items get no view; findMissingField skips them too, so they can never block
            // submission.
            if (!item.isShow())
                continue;
            View fieldView = null;
            // A data type not listed here leaves fieldView null, so that item shows nothing.
            switch (item.getDataType()) {
                case "Checkbox":
                case "Dropdown":
                    fieldView = new SignupCustomFieldCheckbox(this).render(item);
                    break;
                case "Conditional-Checkbox":
                case "Conditional-Dropdown":
                    fieldView = new SignupCustomFieldConditionalView(this).render(item);
                    break;
                case "Number":
                case "Email":
                case "Telephone":
                case "Text":
                case "URL":
                case "Date":
                case "Date-Future":
                case "Date-Past":
                case "Date-Today":
                case "Date-Time":
                case "Datetime-Future":
                case "Datetime-Past":
                case "Barcode":
                    fieldView = new SignupCustomFieldTextView(this).render(item);
                    break;
                case "Image":
                    fieldView = new SignupCustomFieldImageView(this).render(item);
                    break;
                case "Document":
                    // The activity is passed twice: once as context and once as the
                    // CustomFieldListener the view reports picks and deletions to.
                    fieldView = new CustomFieldDocumentView(this, this, 0).render(item);
                    break;
                case "Checklist":
                    fieldView = new SignupCustomFieldChecklist(this).render(item);
                    break;
            }
            if (fieldView != null)
                llSignupFields.addView(fieldView);
        }
    }

    /**
     * The first shown required field without data, looking into the child fields that a
     * conditional field's current value shows.
     */
    private Item findMissingField(List<Item> items) {
        for (Item item : items) {
            if (!item.isShow())
                continue;
            // Trimmed, so a value of only spaces counts as empty.
            String data = item.getDataString().trim();
            // "[]" is an empty JSON array and counts as no data. A required parent is checked
            // before any of its children.
            if (item.getRequired() == 1 && (data.isEmpty() || data.equals("[]")))
                return item;
            if (Utils.hasData(item.getChildItemList())) {
                for (ChildItem childItem : item.getChildItemList()) {
                    // Only the child group whose value matches the parent's current data, ignoring
                    // case, is searched. Example: with data "Yes" and groups "yes" and "no", only
                    // the "yes" group's fields can be reported missing.
                    Item missing = childItem.getValue().equalsIgnoreCase(data) ? findMissingField(childItem.getItems()) : null;
                    if (missing != null)
                        return missing;
                }
            }
        }
        return null;
    }

    private void submitTemplate() {
        Item missing = findMissingField(templateItems);
        if (missing != null) {
            // Underscores in the name become spaces. Example: "tax_id" is shown as "tax id"
            // followed by the is_required text.
            Utils.snackBar(this, missing.getDisplayName().replace("_", " ") + getString(R.string.is_required));
            return;
        }
        // "fields" carries every template item, hidden ones included, with the values the views
        // wrote into them.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("fields", new Gson().toJson(templateItems))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        RestClient.getApiInterface(this).submitVenderSignupTemplate(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                UserData savedUserData = new UserData();
                try {
                    // If parsing fails, the exception is only printed, and the UserData without
                    // parsed data is still saved and passed on.
                    savedUserData.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.saveUserInfo(mActivity, savedUserData);
                onTemplateSaved(savedUserData, baseModel.getMessage());
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * A completed registration (status 1) goes on as after sign-in; otherwise the server's message
     * is shown and the user stays here.
     */
    protected void onTemplateSaved(UserData savedUserData, String message) {
        userData = savedUserData;
        if (userData.getData().getVendorDetails().getRegistrationStatus() == 1)
            SignInActivity.openNextScreen(this, userData);
        else
            new AlertDialog.Builder(this).message(message).build().show();
    }

    @Override
    public void setCustomFieldPosition(Item item) {
        // Must run before the picker starts, because onActivityResult routes the picked file only
        // to the view recorded here.
        customFieldView = item.getView();
    }

    @Override
    public void deleteCustomFieldDocument(int itemPosition) {
        // A deletion reaches only the view recorded last; if that view is not a document view,
        // nothing happens.
        if (customFieldView instanceof CustomFieldDocumentView)
            ((CustomFieldDocumentView) customFieldView).deleteImage(itemPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, and the recorded view stays in place for the next
        // attempt.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 502:
                // The camera result needs no Intent data, because the image view already holds the
                // capture target; the view only compresses and saves it.
                if (customFieldView instanceof SignupCustomFieldImageView)
                    ((SignupCustomFieldImageView) customFieldView).compressAndSaveImageBitmap();
                break;
            case 503:
                if (customFieldView instanceof SignupCustomFieldImageView && data != null) {
                    SignupCustomFieldImageView imageView = (SignupCustomFieldImageView) customFieldView;
                    try {
                        // The gallery image is copied through the view's imageUtils before
                        // compressing. A read failure is reported in a snackbar, and the field
                        // stays as it was.
                        imageView.imageUtils.copyFileFromUri(data.getData());
                        imageView.compressAndSaveImageBitmap();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.snackBar(this, getString(R.string.could_not_read_image));
                    }
                }
                break;
            case 546:
                if (customFieldView instanceof CustomFieldDocumentView && data != null)
                    onDocumentPicked(data.getData(), (CustomFieldDocumentView) customFieldView);
                break;
        }
    }

    /**
     * Copies the picked document off the main thread, then uploads it when it is a PDF, CSV,
     * Office or plain-text file.
     */
    private void onDocumentPicked(final Uri uri, final CustomFieldDocumentView documentView) {
        // Resolving the file path can be slow for content URIs, so it runs on a thread behind a
        // progress dialog. The dialog is dismissed back on the UI thread.
        ProgressDialog.show(this);
        new Thread(() -> {
            final String path = DocumentUtils.getFilePath(this, uri);
            runOnUiThread(() -> {
                ProgressDialog.dismiss();
                // Only the listed MIME types are uploaded. Example: a path whose type resolves to
                // image/jpeg, or a path that resolves to nothing, shows the unsupported-document
                // dialog.
                if (!Utils.isEmpty(path) && Utils.getMimeType(path) != null && Utils.isEqualToAnyone(Utils.getMimeType(path),
                        "application/pdf", "text/csv", "text/comma-separated-values", "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain"))
                    documentView.uploadCustomFieldImage(path);
                else
                    new AlertDialog.Builder(this).message(R.string.unsupported_documented_added).build().show();
            });
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped, which keeps a double tap from sending the template twice.
        if (!Utils.preventMultipleClicks())
            return;
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                submitTemplate();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through Transition.exit without setting a result.
        Transition.exit(this);
    }
}

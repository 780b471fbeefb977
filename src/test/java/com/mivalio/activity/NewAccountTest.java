/*
 * Drives a new account through the real screens against the server that host holds: OTP
 * verification, then the sign-up template, then the offerings. signUp, verify and login call the
 * app's own Retrofit interface directly, to set up state or to read back what the server saved.
 * field finds a template row by a view inside it, and templateWithAPhoto and pickDocument supply
 * photos and files the way pickers would. Some tests edit the server's seed template through
 * reflection, and they do so before signUp and start. Two tests hold the server state's monitor
 * across picking an item and deleting it, and check the outcome only after releasing it and
 * settling.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Data;
import com.mivalio.retrofit2.RestClient;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new user's account: phone verification by OTP, then the sign-up template, then the offerings. */
public class NewAccountTest extends AccountTestBase {

    /**
     * The account every test signs up, verifies and logs in as; its OTP is looked up on the server
     * under this address.
     */
    private static final String EMAIL = "chidi@example.com";

    @Test
    public void verifiesThePhoneAfterAResendAndANumberChange() throws Exception {
        // signUp saves a token but leaves the phone unverified, so start lands on the OTP screen.
        signUp();
        start();
        OTPActivity otp = next(OTPActivity.class);
        assertTrue(shows(otp, "We have sent a verification code to +2348031112222"));

        tap(otp, R.id.tvResendOtp);
        await(() -> shows(otp, "An OTP has been sent to +2348031112222"));

        tap(otp, R.id.tvChangeNumber);
        type(otp, R.id.etPhoneNumber, "+2348039998888");
        tap(otp, R.id.btnUpdateNumber);
        await(() -> shows(otp, "We have sent a verification code to +2348039998888"));

        // Only the code issued for the changed number is typed.
        type(otp, R.id.etOtp, host.server.state.otpOf("+2348039998888"));
        tap(otp, R.id.btnVerifyOtp);
        next(SignupCustomFieldsActivity.class);
        // Once the phone is verified, the server has no OTP left under the email.
        assertNull(host.server.state.otpOf(EMAIL));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fillsTheTemplateWithAPhotoThenGoesOnToTheOfferings() throws Exception {
        SignupCustomFieldsActivity template = templateWithAPhoto();

        // Checks the first and third of the three options and leaves the second off; the saved
        // checklist later lists all three in this order.
        RecyclerView checklist = openChecklist(template);
        tap(checklist.getChildAt(0), R.id.cbCheckListItem);
        tap(checklist.getChildAt(2), R.id.cbCheckListItem);
        // Choosing index 2 of the account type brings up a text field, which appears only after
        // the selection is handled; hence the wait.
        View accountType = field(template, R.id.llConditionalFields);
        ((Spinner) accountType.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        await(() -> accountType.findViewById(R.id.etCustomFieldValue) != null);
        ((TextView) accountType.findViewById(R.id.etCustomFieldValue)).setText("RC123456");

        tap(template, R.id.btnSubmit);
        MultipleWorkflowActivity home = next(MultipleWorkflowActivity.class);
        // Logs in again to read what the server saved for the template.
        Data saved = login().toResponseModel(Data.class);
        // Status 1 after a full submit; the required-field test sees 2 for an account that has not
        // submitted.
        assertEquals(1, saved.getVendorDetails().getRegistrationStatus());
        // Template entries are read by position: 1 holds the dropdown answer chosen in
        // templateWithAPhoto, 3 the photo, 4 the checklist and 5 the account type, whose child
        // list 1 holds the typed number.
        String photoUrl = saved.getSignupTemplateData().get(3).getData().toString();
        assertTrue(photoUrl, photoUrl.contains("/uploads/"));
        assertEquals("Radio", saved.getSignupTemplateData().get(1).getData().toString());
        // Each option keeps its place, with check as the string true or false, so the unchecked
        // middle option is still listed.
        assertEquals("[{\"value\":\"Parcels\",\"check\":\"true\"},{\"value\":\"Documents\",\"check\":\"false\"},{\"value\":\"Food\",\"check\":\"true\"}]",
                saved.getSignupTemplateData().get(4).getData().toString());
        assertEquals("Business", saved.getSignupTemplateData().get(5).getData().toString());
        assertEquals("RC123456", saved.getSignupTemplateData().get(5).getChildItemList().get(1).getItems().get(0).getData().toString());

        // The saved answers are then checked where the fleet screen's more-info page shows them
        // back.
        tap(home, R.id.rlFleetImage);
        tap(host.next(), R.id.tvMoreInfo);
        MoreInfoActivity moreInfo = (MoreInfoActivity) host.next();
        RecyclerView shown = openChecklist(moreInfo);
        // Only index 1 is unchecked, matching the taps on 0 and 2.
        for (int i = 0; i < 3; i++)
            assertEquals(i != 1, ((CheckBox) shown.getChildAt(i).findViewById(R.id.cbCheckListItem)).isChecked());
        View shownType = field(moreInfo, R.id.llConditionalFields);
        // The chosen account type shows as the conditional row's placeholder text.
        assertEquals("Business", ((TextView) shownType.findViewById(R.id.tvPlaceHolder)).getText().toString());
        assertEquals("RC123456", ((TextView) shownType.findViewById(R.id.etCustomFieldValue)).getText().toString());
    }

    /** Opens the template's checklist and waits for its three options. */
    private RecyclerView openChecklist(Activity activity) {
        View field = field(activity, R.id.rvCheckList);
        // The tap expands the row; its options are laid out afterwards, so the count is awaited
        // before any child is read.
        tap(field, R.id.rlCheckList);
        RecyclerView options = field.findViewById(R.id.rvCheckList);
        await(() -> options.getChildCount() == 3);
        return options;
    }

    @Test
    public void aWrongOtpOrAnEmptyRequiredFieldIsShownAndKeepsTheUserThere() throws Exception {
        signUp();
        start();
        OTPActivity otp = next(OTPActivity.class);
        String code = host.server.state.otpOf(EMAIL);
        // Picks a code that surely differs from the real one: 4321 when the real one is 1234,
        // otherwise 1234.
        type(otp, R.id.etOtp, code.equals("1234") ? "4321" : "1234");
        tap(otp, R.id.btnVerifyOtp);
        await(() -> shows(ShadowDialog.getLatestDialog(), "The OTP is incorrect"));
        // No screen opens, and the server keeps the same code, so the correct one still works on
        // the retry.
        assertNull(Shadows.shadowOf(host.app).getNextStartedActivity());
        assertEquals(code, host.server.state.otpOf(EMAIL));

        // Closes the error dialog before the retry.
        ShadowDialog.getLatestDialog().dismiss();
        type(otp, R.id.etOtp, code);
        tap(otp, R.id.btnVerifyOtp);
        SignupCustomFieldsActivity template = next(SignupCustomFieldsActivity.class);
        // Submitting the untouched template fails on the required "How did you hear about us"
        // field.
        tap(template, R.id.btnSubmit);
        assertTrue(shows(template, "How did you hear about us is required"));
        assertNull(Shadows.shadowOf(host.app).getNextStartedActivity());
        // The failed submit leaves the registration status at 2, not the 1 seen after a full
        // submit.
        assertEquals(2, login().toResponseModel(Data.class).getVendorDetails().getRegistrationStatus());
    }

    /** Signs a new user up through the app's own call, as one who left before verifying the phone. */
    private void signUp() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", EMAIL);
        params.put("password", "secret12");
        params.put("first_name", "Chidi");
        params.put("last_name", "Eze");
        params.put("phone_no", "+2348031112222");
        // Runs the app's sign-up call synchronously on the test thread.
        BaseModel body = RestClient.getApiInterface(host.app).signup(params).execute().body();
        assertEquals(200, body.getStatus());
        // The saved token is what the app reads as the signed-in user when start runs.
        Dependencies.saveAccessToken(host.app, body.toResponseModel(Data.class).getAppAccessToken());
    }

    /**
     * Verifies the phone with the server's current code, skipping the OTP screen, so start opens
     * the template directly.
     */
    private void verify() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", Dependencies.getAccessToken(host.app));
        params.put("otp", host.server.state.otpOf(EMAIL));
        assertEquals(200, RestClient.getApiInterface(host.app).verifyOTP(params).execute().body().getStatus());
    }

    /**
     * Returns the raw body; the tests read the saved template and the registration status from its
     * data.
     */
    private BaseModel login() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", EMAIL);
        params.put("password", "secret12");
        return RestClient.getApiInterface(host.app).login(params).execute().body();
    }

    /** The template's field row that holds a view with this id. */
    private static View field(Activity activity, int id) {
        ViewGroup fields = activity.findViewById(R.id.llSignupFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            // Returns the first direct child of llSignupFields that holds the id anywhere inside
            // it, so an id used by several rows resolves to the topmost.
            if (fields.getChildAt(i).findViewById(id) != null) return fields.getChildAt(i);
        }
        // The message carries the numeric resource id.
        throw new AssertionError("no field with " + id);
    }

    @Test
    public void requiredFieldsAreMarkedAndAOneGroupConditionalCheckboxToggles() throws Exception {
        // The seed is edited before signUp: entry 3 is made required, then a required Document
        // field and an optional Conditional-Checkbox are appended; the checkbox's child text field
        // belongs to its value "true".
        JsonArray template = ((JsonObject) ReflectionHelpers.getField(host.server.state, "seed")).getAsJsonArray("signup_template");
        template.get(3).getAsJsonObject().addProperty("required", 1);
        template.add(JsonParser.parseString("{\"label\":\"Licence\",\"display_name\":\"Licence\",\"data_type\":\"Document\",\"app_side\":\"1\","
                + "\"required\":1,\"value\":0,\"template_id\":\"Signup\",\"input\":\"\",\"data\":\"\"}"));
        template.add(JsonParser.parseString("{\"label\":\"Gift\",\"display_name\":\"Gift wrap\",\"data_type\":\"Conditional-Checkbox\",\"app_side\":\"1\","
                + "\"required\":0,\"value\":0,\"template_id\":\"Signup\",\"input\":\"\",\"data\":\"false\",\"child_items\":[{\"value\":\"true\",\"items\":["
                + "{\"label\":\"Gift_Note\",\"display_name\":\"Gift note\",\"data_type\":\"Text\",\"app_side\":\"1\",\"required\":0,\"value\":0,"
                + "\"template_id\":\"Signup\",\"input\":\"\",\"data\":\"\"}]}]}"));
        signUp();
        verify();
        start();
        SignupCustomFieldsActivity screen = next(SignupCustomFieldsActivity.class);
        // A required field's label ends with an asterisk.
        assertTrue(shows(screen, "Photo of an id*"));
        assertTrue(shows(screen, "Licence*"));
        ViewGroup fields = screen.findViewById(R.id.llSignupFields);
        // The appended checkbox is the last row.
        View gift = fields.getChildAt(fields.getChildCount() - 1);
        // Each tap on the row toggles the checkbox, first showing and then hiding its child field.
        tap(gift, R.id.rlParent);
        assertTrue(shows(gift, "Gift note"));
        tap(gift, R.id.rlParent);
        assertFalse(shows(gift, "Gift note"));
    }

    @Test
    public void documentsDeletedWhileOrAfterUploadingStayGone() throws Exception {
        ((JsonObject) ReflectionHelpers.getField(host.server.state, "seed")).getAsJsonArray("signup_template").get(5).getAsJsonObject()
                .getAsJsonArray("child_items").get(1).getAsJsonObject().getAsJsonArray("items").add(JsonParser.parseString(
                        "{\"label\":\"Licence\",\"display_name\":\"Licence\",\"data_type\":\"Document\",\"app_side\":\"1\",\"required\":0,"
                        + "\"value\":0,\"template_id\":\"Signup\",\"input\":\"\",\"data\":\"\"}"));
        signUp();
        verify();
        start();
        SignupCustomFieldsActivity screen = next(SignupCustomFieldsActivity.class);
        View accountType = field(screen, R.id.llConditionalFields);
        Spinner type = accountType.findViewById(R.id.spnCustomFieldValues);
        type.setSelection(2);
        await(() -> accountType.findViewById(R.id.rlAddImages) != null);
        RecyclerView files = accountType.findViewById(R.id.rvImages);
        pickDocument(screen, accountType, "licence.txt");
        // The first document counts as uploaded once its progress bar is gone.
        await(() -> files.getChildCount() == 1 && files.getChildAt(0).findViewById(R.id.pbUploading).getVisibility() == View.GONE);
        // The second document is picked and deleted while the server state's monitor is held; the
        // list must drop back to one before it is released.
        synchronized (host.server.state) {
            pickDocument(screen, accountType, "permit.txt");
            await(() -> files.getChildCount() == 2);
            // Spaces the click a second after the last, as tap does.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            files.getChildAt(1).findViewById(R.id.tvDelete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive).performClick();
            await(() -> files.getChildCount() == 1);
        }
        // After release, settling lets pending work finish, and the deleted document must stay
        // gone.
        host.settle();
        assertTrue(shows(files, "licence.txt"));
        assertFalse(shows(files, "permit.txt"));

        // Deletes the remaining document, then switches the account type away and back so the
        // fields are rebuilt; the images area stays hidden because none remain.
        tap(files.getChildAt(0), R.id.tvDelete);
        answer(R.id.tvOptionsPositive);
        type.setSelection(1);
        host.settle();
        type.setSelection(2);
        host.settle();
        assertEquals(View.GONE, accountType.findViewById(R.id.llImages).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoDeletedWhileUploadingLeavesTheEarlierOne() throws Exception {
        SignupCustomFieldsActivity template = templateWithAPhoto();
        View photoField = field(template, R.id.rvImages);
        RecyclerView images = photoField.findViewById(R.id.rvImages);
        // The key of the single upload the server holds so far, the photo added by
        // templateWithAPhoto.
        String first = ((Map<String, ?>) ReflectionHelpers.getField(host.server.state, "uploads")).keySet().iterator().next();
        // The second photo is picked and deleted while the server state's monitor is held.
        synchronized (host.server.state) {
            tap(photoField, R.id.vCustomFieldIcon);
            pickGalleryPhoto(template);
            await(() -> images.getChildCount() == 2);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            images.getChildAt(1).findViewById(R.id.rlDeleteImage).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tvOptionsPositive).performClick();
            await(() -> images.getChildCount() == 1);
        }
        host.settle();
        tap(template, R.id.btnSubmit);
        next(MultipleWorkflowActivity.class);
        String photos = login().toResponseModel(Data.class).getSignupTemplateData().get(3).getData().toString();
        // The saved photo data names the first upload and has no comma, so it holds one entry.
        assertTrue(photos, photos.contains(first) && !photos.contains(","));
    }

    /** A new account reaches its sign-up template, answers the dropdown and adds one photo, uploaded. */
    private SignupCustomFieldsActivity templateWithAPhoto() throws Exception {
        signUp();
        verify();
        start();
        SignupCustomFieldsActivity template = next(SignupCustomFieldsActivity.class);
        ((Spinner) template.findViewById(R.id.spnCustomFieldValues)).setSelection(2);
        View photoField = field(template, R.id.rvImages);
        RecyclerView images = photoField.findViewById(R.id.rvImages);
        tap(photoField, R.id.vCustomFieldIcon);
        pickGalleryPhoto(template);
        // The wait ends when the thumbnail reaches full alpha, which the tests take as the upload
        // being finished.
        await(() -> images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.imgSnapshot).getAlpha() == 1f);
        return template;
    }

    /** Taps the document field's add button and hands the screen a small text file, as the file picker does. */
    private void pickDocument(Activity screen, View row, String name) throws Exception {
        // Spaces the click a second after the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.findViewById(R.id.rlAddImages).performClick();
        File file = new File(host.app.getCacheDir(), name);
        // Writes the file into the app cache with its own name as its content, so its name can
        // later be checked in the list.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        // Answers the intent the add button started with RESULT_OK and the file's URI.
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(host.app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }
}

package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Transition;

/**
 * The sign-up template of a registered user, opened from the profile to view and update it. The
 * saved UserData goes back to the profile as the result.
 */
public class MoreInfoActivity extends SignupCustomFieldsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.more_info);
    }

    @Override
    protected void onTemplateSaved(UserData savedUserData, String message) {
        userData = savedUserData;
        setResult(RESULT_OK, new Intent().putExtra(UserData.class.getName(), userData));
        Transition.exit(this);
    }
}

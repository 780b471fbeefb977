package com.mivalio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivalio.activity.LauncherActivity;
import com.mivalio.appdata.Dependencies;
import com.mivalio.host.Host;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Runs each job from the program's start against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.close();
    }

    /** Starts the program as its launcher icon does. */
    protected Activity start() {
        return host.launch(LauncherActivity.class, new Intent(host.app, LauncherActivity.class));
    }

    /** Signs the user in through the app's own login call and keeps the token, as a returning user has it. */
    protected UserData signIn(String email, String password) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        BaseModel body = RestClient.getApiInterface(host.app).login(params).execute().body();
        assertNotNull(body);
        assertEquals(body.getMessage(), 200, body.getStatus());
        UserData userData = new UserData();
        userData.setData(body.toResponseModel(com.mivalio.models.userdata.Data.class));
        Dependencies.saveAccessToken(host.app, userData.getData().getVendorDetails().getAppAccessToken());
        return userData;
    }

    /** Follows the screens that the app opens until one of the given type shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        for (int i = 0; i < 8; i++) {
            Activity next = host.next();
            if (next == null) break;
            if (type.isInstance(next)) return (T) next;
        }
        throw new AssertionError("The app did not open " + type.getSimpleName());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        host.settle();
    }
}

package com.rendanix.cognitiontestupdate;

import android.view.View;
import android.widget.EditText;

import com.rendanix.cognition.utils.ShareManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void startShowsLoginWithSavedCredentials() {
        ShareManager.setValue(RuntimeEnvironment.getApplication(), "username", "13800000000");
        ShareManager.setValue(RuntimeEnvironment.getApplication(), "psd", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.et_psd)).getText().toString());
    }

    @Test
    public void loginWithoutAgreementOnlyAsksToAgree() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.string_please_agree_policy), lastToast());
        assertEquals(View.GONE, login.findViewById(R.id.rl_content).getVisibility());
    }
}

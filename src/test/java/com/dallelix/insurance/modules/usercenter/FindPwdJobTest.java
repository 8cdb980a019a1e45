/*
 * Robolectric tests of FindPwdActivity, the password reset screen, against the stub server. Before
 * each test, setUp adds a user with job number "J" plus a new phone number and the password
 * "old123", then starts the reset screen. askCode types the phone, taps the code button, waits for
 * the success toast and returns the code the server recorded for that phone. The tests cover the
 * code button, a reset followed by a login with the new password, and the refusals.
 */
package com.dallelix.insurance.modules.usercenter;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.FindPwdActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J20-J21: the password reset code and the new password. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdJobTest {
    private StubServer server;
    private FindPwdActivity reset;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        UserProfile.saveFromToken("");
        phone = TestServer.newPhone();
        server.addUser("J" + phone, phone, "吴九", "old123");
        reset = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
    }

    /**
     * Each form row is a layout with its own et_value field, so the field is looked up inside the
     * row.
     */
    private void type(int row, String text) {
        ((EditText) reset.findViewById(row).findViewById(R.id.et_value)).setText(text);
    }

    /**
     * Fills the phone, both password rows and the SMS code; the code field is not part of a row
     * and is set directly.
     */
    private void fill(String password, String confirm, String code) {
        type(R.id.phone, phone);
        type(R.id.newPwd, password);
        type(R.id.confirmPwd, confirm);
        ((EditText) reset.findViewById(R.id.et_msgCodevalue)).setText(code);
    }

    private String askCode() throws Exception {
        type(R.id.phone, phone);
        reset.findViewById(R.id.tv_identifyingCode).performClick();
        TestServer.waitFor(() -> "短信发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(phone);
    }

    @Test
    public void codeButtonSendsAResetCode() throws Exception {
        TextView button = reset.findViewById(R.id.tv_identifyingCode);
        // The server sent a six-character code.
        assertEquals(6, askCode().length());
        // the button comes back once the countdown ends
        TestServer.waitFor(button::isEnabled);
        // The button's label is back to "get code".
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void confirmSetsThePasswordUsedAtTheNextLogin() throws Exception {
        fill("new456", "new456", askCode());
        reset.findViewById(R.id.tv_confirm).performClick();
        // A successful reset finishes the screen.
        TestServer.waitFor(reset::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(reset).getNextStartedActivity();
        // The screen returns to LoginActivity.
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // LoginActivity is started from the intent the reset screen sent, then logs in with the
        // phone number and the new password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        ((EditText) login.findViewById(R.id.etjobnumber)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassWord)).setText("new456");
        login.findViewById(R.id.tv_login).performClick();
        TestServer.waitFor(login::isFinishing);
        // Logging in with the new password reaches MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPhoneMismatchedPasswordsAndWrongCodeAreRefused() throws Exception {
        reset.findViewById(R.id.tv_confirm).performClick();
        // With the form empty, the phone check fails first.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        String code = askCode();
        fill("new456", "new789", code);
        reset.findViewById(R.id.tv_confirm).performClick();
        // The mismatch toast is read right after the tap with no wait, so this check runs before
        // any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Uses a code that surely differs from the real one: "222222" when the real code is
        // "111111", otherwise "111111".
        fill("new456", "new456", code.equals("111111") ? "222222" : "111111");
        reset.findViewById(R.id.tv_confirm).performClick();
        // The server rejects the wrong code, which takes a round trip, hence the wait.
        TestServer.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        // The screen stays open and starts nothing.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}

/*
 * Robolectric tests of LoginActivity against the stub server: when the login button is enabled, a
 * successful login, the error messages, the password eye, the links to the forgot-password and
 * register screens, and the build-type switcher. Before each test, setUp reruns
 * UserProfile.saveFromToken and starts a fresh login screen. next() takes the next started
 * activity off Robolectric's queue and returns its class name, or null. Successful and failed
 * logins go to the server asynchronously, so those results are waited for.
 */
package com.dallelix.insurance.modules.usercenter;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modulebase.RetrofitModule;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.FindPwdActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.activity.RegisterActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.AgentInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14-J16: log in, the login screen's helpers and the host switcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        UserProfile.saveFromToken("");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills the job-number and password fields.
     */
    private void type(String jobNumber, String password) {
        ((EditText) login.findViewById(R.id.etjobnumber)).setText(jobNumber);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
    }

    /**
     * Taking the intent removes it from the queue, so two calls in a row report two different
     * starts.
     */
    private String next() {
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void buttonNeedsJobNumberAndSixCharacterPassword() {
        TextView button = login.findViewById(R.id.tv_login);
        assertFalse(button.isEnabled());
        type("J1", "abc12");
        assertFalse(button.isEnabled());
        type("J1", "abc123");
        assertTrue(button.isEnabled());
        type("", "abc123");
        assertFalse(button.isEnabled());
    }

    @Test
    public void loginSavesProfileOpensMainAndCloses() throws Exception {
        String phone = TestServer.newPhone();
        // addUser takes the job number, the phone, the name and the password.
        server.addUser("J" + phone, phone, "张三", "abc123");
        type("J" + phone, "abc123");
        login.findViewById(R.id.tv_login).performClick();
        TestServer.waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(UserProfile.get().getUserToken().isEmpty());
        assertEquals(phone, UserProfile.get().getUser().getMobile());
        // The saved agent record's first entry carries the job number as its person code.
        assertEquals("J" + phone, ((AgentInfo) UserProfile.get().getJybUser().getAgentInfo().get(0)).getPersonCode());
    }

    @Test
    public void emptyJobNumberAndWrongPasswordShowTheirMessages() throws Exception {
        // A job number of spaces alone counts as empty; the toast is read with no wait, so this
        // check runs before any request.
        type("   ", "abc123");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        String phone = TestServer.newPhone();
        server.addUser("J" + phone, phone, "李四", "abc123");
        // Logs in with the phone number instead of the job number, but with the wrong password, so
        // the server answers "wrong password".
        type(phone, "abc999");
        login.findViewById(R.id.tv_login).performClick();
        TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(next());
        // A failed login starts nothing and saves no token.
        assertEquals("", UserProfile.get().getUserToken());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        EditText password = login.findViewById(R.id.etPassWord);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_seePwd).performClick();
        // One tap on the eye shows the password; a second tap masks it again.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_seePwd).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotAndRegisterOpenTheirScreens() {
        login.findViewById(R.id.tv_forgetPwd).performClick();
        assertEquals(FindPwdActivity.class.getName(), next());
        login.findViewById(R.id.tv_register).performClick();
        // Each link starts its screen.
        assertEquals(RegisterActivity.class.getName(), next());
    }

    @Test
    public void switcherMovesToTheNextBuildTypeAndHost() {
        TextView prompt = login.findViewById(R.id.buildInfoPrompt);
        assertTrue(prompt.getText().toString().contains("DEV"));
        List<String> hosts = new ArrayList<>();
        for (int i = 0; i < 4; i++) { // test, pre, prd, then back to dev
            login.findViewById(R.id.buildSwitchButton).performClick();
            // Reading baseUrl after each tap shows that the Retrofit client follows the host the
            // switcher picked.
            hosts.add(prompt.getText() + " " + RetrofitModule.INSTANCE.getRetrofit().baseUrl());
        }
        // The prompt shows the host without a trailing slash, while Retrofit's base URL has one.
        assertEquals("Build Type:  TEST\nhttps://test.insurer.example https://test.insurer.example/", hosts.get(0));
        assertTrue(hosts.get(2).startsWith("Build Type:  PRD\nhttps://www.insurer.example"));
        // The fourth tap returns to DEV, whose host is the stub server; its trailing slash is
        // stripped to match the prompt.
        assertEquals("Build Type:  DEV\n" + server.url().replaceAll("/$", "") + " " + server.url(), hosts.get(3));
    }
}

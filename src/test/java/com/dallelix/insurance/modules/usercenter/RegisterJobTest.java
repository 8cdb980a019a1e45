/*
 * Robolectric tests of RegisterActivity against the stub server: the SMS code button and its
 * countdown, registering, the form checks, a wrong code, and the agreement and privacy dialogs.
 * fill starts a new register screen for each call, sets the agreement box and the fields, and asks
 * the server for a real SMS code when no code is given. register fills the form with a fixed code,
 * taps register and returns the latest toast at once, so only checks that run before any request
 * are read through it. dialog finds the open PersonalInfoDialog among the activity's fragments.
 */
package com.dallelix.insurance.modules.usercenter;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.RegisterActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
import com.dallelix.insurance.widget.dialogfragment.PersonalInfoDialog;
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

/** J17-J19: the registration SMS code, registering, the agreement and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        UserProfile.saveFromToken("");
    }

    private static void type(RegisterActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A register screen filled in and ticked as given, the SMS code asked for when code is null. */
    private RegisterActivity fill(boolean agree, String phone, String name, String password, String confirm, String code) throws Exception {
        // A new screen for each call, so the toasts and fields of one check do not carry over to
        // the next.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(agree);
        type(a, R.id.cet_Register_Phone, phone);
        type(a, R.id.cet_Register_Name, name);
        type(a, R.id.cet_passWord, password);
        type(a, R.id.cet_passWord_confirm, confirm);
        // A null code means the code is requested on the server and the one it recorded for the
        // phone is typed in.
        if (code == null) {
            a.findViewById(R.id.tv_Register_Code).performClick();
            TestServer.waitFor(() -> "验证码已发送!".equals(ShadowToast.getTextOfLatestToast()));
            code = server.smsCode(phone);
        }
        type(a, R.id.cet_Register_Code, code);
        return a;
    }

    private String register(boolean agree, String phone, String name, String password, String confirm) throws Exception {
        // The fixed code is never checked, because every case passed to register fails a local
        // check first.
        fill(agree, phone, name, password, confirm, "123456").findViewById(R.id.tv_register).performClick();
        // The toast is read right after the tap, with no wait.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeButtonSendsCodeAndCountsDown() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = TestServer.newPhone();
        type(a, R.id.cet_Register_Phone, phone);
        TextView button = a.findViewById(R.id.tv_Register_Code);
        List<String> labels = new ArrayList<>();
        // Each label change is recorded, with " (off)" appended while the button is disabled.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                labels.add(s + (button.isEnabled() ? "" : " (off)"));
            }
        });
        long start = SystemClock.uptimeMillis();
        button.performClick();
        // Waits for the countdown to end, with the button enabled again and at least two labels
        // recorded.
        TestServer.waitFor(() -> button.isEnabled() && labels.size() > 1);
        assertEquals(6, server.smsCode(phone).length());
        // The first label is the 60-second countdown, shown with the button disabled.
        assertEquals("60秒后重新获取 (off)", labels.get(0));
        // The last label goes back to "get code" while the button is still disabled, so the button
        // is enabled after the text changes.
        assertEquals("获取验证码 (off)", labels.get(labels.size() - 1));
        // At least the 60 s of the countdown have passed on the clock.
        assertTrue(SystemClock.uptimeMillis() - start >= 60_000);
    }

    @Test
    public void registerCreatesTheAccountSavesTheTokenAndOpensMain() throws Exception {
        String phone = TestServer.newPhone();
        // A real SMS code is requested and typed in before registering.
        RegisterActivity a = fill(true, phone, "赵六", "abc123", "abc123", null);
        a.findViewById(R.id.tv_register).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Registering saves a login token.
        assertFalse(UserProfile.get().getUserToken().isEmpty());

        // Logs in through a view model with the phone and password just registered; the wait ends
        // on either a result or a failure, and the name registered comes back.
        UserCenterViewModel model = new UserCenterViewModel();
        model.login(phone, "abc123", "", "");
        TestServer.waitFor(() -> model.getLoginResult().getValue() != null || model.getFailedMessage().getValue() != null);
        assertEquals("赵六", model.getLoginResult().getValue().getAuthInfo().getUser().getUserName());
    }

    @Test
    public void registerChecksAgreementPhoneNameAndPasswords() throws Exception {
        String phone = TestServer.newPhone();
        // Each call uses a fresh screen; the expected messages, in order, are: agreement not
        // ticked, empty name, "abcdef" failing the digits-and-letters rule, passwords that differ,
        // and a phone number of the wrong format.
        assertEquals("注册前请阅读并同意用户协议和隐私政策", register(false, phone, "孙七", "abc123", "abc123"));
        assertEquals("手机号码、注册人姓名输入为空", register(true, phone, "", "abc123", "abc123"));
        assertEquals("密码须为6-16位数字和字母组合", register(true, phone, "孙七", "abcdef", "abcdef"));
        assertEquals("输入的两次密码不一致", register(true, phone, "孙七", "abc123", "abc124"));
        assertEquals("请输入正确的手机号码", register(true, "12345678901", "孙七", "abc123", "abc123"));
        // None of these cases sent an SMS code for the phone.
        assertNull(server.smsCode(phone));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        String phone = TestServer.newPhone();
        RegisterActivity a = fill(true, phone, "周八", "abc123", "abc123", null);
        // Overwrites the real code with one that surely differs: "222222" when the real code is
        // "111111", otherwise "111111".
        type(a, R.id.cet_Register_Code, server.smsCode(phone).equals("111111") ? "222222" : "111111");
        a.findViewById(R.id.tv_register).performClick();
        TestServer.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // The refused code leaves the screen open and saves no token.
        assertEquals("", UserProfile.get().getUserToken());
    }

    @Test
    public void agreementAndPrivacyLinksShowTheBundledPages() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each pair is a link and the dialog button that closes it: agree for the user agreement,
        // disagree for the privacy policy.
        int[][] links = {{R.id.tv_user_protocal, R.id.dialog_agree}, {R.id.tv_privacy_policy, R.id.dialog_disagree}};
        String[] pages = {"protocol.html", "privacy.html"};
        for (int i = 0; i < 2; i++) {
            a.findViewById(links[i][0]).performClick();
            TestServer.waitFor(() -> dialog(a) != null && dialog(a).getView() != null);
            // The dialog's WebView loaded the bundled asset page.
            assertEquals("file:///android_asset/" + pages[i], shadowOf((android.webkit.WebView) dialog(a).getView()
                    .findViewById(R.id.webview)).getLastLoadedUrl());
            // The asset exists and is not empty.
            assertTrue(a.getAssets().open(pages[i]).available() > 0);
            dialog(a).getView().findViewById(links[i][1]).performClick();
            // Waits until the dialog is gone, so the next loop finds the new dialog and not this
            // one.
            TestServer.waitFor(() -> dialog(a) == null);
        }
    }

    /**
     * Returns the first PersonalInfoDialog among the activity's fragments, or null when none is
     * attached.
     */
    private static PersonalInfoDialog dialog(RegisterActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalInfoDialog) return (PersonalInfoDialog) f;
        }
        return null;
    }
}

package com.dallelix.insurance.modules.usercenter;

import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
import com.dallelix.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Log in through the app's own UserCenterViewModel against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {
    private StubServer server;
    private final UserCenterViewModel model = new UserCenterViewModel();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void registeredUserLogsIn() throws Exception {
        String phone = TestServer.newPhone();
        server.addUser("J" + phone, phone, "张三", "abc123");
        model.login("J" + phone, "abc123", "", "");
        TestServer.waitFor(() -> model.getLoginResult().getValue() != null || model.getFailedMessage().getValue() != null);
        assertNull(model.getFailedMessage().getValue());
        assertFalse(model.getLoginResult().getValue().getAuthInfo().getToken().isEmpty());
        assertEquals(phone, model.getLoginResult().getValue().getAuthInfo().getUser().getMobile());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        String phone = TestServer.newPhone();
        server.addUser("J" + phone, phone, "李四", "abc123");
        model.login(phone, "abc999", "", "");
        TestServer.waitFor(() -> model.getFailedMessage().getValue() != null);
        assertEquals("密码错误", model.getFailedMessage().getValue());
        assertNull(model.getLoginResult().getValue());
    }
}

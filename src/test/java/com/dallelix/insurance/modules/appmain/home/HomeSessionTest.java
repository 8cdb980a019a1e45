/*
 * Robolectric tests of the home tab's session handling: a login token the server has dropped sends
 * the agent to LoginActivity, and the message badge shows the server's unread count. Each test
 * logs in a fresh agent and opens the home tab through HomeTest's helpers, then waits on
 * server-driven changes with TestServer.waitFor. The badge helper sets the unread count on the
 * server before the screen opens, so the first load already shows it.
 */
package com.dallelix.insurance.modules.appmain.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J10 the token check, J11 the unread-message badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest extends HomeTest {

    @Test
    public void tokenTheServerNoLongerKnowsLeadsToLogin() throws Exception {
        agent("J" + TestServer.newPhone());
        openHome();
        RecyclerView list = view(R.id.productlist);
        // Two products loaded means the first requests went through with a valid token, and no
        // login screen was started.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertNull(started());
        // Logging out through a separate view model makes the server forget the token the app
        // still holds.
        UserCenterViewModel account = new UserCenterViewModel();
        account.logOut();
        TestServer.waitFor(() -> account.getLogOutResult().getValue() != null);

        // Selecting the home tab again checks the token; the server refuses it, so the app shows
        // the expired-login toast and starts LoginActivity.
        activity.setSelect(MainActivity.TAB_HOME);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /**
     * Returns the badge once it is visible, for a new agent whose server-side unread count is set
     * before the home tab opens.
     */
    private TextView badge(int unread) throws Exception {
        agent("J" + TestServer.newPhone());
        server.setUnread(phone, unread);
        openHome();
        TextView badge = view(R.id.tv_home_message);
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        return badge;
    }

    @Test
    public void badgeShowsTheUnreadCountAndFollowsItOnReturn() throws Exception {
        TextView badge = badge(7);
        assertEquals("7", badge.getText().toString());
        server.setUnread(phone, 12);
        // A pause and resume makes the app ask for the count again.
        controller.pause().resume();
        TestServer.waitFor(() -> badge.getText().toString().equals("12"));
        server.setUnread(phone, 0);
        controller.pause().resume();
        // A count of zero hides the badge.
        TestServer.waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void countAbove99Shows99Plus() throws Exception {
        // 120 is over 99, so the badge shows "99+" instead of the number.
        assertEquals("99+", badge(120).getText().toString());
    }
}

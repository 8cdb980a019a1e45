/*
 * Robolectric tests of the home tab's server-driven content: the agent's profile, the banner, the
 * two menu pagers and the recommended-product list. Each test first logs in a fresh agent through
 * agent(), then opens MainActivity with openHome(). Server data arrives asynchronously, so each
 * check on it first waits with TestServer.waitFor. Taps are checked through assertOpens, which
 * reads the next activity the app started and expects the web view with a given URL.
 */
package com.dallelix.insurance.modules.appmain.home;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.modules.appmain.activity.adapter.ProductAdapter;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.widget.MenuView;
import com.dallelix.insurance.widget.TabViewPager;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J8 home configuration (profile, banner, menus) and J9 recommended products. */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigTest extends HomeTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the server's images
    public void homeConfigFillsProfileBannerAndMenus() throws Exception {
        // The job number is "J" plus a new phone number, so every test gets its own agent on the
        // shared stub server.
        agent("J" + TestServer.newPhone());
        String token = UserProfile.get().getToken();
        // Clearing the saved agent record means the wait below can only pass once the home tab has
        // fetched it again from the server.
        UserProfile.get().setJybUser(null);
        openHome();
        // the window manager's part, which Robolectric's window session leaves out: the window is
        // shown, so its views count as visible and Fresco loads their images
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        TabViewPager top = view(R.id.topMenu), main = view(R.id.tabViewPager);
        TestServer.waitFor(() -> main.getIconEntryList() != null && UserProfile.get().getJybUser() != null);
        // Refetching the agent record leaves the saved login token unchanged.
        assertEquals(token, UserProfile.get().getToken());

        // The cast relies on the Banner's first child being its ViewPager.
        ViewPager banner = (ViewPager) ((Banner) view(R.id.banner_new)).getChildAt(0);
        // The stub server serves two banners, so the adapter reports two pages.
        assertEquals(2, banner.getAdapter().getCount());
        // Waits until the pager is on position 1, the page whose image and link are checked next.
        TestServer.waitFor(() -> banner.getCurrentItem() == 1);
        SimpleDraweeView second = (SimpleDraweeView) banner.getChildAt(1); // pages are added in position order
        // The image is compared by building a new controller for the expected URL, because the
        // drawee's request can only be matched this way.
        assertTrue(second.getController().isSameImageRequest(
                Fresco.newDraweeControllerBuilder().setUri(server.url() + "static/banner2.png").build()));
        click(second);
        assertOpens(server.url() + "h5/#/activity?id=2");

        // The first menu item is the first child of the first page of the top pager.
        ViewPager topPager = top.findViewById(R.id.view_pager);
        TestServer.waitFor(() -> topPager.getChildCount() > 0);
        MenuView first = (MenuView) ((ViewGroup) topPager.getChildAt(0)).getChildAt(0);
        assertEquals("展业", ((TextView) first.findViewById(R.id.menu_text)).getText().toString());
        SimpleDraweeView icon = first.findViewById(R.id.menu_icon);
        // Both images have decoded only because of the native graphics mode and the window marked
        // visible above; without either, the wait never ends.
        TestServer.waitFor(() -> icon.getHierarchy().hasImage() && second.getHierarchy().hasImage());
        // The expected controller is built from an ImageRequest, unlike the banner's, which is
        // built from a plain URI.
        assertTrue(icon.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(server.url() + "static/menu1.png")).build()));
        ViewPager mainPager = main.findViewById(R.id.view_pager);
        // The main pager's first page holds four menu entries.
        assertEquals(4, ((ViewGroup) mainPager.getChildAt(0)).getChildCount());
        click(first);
        assertOpens(server.url() + "h5/#/exhibition");

        MenuEntry bundled = new MenuEntry(); // "native" by default: the icon is one of the app's drawables
        bundled.iconUrl = "btn_bg";
        // An entry whose icon is a drawable's name makes the icon load that resource's URI instead
        // of a server URL.
        first.setEntry(bundled);
        assertTrue(icon.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setUri(UriUtil.getUriForResourceId(R.drawable.btn_bg)).build()));
    }

    @Test
    public void productsFillTheListAndOpenTheirPages() throws Exception {
        agent("J" + TestServer.newPhone());
        openHome();
        RecyclerView list = view(R.id.productlist);
        // The stub server serves two products for a new agent.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        assertEquals("安心重疾险", ((TextView) list.getChildAt(0).findViewById(R.id.ins_name)).getText().toString());
        click(list.getChildAt(1));
        // The second row opens the detail page of product id 2.
        assertOpens(server.url() + "h5/#/productDetail?id=2");
        // a row tapped after the list is replaced, before the next layout, opens nothing
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        // The adapter's data shrinks to one item, but the second row stays attached until the next
        // layout.
        adapter.setData(adapter.getData().subList(0, 1));
        list.getChildAt(1).performClick();
        // The stale row's tap started no activity.
        assertNull(started());
        click(view(R.id.tv_moreProduct));
        // "More products" opens a page on the H5 host from AppBuildConfig, not on the stub server.
        assertOpens(AppBuildConfig.getHostUrlH5() + "brandList");
    }

    @Test
    public void emptyProductListShowsNoProducts() throws Exception {
        agent("J" + TestServer.newPhone());
        // The server answers this agent's product request with an empty JSON array.
        server.setProducts(phone, "[]");
        openHome();
        TabViewPager main = view(R.id.tabViewPager);
        // The menu entries arriving is the signal the home tab's loads have come back before the
        // list is checked.
        TestServer.waitFor(() -> main.getIconEntryList() != null);
        RecyclerView list = view(R.id.productlist);
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty product list shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

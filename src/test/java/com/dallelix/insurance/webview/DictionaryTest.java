/*
 * Robolectric tests that call the page object's dictionary methods and read the JavaScript
 * callback the bridge runs in reply. One test first runs the home sync through MainModel so the
 * idType and occupation files exist, then checks whole lists and single-item lookups. The other
 * runs with no sync and checks the bundled lists, the failed lookups and the silence on an unknown
 * type. The answer helper links each call to its reply by waiting for a script, parsing the named
 * callback's argument and emptying the script list.
 */
package com.dallelix.insurance.webview;

import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J41: dictionaries for the page, from the home sync's files or the bundled dict/ fallback. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest extends BridgeTestBase {

    private JsonObject answer(String fn) throws Exception {
        TestServer.waitFor(() -> !scripts().isEmpty());
        JsonObject result = json(lastJs(), fn);
        // The next answer waits for a non-empty list, so without this clear it would parse the
        // previous call's script.
        scripts().clear();
        return result;
    }

    @Test
    public void pageReadsTheDictionariesTheHomeSyncSaved() throws Exception {
        new MainModel().getDictList();
        // The sync's results are only waited on through the files' lengths, so the page opens only
        // after both lists are on disk.
        TestServer.waitFor(() -> app().getFileStreamPath("idType").length() > 0 && app().getFileStreamPath("occupation").length() > 0);
        open("http://h5.test/form");

        page.getDicDataByType("idType", "onIdTypes");
        JsonObject list = answer("onIdTypes");
        assertEquals("true", list.get("success").getAsString());
        assertEquals(5, list.getAsJsonArray("itemList").size());
        assertEquals("外国人永久居留身份证", list.getAsJsonArray("itemList").get(4).getAsJsonObject().get("label").getAsString());

        page.getDicDataByType("occupation", "onJobs");
        assertTrue(answer("onJobs").getAsJsonArray("itemList").size() > 0);

        page.getDicItemByValue("occupation", "0201001", "onJob");
        assertEquals("教师", answer("onJob").getAsJsonObject("item").get("label").getAsString());
        page.getDicItemByValue("idType", "2", "onIdType");
        assertEquals("护照", answer("onIdType").getAsJsonObject("item").get("label").getAsString());
    }

    @Test
    public void withoutSyncTheBundledListAnswersAndUnknownTypesFail() throws Exception {
        open("http://h5.test/form");
        page.getDicDataByType("idType", "onIdTypes");
        // The bundled idType list has four items, one fewer than the five the synced file gave.
        assertEquals(4, answer("onIdTypes").getAsJsonArray("itemList").size());

        page.getDicItemByValue("idType", "2", "onIdType");
        JsonObject item = answer("onIdType");
        assertEquals("false", item.get("success").getAsString());
        // A lookup of value 2 that succeeded after the sync fails here, with no item member at
        // all.
        assertTrue(item.get("item") == null);

        page.getDicItemByValue("carColour", "1", "onColour");
        assertEquals("false", answer("onColour").get("success").getAsString());
        // an unknown list has no bundled fallback: the page gets no answer, the app goes on
        page.getDicDataByType("carColour", "onColours");
        // The fixed sleep gives a late answer time to arrive before asserting that none came.
        Thread.sleep(500);
        assertTrue(scripts().isEmpty());
        // A known type answering afterwards shows the unknown one left the bridge working.
        page.getDicDataByType("sex", "onSexes");
        assertEquals(2, answer("onSexes").getAsJsonArray("itemList").size());
    }
}

/*
 * Opens the home tab for a new agent and polls the dictionary files the app keeps in its files
 * directory, one per data key, until their versions reach the expected numbers. version() reads
 * either file shape: dictionary[0].version for list dictionaries, or occupation.version for the
 * occupation file.
 */
package com.dallelix.insurance.modules.appmain.home;

import com.dallelix.insurance.TestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

/** J12: the home tab syncs the data dictionaries into the app's files. */
@RunWith(RobolectricTestRunner.class)
public class DictionarySyncTest extends HomeTest {

    /**
     * The file name is the data key itself.
     */
    private File file(String dataKey) {
        return new File(app.getFilesDir(), dataKey);
    }

    private JsonObject read(String dataKey) throws Exception {
        return JsonParser.parseString(Files.readString(file(dataKey).toPath(), UTF_8)).getAsJsonObject();
    }

    /** The version the app's file holds; 0 while there is none, or it is being written. */
    private int version(String dataKey) {
        // Any read or parse failure, including a half-written file, counts as 0, so waitFor keeps
        // polling instead of failing.
        try {
            JsonObject o = read(dataKey);
            return (o.has("dictionary") ? o.getAsJsonArray("dictionary").get(0) : o.get("occupation"))
                    .getAsJsonObject().get("version").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    private void write(String dataKey, String json) throws Exception {
        Files.writeString(file(dataKey).toPath(), json, UTF_8);
    }

    @Test
    public void missingDictionariesAreWritten() throws Exception {
        agent("J" + TestServer.newPhone());
        openHome();
        // sex must reach version 1, and idType and occupation version 2.
        TestServer.waitFor(() -> version("sex") == 1 && version("idType") == 2 && version("occupation") == 2);
        // The fourth occupation item must carry the label 教师.
        assertEquals("教师", read("occupation").getAsJsonObject("occupation").getAsJsonArray("occItemList")
                .get(3).getAsJsonObject().get("label").getAsString());
    }

    /** An occupation cache holds no dictionary list: the sync must still see its version. */
    @Test
    public void staleDictionariesAreReplacedAndCurrentOnesLeftAlone() throws Exception {
        String current = "{\"dictionary\":[{\"version\":1,\"dictItemList\":[{\"value\":\"9\",\"label\":\"旧\"}]}]}";
        // This sex file is already at version 1, the version the first test expects, so the sync
        // should leave it alone.
        write("sex", current);
        // idType and occupation start at version 1, below the 2 they must reach, so both must be
        // replaced.
        write("idType", "{\"dictionary\":[{\"version\":1,\"dictItemList\":[]}]}");
        write("occupation", "{\"occupation\":{\"version\":1,\"occItemList\":[]}}");
        agent("J" + TestServer.newPhone());
        openHome();
        TestServer.waitFor(() -> version("idType") == 2 && version("occupation") == 2);
        // The sex file is compared as raw text, so it must still hold exactly what was written
        // above.
        assertEquals(current, Files.readString(file("sex").toPath(), UTF_8));
    }
}

/*
 * Robolectric tests of several small helpers: a fragment factory and an activity that shows its
 * root fragment, a line-break replacer, a main method's printed text, and clearing an image picker
 * cache directory. Each test builds its own inputs, and only the picker test touches the app's
 * cache directory.
 */
package com.dallelix.insurance.parts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dallelix.insurance.R;
import com.dallelix.insurance.encryption.SMMain;
import com.dallelix.insurance.imagepicker.cache.Cache;
import com.minofen.appbasemodule.ui.AbstractFragmentFactory;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.ui.ModuleActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The fragment factory with the root-fragment mode, Test.replace, SMMain and the image picker's Cache. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    /** A caller's factory: its ids and fragment classes. */
    public static class Factory extends AbstractFragmentFactory {
        public Factory() {
            fragmentMap.put("home", FragmentBase.class);
            // A class that is not a fragment, registered so the test can check that the factory
            // returns null for it.
            fragmentMap.put("text", String.class);
        }
    }

    /** A caller's activity in root-fragment mode. */
    public static class RootActivity extends ModuleActivityBase {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Factory, root id and root mode are all set before super.onCreate, and the assertions
            // below expect the root fragment in place once setup() returns.
            initActivity(new Factory(), "home", true);
            supportRootFragment(true);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void factoryCreatesFragmentsAndSetsTheRootOneIntoTheActivity() {
        Factory factory = new Factory();
        // A layout passed in is kept by the fragment, and without one the layout is -1.
        assertEquals(R.layout.input_row, factory.createFragment("home", R.layout.input_row).getLayout());
        assertEquals(-1, factory.createFragment("home").getLayout());
        // An unknown id and an id mapped to a non-fragment class both give null rather than an
        // exception.
        assertNull(factory.createFragment("none"));
        assertNull(factory.createFragment("text"));

        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        FragmentBase root = activity.getRootFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The root fragment is added to the base container under its own tag, with one back-stack
        // entry named after that tag.
        assertTrue(root.isAdded());
        assertEquals(com.minofen.appbasemodule.R.id.activity_base, root.getId());
        assertSame(root, fm.findFragmentByTag(root.getTag()));
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals(root.getTag(), fm.getBackStackEntryAt(0).getName());
        // a fragment built later leaves the root's tag as it was
        factory.createFragment("home");
        assertSame(root, fm.findFragmentByTag(root.getFragmentTag()));
        assertNotNull(activity.findViewById(R.id.za_title_txt));
    }

    @Test
    public void replaceDropsOnlyCrLfPairs() {
        // Only "\r\n" pairs are removed: "a\r\nb\nc\r\r\n" loses its first and last pairs and
        // gives "ab\nc\r". The lone "\n" stays, and so does the "\r" before the final pair.
        assertEquals("ab\nc\r", com.dallelix.insurance.modules.appmain.Test.replace("a\r\nb\nc\r\r\n"));
    }

    @Test
    public void smMainPrintsItsMessage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout, and the finally block restores it even if main throws, so later output
        // is not lost.
        System.setOut(new PrintStream(printed, true));
        try {
            SMMain.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main printed exactly one line with this text.
        assertEquals("the encrypt jar" + System.lineSeparator(), printed.toString());
    }

    @Test
    public void pickerCacheClearDeletesItsWholeDirectory() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picker");
        // mkdirs returns false when the folder already exists, so the assertion also requires a
        // fresh picker directory.
        assertTrue(new File(dir, "thumbs").mkdirs());
        new FileOutputStream(new File(dir, "thumbs/a.jpg")).close();
        new FileOutputStream(new File(dir, "b.jpg")).close();
        // Only the four abstract lookups are supplied here. clear is not overridden, so the test
        // runs Cache's own clear.
        Cache cache = new Cache() {
            @Override public File getDirectory() { return dir; }
            @Override public boolean deleteCacheItem(String file) { return new File(dir, file).delete(); }
            @Override public boolean exist(String key) { return new File(dir, key).exists(); }
            @Override public String getAbsolutePath(String key) { return new File(dir, key).getAbsolutePath(); }
        };
        assertTrue(cache.exist("b.jpg"));
        cache.clear();
        // The directory itself is gone, together with the nested thumbs folder and both files.
        assertFalse(dir.exists());
    }
}

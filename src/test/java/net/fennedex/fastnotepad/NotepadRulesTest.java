/*
 * Checks two MainActivity rules under Robolectric: a note whose preview holds semicolons still
 * gets an index entry with the whole preview as its last field, and getOrSetInt either keeps or
 * replaces a stored int.
 */
package net.fennedex.fastnotepad;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotepadRulesTest {
    @Test
    public void indexKeepsPreviewWithSemicolonsWhole() {
        String id = TestSupport.writeNote("", "a;b;c\nline");
        MainActivity main = TestSupport.startMain();
        assertEquals(Arrays.asList("a;b;c\nline"), TestSupport.rows(main));
        String[] entry = NotepadActivity.findIndexEntry(id, main);
        assertEquals(10, entry.length);
        assertEquals("a;b;c\nline", entry[9]);
    }

    @Test
    public void getOrSetIntKeepsOrWrites() {
        MainActivity main = TestSupport.startMain();
        SharedPreferences settings = main.getAppSettings();
        assertEquals(3, main.getOrSetInt("k", 3, true));
        assertEquals(3, main.getOrSetInt("k", 7, true));
        assertEquals(3, settings.getInt("k", 0));
        // With false, the given 7 replaces the stored 3. With true, the earlier value won, and 7
        // was neither written nor returned.
        assertEquals(7, main.getOrSetInt("k", 7, false));
        assertEquals(7, settings.getInt("k", 0));
    }
}

/*
 * Tests MyProvider through the application's ContentResolver: inserts into the words and newwords
 * tables, queries words, deletes, and checks how URIs the provider does not match are handled.
 * test.db3 is deleted before each test, so ids restart at 1. The shadow resolver's list of
 * notified URIs shows which change notifications were sent.
 */
package com.sydebex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.NotifiedUri;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {
    private static final Uri WORDS = Uri.parse("content://" + MyProvider.AUTHORITY + "/words");
    private ContentResolver resolver;

    /** The app's folder that the provider's fixed path names, made as a device's installer would. */
    @Before
    public void freshDatabase() {
        File folder = new File("/data/data/com.example.c1");
        folder.mkdirs();
        // Removing the old database file makes every test start from empty tables.
        new File(folder, "test.db3").delete();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds a row with the provider's "word" and "detall" columns; Example reuses it.
     */
    public static ContentValues word(String word, String detall) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("detall", detall);
        return values;
    }

    private Uri lastNotified() {
        List<NotifiedUri> notified = shadowOf(resolver).getNotifiedUris();
        // This is the most recent notification; it throws if none was sent.
        return notified.get(notified.size() - 1).uri;
    }

    @Test
    public void insertsIntoBothTablesAndQueriesWords() {
        Uri row = resolver.insert(WORDS, word("apple", "苹果"));
        // The first row in a fresh table gets id 1, which is appended to the table URI.
        assertEquals(WORDS + "/1", row.toString());
        // The inserted row's URI is what gets notified.
        assertEquals(row, lastNotified());
        Uri newWords = Uri.parse("content://" + MyProvider.AUTHORITY + "/newwords");
        // newwords counts its own ids, so its first row is also 1.
        assertEquals(newWords + "/1", resolver.insert(newWords, word("pear", "梨")).toString());
        try (Cursor cursor = resolver.query(WORDS, new String[]{"word", "detall"}, null, null, null)) {
            // pear went into newwords, so the words query sees only apple.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("apple 苹果", cursor.getString(0) + " " + cursor.getString(1));
        }
    }

    @Test
    public void deletesWordsAndIgnoresUnmatchedUris() {
        resolver.insert(WORDS, word("apple", "苹果"));
        resolver.insert(WORDS, word("pear", "梨"));
        assertEquals(1, resolver.delete(WORDS, "word=?", new String[]{"apple"}));
        // A delete notifies the table URI, not a row URI.
        assertEquals(WORDS, lastNotified());
        Uri other = Uri.parse("content://" + MyProvider.AUTHORITY + "/other");
        // An unmatched path gives null from insert and query, and 0 from delete.
        assertNull(resolver.insert(other, word("plum", "李子")));
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals(0, resolver.delete(other, null, null));
        // apple is already gone, so nothing matches and 0 is returned.
        assertEquals(0, resolver.delete(WORDS, "word=?", new String[]{"apple"}));
    }
}

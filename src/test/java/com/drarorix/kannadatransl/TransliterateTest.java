/*
 * Checks transliteration while typing against the loopback Input Tools server: a word ended by a
 * space is replaced by its first candidate, its suggestions are stored for later lookups,
 * backspace brings the Latin word back with a pick list, and failures leave the word as typed with
 * a toast.
 */
package com.drarorix.kannadatransl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TransliterateTest extends AppTest {

    @Test
    public void wordComesFromServiceThenFromHistoryAndServiceErrorShowsToast() throws Exception {
        Launcher.type(activity, "namaskara ");
        assertEquals("ನಮಸ್ಕರ ", text());
        // Stored suggestions are the server's candidates followed by the Latin word, as
        // ResponseParser builds them.
        assertEquals("[\"ನಮಸ್ಕರ\",\"ಣಮಸ್ಕರ\",\"ನಾಮಸ್ಕರ\",\"namaskara\"]",
                DbHelper.loadSuggestions("namaskara", activity).toString());

        // With the server stopped, a word seen before is still replaced from stored suggestions,
        // while a new word stays Latin and the connection error shows in a toast.
        server.stop(0);
        Launcher.type(activity, "namaskara ");
        assertEquals("ನಮಸ್ಕರ ನಮಸ್ಕರ ", text());

        Launcher.type(activity, "rama ");
        assertEquals("ನಮಸ್ಕರ ನಮಸ್ಕರ rama ", text());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    @Test
    public void wordWithNoHistoryAndNoConnectionAsksForConnection() throws Exception {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Launcher.type(activity, "rama ");
        assertEquals("rama ", text());
        assertEquals("Please enable internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backspaceRestoresWordAndPickReplacesIt() throws Exception {
        Launcher.type(activity, "namaskara ");
        Launcher.del(activity);
        assertEquals("namaskara", text());
        ListView suggestions = (ListView) Launcher.popup().getContentView().findViewById(R.id.list);
        // Three candidates plus the Latin word; picking position 2 puts the third candidate in
        // place, followed by a space.
        assertEquals(4, suggestions.getAdapter().getCount());

        shadowOf(suggestions).performItemClick(2);
        Launcher.settle(activity);
        assertEquals("ನಾಮಸ್ಕರ ", text());
    }

    @Test
    public void answerReplacesOnlyTheWordItWasAskedFor() throws Exception {
        EditText input = (EditText) activity.findViewById(R.id.etUserText);
        // Keys go in without settling, so the answer for 'ma' can arrive after 'rama' is typed; it
        // must replace only 'ma'.
        for (char key : "ma rama".toCharArray()) {
            input.getText().insert(input.getSelectionStart(), String.valueOf(key));
        }
        Launcher.settle(activity);
        assertEquals("ಮ rama", text());
    }
}

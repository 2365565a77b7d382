/*
 * Checks the menu, drawer and saved-texts screens through Launcher's user steps on the fresh
 * activity AppTest gives: screen() finds the current fragment by its tag, answer() presses a
 * dialog button and settles, and each test asserts on toasts, clipboard, started intents, list
 * counts and the rows SavedItem.loadAll reads back from TR_List.
 */
package com.drarorix.kannadatransl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.model.SavedItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MenuAndSavedTextsTest extends AppTest {

    /**
     * Both the transliteration and the saved-texts screens sit under the tag HELLO, so the type of
     * the result tells which one is shown.
     */
    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentByTag("HELLO");
    }

    private String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private ListView savedRows() {
        return (ListView) activity.findViewById(R.id.itemlist);
    }

    private void answer(int button) throws Exception {
        Launcher.dialog().getButton(button).performClick();
        Launcher.settle(activity);
    }

    @Test
    public void startShowsTransliterationScreenUnlessUserIsRavi() throws Exception {
        assertTrue(screen() instanceof TransliterateFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.adViews).getVisibility());
        // Recreating the activity, as on rotation, must not stack a second screen on the restored
        // one: the container keeps one child.
        MainActivity rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.container)).getChildCount());

        // With a Username stored in the MainActivity preferences, a newly set up activity shows no
        // screen under the tag.
        activity.getSharedPreferences("MainActivity", 0).edit().putString("Username", "Ravi").commit();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(screen());
    }

    @Test
    public void drawerItemsSwapScreenAndCloseDrawer() throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is opened first so the test can check that choosing an item closes it.
        drawer.openDrawer(Gravity.START);
        Launcher.nav(activity, R.id.nav_open);
        assertTrue(screen() instanceof SavedListFragment);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Launcher.nav(activity, R.id.nav_transliteration);
        assertTrue(screen() instanceof TransliterateFragment);
    }

    @Test
    public void clearAsksThenEmptiesTextAndHistory() throws Exception {
        Launcher.type(activity, "rama ");
        // Clear only asks; the text and the fragment's transliterations stay until Yes is pressed.
        Launcher.menu(activity, R.id.action_clear);
        assertEquals("Are you sure want to clear?", shadowOf(Launcher.dialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text());
        assertTrue(((TransliterateFragment) screen()).transliterations.isEmpty());
    }

    @Test
    public void saveStoresTextUnderShortName() throws Exception {
        Launcher.type(activity, "transliterated");
        Launcher.menu(activity, R.id.action_save);
        assertEquals("Text saved", ShadowToast.getTextOfLatestToast());
        SavedItem saved = SavedItem.loadAll(activity).get(0);
        // Names longer than eight characters keep their first seven plus three dots:
        // 'transliterated' becomes 'transli...'.
        assertEquals("transli...", saved.getName());
        assertEquals("transliterated", saved.getValue());
    }

    @Test
    public void copyPutsTextOnClipboard() throws Exception {
        Launcher.type(activity, "hello");
        Launcher.menu(activity, R.id.action_copy);
        assertEquals("hello", clipboard());
    }

    @Test
    public void shareStartsChooserWithText() throws Exception {
        Launcher.type(activity, "hello");
        Launcher.menu(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the share intent as its EXTRA_INTENT, and the wrapped intent carries
        // the typed text as EXTRA_TEXT.
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actionOnEmptyInputAsksForText() throws Exception {
        // With nothing typed, save only shows a toast and writes no row.
        Launcher.menu(activity, R.id.action_save);
        assertEquals("Write something", ShadowToast.getTextOfLatestToast());
        assertTrue(SavedItem.loadAll(activity).isEmpty());
    }

    @Test
    public void savedTextsListOpensAndCopiesWholeText() throws Exception {
        Launcher.nav(activity, R.id.nav_open);
        // With no saved rows the list screen shows a toast instead of rows.
        assertEquals("No item to display", ShadowToast.getTextOfLatestToast());

        Launcher.nav(activity, R.id.nav_transliteration);
        // With no active network no lookup answers, and the copy below checks that the stored text
        // is the typed one...two unchanged.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Launcher.type(activity, "one...two");
        Launcher.menu(activity, R.id.action_save);
        Launcher.nav(activity, R.id.nav_open);
        // On the saved-texts screen the save action is hidden.
        assertFalse(Launcher.menuItem(activity, R.id.action_save).isVisible());
        assertEquals(1, savedRows().getAdapter().getCount());

        Launcher.clickRow(activity, 1, 0);
        // The popup shows the text with '...' turned into a line break, while copy puts the stored
        // text on the clipboard as it was saved.
        assertEquals("one\ntwo", ((TextView) Launcher.popup().getContentView().findViewById(R.id.lyrics)).getText().toString());
        Launcher.popup().getContentView().findViewById(R.id.copytext).performClick();
        assertEquals("one...two", clipboard());
        Launcher.popup().getContentView().findViewById(R.id.end_data_send_button).performClick();
        // The close button dismisses the popup, so Launcher.popup() answers null.
        assertNull(Launcher.popup());
    }

    @Test
    public void removeDeletesRowOnYesOnly() throws Exception {
        Launcher.type(activity, "first");
        Launcher.menu(activity, R.id.action_save);
        Launcher.type(activity, "second");
        Launcher.menu(activity, R.id.action_save);
        Launcher.nav(activity, R.id.nav_open);

        // The second save holds 'firstsecond', since typing appends to the text, and its name
        // shortens to 'firstse...', which the removal toast repeats.
        Launcher.clickRow(activity, 2, R.id.removeicon);
        assertEquals("Are you sure want to delete?", shadowOf(Launcher.dialog()).getMessage());
        // No keeps the row, so the list still has both.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, savedRows().getAdapter().getCount());

        Launcher.clickRow(activity, 2, R.id.removeicon);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("firstse... removed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedRows().getAdapter().getCount());
        // Yes deletes only that row from TR_List; the first save remains.
        assertEquals("first", SavedItem.loadAll(activity).get(0).getValue());
    }
}

/*
 * Drives MainActivity under Robolectric as a user would, for the interactive run and the tests
 * alike: startService routes HTTP to the loopback Input Tools server, the helpers type, delete,
 * choose menu and drawer items and click rows, each followed by settle, and print dumps text,
 * saved rows, popup, dialog, toast, clipboard and started intent. run reads one command per line
 * from standard input and prints the screen after each.
 */
package com.drarorix.kannadatransl;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.model.SavedItem;
import com.sun.net.httpserver.HttpServer;

import inputtools.InputToolsServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: MainActivity in its host, Robolectric, with the Input Tools stand-in on
 * loopback. Reads the user's keys and taps from standard input, a command a line, and prints the
 * screen after each. The tests drive the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the Input Tools stand-in on a loopback port and points HTTP at it. */
    static HttpServer startService() throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back below.
        HttpServer server = InputToolsServer.start(0);
        // Java's http.proxyHost and http.proxyPort properties send plain http connections through
        // this host and port, so requests reach the loopback server.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper until the loading item is hidden again, that is, no request is under way. */
    static void settle(MainActivity activity) throws InterruptedException {
        // Gives up after ten seconds so a request that never ends cannot hang a run; the loop then
        // returns with the loading item still shown.
        long end = System.currentTimeMillis() + 10000;
        // Runs 100 ms of posted work first, so a request just started has had its chance to show
        // the loading item before the loop checks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        while (menuItem(activity, R.id.loading).isVisible() && System.currentTimeMillis() < end) {
            // Sleeps 20 ms of real time, then runs what was posted to the main looper meanwhile,
            // and checks again.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    static MenuItem menuItem(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Types text key by key at the cursor. */
    static void type(MainActivity activity, String text) throws InterruptedException {
        EditText input = (EditText) activity.findViewById(R.id.etUserText);
        for (char key : text.toCharArray()) {
            // One character per insert at the selection start, each followed by a settle, so every
            // key is its own edit as from a keyboard.
            input.getText().insert(input.getSelectionStart(), String.valueOf(key));
            settle(activity);
        }
    }

    static void del(MainActivity activity) throws InterruptedException {
        EditText input = (EditText) activity.findViewById(R.id.etUserText);
        int cursor = input.getSelectionStart();
        // Deletes the character before the cursor, like backspace; with the cursor at 0 the range
        // starts at -1 and the delete throws, which run reports.
        input.getText().delete(cursor - 1, cursor);
        settle(activity);
    }

    static void menu(MainActivity activity, int id) throws InterruptedException {
        MenuItem item = menuItem(activity, id);
        // Hidden items are skipped, as a user could not tap them; the screen still settles.
        if (item.isVisible()) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        settle(activity);
    }

    static void nav(MainActivity activity, int id) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle(activity);
    }

    /** Clicks a view of saved row n (from 1): the row itself, or its remove icon. */
    static void clickRow(MainActivity activity, int n, int viewId) throws InterruptedException {
        // getChildAt counts only views the list has laid out, so n must be a visible row; past
        // them it gives null and the click throws.
        View row = ((ListView) activity.findViewById(R.id.itemlist)).getChildAt(n - 1);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        settle(activity);
    }

    static PopupWindow popup() {
        // Only a popup still showing counts; otherwise callers such as copy and close fail on
        // null, which run catches.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void print(MainActivity activity) {
        EditText input = (EditText) activity.findViewById(R.id.etUserText);
        if (input != null) {
            System.out.println("text: " + input.getText());
        }
        ListView saved = (ListView) activity.findViewById(R.id.itemlist);
        // The saved-rows list exists only on the saved-texts screen; the null check in the
        // condition skips it elsewhere.
        for (int i = 0; saved != null && i < saved.getAdapter().getCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + ((SavedItem) saved.getAdapter().getItem(i)).getName());
        }
        PopupWindow popup = popup();
        if (popup != null) {
            View content = popup.getContentView();
            TextView lyrics = (TextView) content.findViewById(R.id.lyrics);
            if (lyrics != null) {
                System.out.println("popup: " + lyrics.getText());
            }
            ListView list = (ListView) content.findViewById(R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                System.out.println("pick " + (i + 1) + ": " + list.getAdapter().getItem(i));
            }
        }
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        }
        // Taking the next started intent removes it, so each intent is printed once, after the
        // command that started it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startService();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle(activity);
        print(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops at end of input or a line reading quit; each line splits at its first space into a
        // verb and an argument, so 'type a b' types 'a b'.
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
            String[] command = line.split(" ", 2);
            String argument = command.length > 1 ? command[1] : "";
            try {
            switch (command[0]) {
                case "type": type(activity, argument); break;
                case "del": del(activity); break;
                // Items are found by resource name: 'menu save' looks up R.id.action_save, 'nav
                // open' R.id.nav_open; an unknown name gives id 0, which matches no item.
                case "menu": menu(activity, activity.getResources().getIdentifier("action_" + argument, "id", activity.getPackageName())); break;
                case "nav": nav(activity, activity.getResources().getIdentifier("nav_" + argument, "id", activity.getPackageName())); break;
                // pick, tap and remove count from 1, so pick n clicks list position n - 1 of the
                // showing popup.
                case "pick": shadowOf((ListView) popup().getContentView().findViewById(R.id.list)).performItemClick(Integer.parseInt(argument) - 1); break;
                case "tap": clickRow(activity, Integer.parseInt(argument), 0); break;
                case "remove": clickRow(activity, Integer.parseInt(argument), R.id.removeicon); break;
                case "yes": dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
                case "no": dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
                case "copy": popup().getContentView().findViewById(R.id.copytext).performClick(); break;
                case "close": popup().getContentView().findViewById(R.id.end_data_send_button).performClick(); break;
                default: System.out.println("unknown command: " + line);
            }
            } catch (RuntimeException e) {
                // A command whose view, popup or dialog is not showing ends in a runtime
                // exception; it is reported and the session goes on.
                System.out.println("not on the screen now: " + line + " (" + e + ")");
            }
            // pick, yes, no, copy and close do not settle themselves, so every command settles
            // here once more.
            settle(activity);
            System.out.println("> " + line);
            print(activity);
        }
        server.stop(0);
    }
}

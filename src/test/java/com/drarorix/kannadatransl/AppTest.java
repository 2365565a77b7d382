package com.drarorix.kannadatransl;

import android.widget.EditText;

import com.database.DatabaseController;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each test as the launcher starts the app: the Input Tools stand-in on loopback and
 * MainActivity, with a database of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    HttpServer server;
    MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // The one DatabaseController outlives a test's application: start each test without it.
        Field instance = DatabaseController.class.getDeclaredField("instance");
        // The field is private, so it has to be made accessible before it is cleared.
        instance.setAccessible(true);
        instance.set(null, null);
        // Started before the activity, so the proxy properties are set before the app makes any
        // request.
        server = Launcher.startService();
        activity = Robolectric.setupActivity(MainActivity.class);
        // The test then begins with no request under way.
        Launcher.settle(activity);
    }

    @After
    public void stopService() {
        // Stops at once and frees the port; each test starts a server of its own.
        server.stop(0);
    }

    String text() {
        return ((EditText) activity.findViewById(R.id.etUserText)).getText().toString();
    }
}

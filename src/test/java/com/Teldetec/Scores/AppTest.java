/*
 * Base for the Robolectric test classes. Before each test it points the SOAP transport at a shared
 * stub web service and routes AsyncTask work to a paused executor, so background work runs only
 * when a test drains it. The helpers open activities and drain both the executor and the main
 * looper. They also store a login, cut the network, and read popups, snackbars and views.
 * Subclasses open pages through open or follow, which settle first, so the screen is final when
 * they read it.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.Teldetec.Scores.objs.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import stubserver.StubServer;

/** Runs the app's activities under Robolectric against the stub web service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server is built on the first setup and shared by every later test in the
     * process.
     */
    static StubServer server;
    PausedExecutorService background;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new StubServer(Paths.get("stubs"), 0);
        }
        // Set again before every test, so the transport always targets the shared server's
        // address.
        System.setProperty(HttpTransportSE.URL_SETTING, server.url());
        // A fresh paused executor for each test, so no queued task carries over from an earlier
        // test. Tasks wait here until runAll.
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a login as User.login does. */
    void storeLogin(int codply, int codlog, String name) {
        User u = new User();
        u.codply = codply;
        u.codlog = codlog;
        u.name = name;
        u.photo = "";
        u.Save_Login(context());
    }

    void offline() {
        // With no active network, getActiveNetworkInfo returns null and Internet.isOnline reports
        // false.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the background tasks and what they post, until nothing is left. */
    void settle() {
        // Each pass idles the main looper, which can queue more background tasks, and then runs
        // them. The loop stops when a pass runs none. The last idle delivers what the final tasks
        // posted. For example, a result handler that starts the next page load needs two passes.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() drives the activity through create, start and resume. Settling afterwards lets
        // loads started in those callbacks finish before the test reads the screen.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        settle();
        return ctl.get();
    }

    <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(context(), c));
    }

    /** Opens the activity that a has started, as Android would. */
    <T extends Activity> T follow(Activity a, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once. The assertion fails if a different page was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return open(c, next);
    }

    static String popupText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null means no popup is up. An empty string means a dialog is up without the standard
        // message view.
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static String snackbarText(Activity a) {
        // The snackbar's text view is searched for in the whole window, and null means no snackbar
        // is shown.
        TextView t = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

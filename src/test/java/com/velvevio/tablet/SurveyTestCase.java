/*
 * Base class for Robolectric tests that drive the app's screens against a local HTTP server, which
 * WebServiceStub starts anew for each test. Before each test it nulls the static AppState,
 * Families, Family and Member objects by reflection, makes AsyncTasks run on the calling thread,
 * and points the web_url system property at the server's free port. After each test it stops the
 * server and clears the property. The helpers start activities, click, type and read views, and
 * the helpers that can queue work (start, next, click, logIn) end with idle(), so that main-looper
 * results arrive before the test checks the screen.
 */
package com.velvevio.tablet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvevio.tablet.controllers.LoginActivity;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.Member;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebServiceStub;

/** Starts the web-service stand-in for each test and clears the app's shared objects. */
@RunWith(RobolectricTestRunner.class)
public abstract class SurveyTestCase {
    /**
     * The server accepts a login only if users.json in its data folder maps this id to exactly
     * this password.
     */
    protected static final String USER = "CSC00000001";
    protected static final String PASSWORD = "survey123";

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();
    protected HttpServer mServer;
    protected File mSyncDir;

    @Before
    public void startApp() throws Exception {
        // These statics otherwise keep the objects from an earlier test, so every test starts
        // without app state.
        ReflectionHelpers.setStaticField(AppState.class, "sAppState", null);
        ReflectionHelpers.setStaticField(Families.class, "sFamilies", null);
        ReflectionHelpers.setStaticField(Family.class, "sFamily", null);
        ReflectionHelpers.setStaticField(Member.class, "sMember", null);
        // The request runs at once; its answer comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The rule gives each test a new folder and deletes it afterwards, so families synced in
        // one test never show up in another.
        mSyncDir = mTemp.newFolder("synced");
        // Port 0 lets the system choose a free port. The relative "stubs" folder is resolved
        // against the working directory of the test run.
        mServer = WebServiceStub.start(0, new File("stubs"), mSyncDir);
        // The port is known only once the server is bound, so the URL is built from its actual
        // address.
        System.setProperty("web_url", "http://127.0.0.1:" + mServer.getAddress().getPort() + WebServiceStub.PATH);
    }

    @After
    public void stopService() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        mServer.stop(0);
        System.clearProperty("web_url");
    }

    protected static void idle() {
        // Runs main-looper tasks that are due within the next 500 ms of the fake clock. Anything
        // posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() moves the activity through create, start, resume and visible before the looper
        // is idled.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked for last, checking that it is of that class. */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        // If the activity started nothing, this intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView)root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView)root.findViewById(id)).getText().toString();
    }

    protected static String headName(Activity home, int position) {
        ListView list = (ListView)home.findViewById(android.R.id.list);
        // getChildAt counts the rows that are laid out, so position is relative to the first
        // visible row, not to the adapter.
        return text(list.getChildAt(position), R.id.head_name);
    }

    protected static View view(FragmentActivity activity) {
        // The screens put their content in this container, so ids are looked up inside the current
        // fragment's views.
        return activity.findViewById(R.id.fragmentContainer);
    }

    /** Logs in from LoginActivity with the user id and password; returns the login screen. */
    protected static LoginActivity logIn(String user, String password) {
        // With a null intent, Robolectric builds a default intent for the activity class.
        LoginActivity login = start(LoginActivity.class, null);
        type(view(login), R.id.text_username, user);
        type(view(login), R.id.text_password, password);
        click(view(login), R.id.button_login);
        return login;
    }

    protected static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the private preferences file named after the application's package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    protected static void setNetwork(boolean available) {
        ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, while a connected Wi-Fi network reads as online.
        shadowOf(cm).setActiveNetworkInfo(available ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> fragmentClass) {
        // Checks each top-level fragment and then its direct children, returning the first
        // instance of the class. Fragments nested deeper are not searched, and null is returned
        // when nothing matches.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(f)) {
                return fragmentClass.cast(f);
            }
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (fragmentClass.isInstance(child)) {
                        return fragmentClass.cast(child);
                    }
                }
            }
        }
        return null;
    }
}

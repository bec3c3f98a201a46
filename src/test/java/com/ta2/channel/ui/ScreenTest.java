/*
 * Base for tests that act on the app's screens like a user, on top of GameTest's startup. Helpers
 * find views by resource name on whichever activity Device reports as current, type into them and
 * click them. They read the latest toast, resolve string resources by name and count or make
 * requests against the account API on the stub servers. A lifecycle callback registered before
 * each test collects the simple class names of created activities in order.
 */
package com.ta2.channel.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ta2.sdk.GameTest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubs.host.Device;
import stubs.server.StubServers;

/** The app started, a user's hands on its screens, and what the account API was sent. */
public abstract class ScreenTest extends GameTest {
    /**
     * Base of every account-API URL; sent and post append an endpoint name to it.
     */
    static final String API = "http://localhost:8088/api/channel_sdk/v1/";
    private static final Random RANDOM = new Random();
    /** Class names of the activities created since the test began, oldest first. */
    final List<String> opened = new ArrayList<>();

    @Before
    public void watchScreens() {
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // JUnit runs GameTest.startApp before this method, so activities created while
                    // the app launched are not recorded.
                    public void onActivityCreated(Activity a, Bundle b) { opened.add(a.getClass().getSimpleName()); }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityResumed(Activity a) { }
                    public void onActivityPaused(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                    public void onActivityDestroyed(Activity a) { }
                });
    }

    /** The prefix and random digits, so that no other test's account or phone is hit. */
    static String unique(String prefix, int digits) {
        // Each call appends digits random digits 0 to 9, e.g. unique("ab", 3) might give "ab407";
        // with zero digits it returns the prefix alone.
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < digits; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static Activity top() {
        return Device.current();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(String name) {
        Activity a = top();
        // Looks up the id by name in the activity's own package at runtime, so a misspelt name
        // finds no view and the test fails at the cast or the click.
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    static String text(String name) {
        return ((android.widget.TextView) view(name)).getText().toString();
    }

    static void click(String name) {
        // performClick returns false when the view has no click listener, which fails here instead
        // of passing silently.
        assertTrue(name + " clicked", view(name).performClick());
        // Lets the device process what the click scheduled before the caller looks at the result.
        Device.run(100);
    }

    static void awaitTop(Class<? extends Activity> c) {
        // Polls, with a limit of 10000 passed to Device.await, because screens open
        // asynchronously; the message names the activity that was on top instead.
        assertTrue(c.getSimpleName() + " on top, not " + top(), Device.await(() -> c.isInstance(top()), 10000));
    }

    static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // getString throws Resources.NotFoundException when the name resolves to no string.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    static String tip() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    static int sent(String api) {
        // Counts every request the stub server recorded for the endpoint; tests compare counts
        // taken before and after an action.
        return StubServers.received(API + api).size();
    }

    /** What an earlier session left on the account API: a request made outside the app. */
    static String post(String api, String form) {
        try {
            // setDoOutput makes HttpURLConnection send a POST with the form as its body.
            HttpURLConnection c = (HttpURLConnection) new URL(API + api).openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                // The app id is put in front of every form, so callers pass only the endpoint's
                // own fields.
                os.write(("app_id=10086&" + form).getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an error status, which surfaces as the AssertionError
            // below.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Failing the test here keeps checked IOExceptions out of every caller.
            throw new AssertionError(e);
        }
    }

    static void account(String account, String password) {
        // Registers the account directly on the API, so a test can start with an account the app
        // itself never created.
        post("register", "account=" + account + "&password=" + password + "&password_confirmation=" + password);
    }
}

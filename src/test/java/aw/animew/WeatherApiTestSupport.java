/*
 * Shared helpers for the activity and widget tests: starting the local weather API server, saving
 * a city, polling for background work, and reading texts out of view trees. Every activity wait
 * rests on one signal: a pager adapter that differs by identity from the one captured before the
 * action.
 */
package aw.animew;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weatherapi.WeatherApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the weather API stand-in once, points the JVM's HTTP proxy at it, and runs the main
 * looper until the app's background work shows.
 */
final class WeatherApiTestSupport {
    /**
     * Static, so the first startServer call starts the server and later calls reuse it while the
     * field stays set.
     */
    private static WeatherApiServer server;

    static void startServer() throws Exception {
        if (server == null) {
            // Port 0 leaves the choice of port to the server, and getPort reads back the port in
            // use.
            server = WeatherApiServer.start(0);
            // The http.proxy system properties route the JVM's plain http requests to the local
            // server.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        }
    }

    static void saveCity(String city) {
        // Mode 0 is MODE_PRIVATE. The gps flag is reset to false, so a flag that one test sets
        // does not carry into the next save.
        RuntimeEnvironment.getApplication().getSharedPreferences("setCity", 0).edit()
                .putString("setCity", city).putBoolean("gps", false).commit();
    }

    static void runUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait, so a condition that is already true returns
        // at once. After 1000 tries, about 10 seconds of sleeps, the loop returns without failing,
        // and the caller's assertions must catch the timeout.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs whatever the background thread has posted to the main
            // thread in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts MainActivity with the intent (null for none) and waits until its load has put a new
     * adapter on the pager.
     */
    static ActivityController<MainActivity> startMainActivity(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        // Captured before start and resume, so the adapter the load installs afterwards differs
        // from it.
        Object firstAdapter = ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter();
        controller.start().postCreate(null).resume().visible();
        awaitNewPages(controller.get(), firstAdapter);
        return controller;
    }

    static void awaitNewPages(Activity activity, final Object oldAdapter) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares by identity: a reload counts only when a different adapter object is
                // installed.
                return pager.getAdapter() != oldAdapter;
            }
        });
    }

    /**
     * Shows the page and returns its view.
     */
    static View page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Idling lets the pager attach the page's fragment before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> form, so
        // page 2 is found under the pager id and 2.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Walks depth-first in child order, so the list follows layout order; TextView subclasses
        // such as Button count too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

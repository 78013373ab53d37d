package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Stand-in for AppCompat's AppCompatDelegate: content views, menus and the action bar go to the
 * platform's Window, MenuInflater and ActionBar, never back through the activity's own overrides.
 * The lifecycle calls have no AppCompat decor to look after and do nothing.
 */
public class AppCompatDelegate {
    private final Activity activity;

    private AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback is ignored; AppCompat's delegate keeps it to report action mode events to the
     * activity.
     */
    public static AppCompatDelegate create(Activity activity, Object callback) {
        return new AppCompatDelegate(activity);
    }

    /**
     * getSupportActionBar: null when the window has no action bar.
     */
    public a_2 a() {
        ActionBar actionBar = activity.getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }

    /**
     * addContentView
     */
    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    /**
     * getMenuInflater
     */
    public MenuInflater b() {
        return new MenuInflater(activity);
    }

    /**
     * invalidateOptionsMenu
     */
    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * installViewFactory
     */
    public void h() {
    }

    /**
     * onCreate
     */
    public void a(Bundle savedInstanceState) {
    }

    /**
     * onDestroy
     */
    public void g() {
    }

    /**
     * onPostCreate
     */
    public void b(Bundle savedInstanceState) {
    }

    /**
     * onPostResume
     */
    public void e() {
    }

    /**
     * onStop
     */
    public void d() {
    }

    public void setTitle(CharSequence title) {
        activity.getWindow().setTitle(title);
    }

    /**
     * setContentView(int)
     */
    public void b(int layoutResID) {
        activity.getWindow().setContentView(layoutResID);
    }

    public void setContentView(View view) {
        activity.getWindow().setContentView(view);
    }

    /**
     * setContentView(View, LayoutParams)
     */
    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }
}

package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for AppCompat's ActionBar under its short name, on the platform's ActionBar.
 */
public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * The short name of setDisplayHomeAsUpEnabled.
     */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}

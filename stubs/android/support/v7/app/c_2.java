package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for AppCompat's activity under its short name, on r7's FragmentActivity.
 */
public class c_2 extends FragmentActivity {
}

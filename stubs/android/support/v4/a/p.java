package android.support.v4.a;

import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager under its short name: it holds r7's
 * FragmentManager and hands it on to the pager adapter.
 */
public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }
}

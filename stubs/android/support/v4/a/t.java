package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Stand-in for the support library's FragmentPagerAdapter under its short name, on r7's adapter:
 * a(int) is the page's fragment, a() the page count.
 */
public abstract class t extends FragmentPagerAdapter {

    public t(p fm) {
        super(fm.manager);
    }

    public abstract k a(int position);

    public abstract int a();

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return a();
    }
}

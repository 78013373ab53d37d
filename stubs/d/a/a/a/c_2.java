package d.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting SDK's entry point under its short name: a(context, kits)
 * starts it. This stand-in sends nothing anywhere.
 */
public class c_2 {

    public static c_2 a(Context context, com.a.a.a_2... kits) {
        return new c_2();
    }
}

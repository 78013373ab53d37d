/*
 * Holds integer constants in two groups: Misc with six fixed values, and Styleable with an
 * attribute array plus eleven index names. The indices 0 to 10 each appear exactly once, one for
 * each of the eleven slots of the RecyclerView array; RecyclerView_spanCount, which is 3, picks
 * the fourth slot.
 */
package android.support.v7.recyclerview;

public final class RecyclerIds {
   
    public static final class Misc {
        public static final int fastscroll_default_thickness = 2131361930;

        public static final int fastscroll_margin = 2131361931;

        public static final int fastscroll_minimum_range = 2131361932;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361940;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361941;

        public static final int item_touch_helper_swipe_escape_velocity = 2131361942;
    }

    public static final class Styleable {
        /**
         * Filled in the static block. Its length, eleven, matches the number of index constants,
         * so adding an index needs a matching array entry.
         */
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;

        static {
            // Entry positions must agree with the index constants above; reordering entries
            // changes what each index selects.
            RecyclerView = new int[]{16842948, 16842993, 2130772287, 2130772288, 2130772289, 2130772290, 2130772291, 2130772292, 2130772293, 2130772294, 2130772295};
        }
    }
}

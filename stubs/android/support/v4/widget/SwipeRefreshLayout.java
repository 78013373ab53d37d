package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout, which r7 lacks: a layout holding one
 * child, where a pull down while the child is at its top calls the listener's onRefresh. It draws
 * no progress circle, so the colour scheme is not used.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The colours are ignored; the library's SwipeRefreshLayout uses them for its progress
     * spinner.
     */
    public void setColorSchemeColors(int... colors) {
    }

    private boolean isPulledDown(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPulledDown(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPulledDown(event) && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRefresh();
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}

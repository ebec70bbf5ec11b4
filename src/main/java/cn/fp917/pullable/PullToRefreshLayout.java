package cn.fp917.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one list or grid (its first child). Pulling down while the child is at its top calls
 * onRefresh, pulling up while it is at its bottom calls onLoadMore; the child follows the finger
 * and stays moved until finishRefresh/finishLoadMore.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface PullRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * The release distance in pixels, for example 180 px at density 3.0.
     */
    private final int trigger = (int) (60 * getResources().getDisplayMetrics().density);
    private PullRefreshListener listener;
    private float downY;
    private boolean busy;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    private View content() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // downY is recorded on every DOWN, even while busy, so the next gesture is measured from
        // its own start.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        if (busy || ev.getActionMasked() != MotionEvent.ACTION_MOVE || content() == null) return false;
        float dy = ev.getY() - downY;
        // Takes over only after the finger passes the touch slop and the child cannot scroll
        // further in that direction. Otherwise the child keeps handling its own scrolling.
        return dy > touchSlop && !content().canScrollVertically(-1)
                || dy < -touchSlop && !content().canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy || content() == null) return false;
        // Halved, so the child moves half as far as the finger. Starting a refresh therefore needs
        // twice the trigger in finger travel, for example 120 dp.
        float dy = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content().setTranslationY(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL always springs back, even past the trigger; only UP starts a refresh or a
                // load-more.
                if (listener != null && Math.abs(dy) >= trigger && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // While busy, every touch is ignored. The listener must call finishRefresh or
                    // finishLoadMore, or the layout stays parked and takes no gestures.
                    busy = true;
                    // Parked at exactly the trigger distance, up or down, while the listener
                    // works.
                    content().setTranslationY(dy > 0 ? trigger : -trigger);
                    if (dy > 0) listener.onRefresh(this);
                    else listener.onLoadMore(this);
                } else {
                    content().setTranslationY(0);
                }
                return true;
        }
        return false;
    }

    /** Ends a refresh; result 0 is success (nothing else is shown either way). */
    public void finishRefresh(int result) {
        finish();
    }

    /** Ends a load-more; result 0 is success (nothing else is shown either way). */
    public void finishLoadMore(int result) {
        finish();
    }

    private void finish() {
        // busy is cleared at once, so a new pull can start while the child is still animating
        // back.
        busy = false;
        if (content() != null) content().animate().translationY(0).setDuration(200);
    }
}

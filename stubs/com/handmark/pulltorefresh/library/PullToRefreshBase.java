// Stand-in for PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, not served):
// a vertical layout around a scrolling view; dragging it past its start or end (as the Mode
// allows) shows a label and, past a threshold, starts a refresh and calls OnRefreshListener2.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The label shown at one end while it is pulled or refreshing. */
    static class LoadingLayout extends TextView implements ILoadingLayout {
        CharSequence pull = "Pull to refresh", release = "Release to refresh", refreshing = "Loading...", lastUpdated;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        public void setPullLabel(CharSequence label) {
            pull = label;
        }

        public void setReleaseLabel(CharSequence label) {
            release = label;
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label;
        }

        void show(CharSequence label) {
            setVisibility(VISIBLE);
            setText(lastUpdated == null || lastUpdated.length() == 0 ? label : label + "\n" + lastUpdated);
        }
    }

    private final T refreshableView;
    private final LoadingLayout header, footer;
    private final int touchSlop, triggerDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing, pulling, fromStart;
    private float startY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 48 dp: with a density of 2 that is 96 px, and because the pull distance is
        // halved, the finger must travel 192 px. The library's PullToRefreshBase instead sets the
        // release point by the header's or footer's own height.
        triggerDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The labels vanish at once here, while the library's PullToRefreshBase scrolls the header or
     * footer smoothly back out of view.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }

            public void setLastUpdatedLabel(CharSequence label) {
                if (includeStart) header.setLastUpdatedLabel(label);
                if (includeEnd) footer.setLastUpdatedLabel(label);
            }
        };
    }

    /** Tracks a gesture; true once it has become a pull at an end the mode allows. */
    private boolean startPull(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startY = event.getY();
            pulling = false;
        } else if (!pulling && event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - startY;
            if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                pulling = true;
                fromStart = true;
            } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                pulling = true;
                fromStart = false;
            }
        }
        return pulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return startPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!startPull(event)) {
            // Keeps the gesture when no child took it, so a pull can still start.
            return event.getAction() == MotionEvent.ACTION_DOWN && !refreshing && mode != Mode.DISABLED;
        }
        LoadingLayout end = fromStart ? header : footer;
        float distance = Math.abs(event.getY() - startY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the label changes while pulling; the content never moves. The library's
                // PullToRefreshBase also scrolls the whole layout with the finger, so the header
                // or footer slides into view.
                end.show(distance >= triggerDistance ? end.release : end.pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (event.getAction() == MotionEvent.ACTION_UP && distance >= triggerDistance) {
                    // A refresh starts here even when no listener is set, and it then blocks every
                    // pull until onRefreshComplete is called. The library's PullToRefreshBase
                    // starts a refresh on release only when a listener is set.
                    refreshing = true;
                    end.show(end.refreshing);
                    if (listener != null) {
                        if (fromStart) listener.onPullDownToRefresh(this);
                        else listener.onPullUpToRefresh(this);
                    }
                } else {
                    end.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}

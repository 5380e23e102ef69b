/*
 * A swipe-to-refresh layout that asks a callback set by its owner whether the content can still
 * scroll up, instead of inspecting the child view itself.
 */
package net.bralavex.lldapp.commons;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpCallback canChildScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        canChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // There is no fallback, so the callback has to be set before the layout first asks.
        // Returning true blocks the pull-to-refresh gesture.
        return canChildScrollUpCallback.canSwipeRefreshChildScrollUp();
    }

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}

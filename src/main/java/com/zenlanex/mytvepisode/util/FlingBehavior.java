/*
 * Custom AppBarLayout behavior, normally attached to the app bar from a layout by its (Context,
 * AttributeSet) constructor. Its only change is to the consumed flag passed to the default
 * nested-fling handling, based on how far the list has scrolled. Flings from other views, and
 * downward flings, keep the flag they came with.
 */
package com.zenlanex.mytvepisode.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * For upward flings over a {@link RecyclerView}, the fling is reported as consumed only
 * if the list is currently past the top-child threshold.
 */
public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Adapter position of the first visible child above which an upward fling counts as consumed.
     */
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        // A negative vertical velocity means the content is being flung toward the top of the
        // list.
        boolean isScrollingUp = velocityY < 0;
        if (target instanceof RecyclerView && isScrollingUp) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Example: when the first visible child is at adapter position 5, consumed becomes
            // true; at position 2 or 3 it becomes false. This overrides the incoming flag.
            consumed = childAdapterPosition > TOP_CHILD_FLING_THRESHOLD;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}

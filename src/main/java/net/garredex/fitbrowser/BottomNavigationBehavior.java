/*
 * Slides a bottom navigation bar out of view as nested content scrolls forward and back into place
 * as it scrolls back, acting as its CoordinatorLayout behavior. The coordinator calls
 * onStartNestedScroll first, and only when that returns true are pre-scroll deltas passed to
 * onNestedPreScroll, which picks the animation.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Defines animation to hide/show the bottom navigation bar when scrolling the contents.
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hide(BottomNavigationView bottomNavigationView) {
        // Animating to a zero offset returns the bar to its resting, fully visible position.
        bottomNavigationView.animate().translationY(0);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        // Any FrameLayout sibling counts as a dependency.
        return dependency instanceof FrameLayout;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        // Negative dy, content scrolling back toward its start, brings the bar in; positive dy
        // moves it out; zero leaves it.
        if (dy < 0) {
            hide(child);
        } else if (dy > 0) {
            show(child);
        }
    }

    private void show(BottomNavigationView child) {
        // Offsetting by the bar's own height pushes it just below its resting spot, out of view; a
        // zero height moves nothing.
        child.animate().translationY(child.getHeight());
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int axes) {
        // 2 is the vertical axis flag, and exact equality rejects scrolls that report both axes.
        return axes == 2;
    }
}

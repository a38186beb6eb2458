/*
 * Toggles a content view below a handle, treating the content's visibility as the open state. A
 * closed-to-open or open-to-closed change either switches visibility at once or animates the
 * content's layout height between 0 and its natural height, and only after the change ends does
 * the listener get called. Both children are looked up once inflation finishes, so the panel works
 * only when built from XML with at least two children.
 */
package com.dalvolin.srvme.utills;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A vertical sliding panel: its first child is the handle, its second the content. Tapping the
 * handle opens or closes the content; the listener hears when that has happened.
 */
public class Panel extends LinearLayout {

    public interface OnPanelListener {
        void onPanelClosed(Panel panel);

        void onPanelOpened(Panel panel);
    }

    private OnPanelListener listener;
    /**
     * Left null, the animator keeps its own default interpolator.
     */
    private Interpolator interpolator;
    /**
     * Set in onFinishInflate; isOpen and setOpen read it, so they cannot be used before inflation
     * has finished.
     */
    private View content;

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every tap on the handle asks for the opposite of the current state, with animation.
        getChildAt(0).setOnClickListener(v -> setOpen(!isOpen(), true));
        content = getChildAt(1);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean isOpen() {
        // Only VISIBLE counts as open; INVISIBLE and GONE both count as closed.
        return content.getVisibility() == VISIBLE;
    }

    /**
     * Opens or closes the content; animate slides it, once the panel has been laid out. Returns
     * false if it was already in that state.
     */
    public boolean setOpen(boolean open, boolean animate) {
        // An unchanged state returns early, so the listener is not called again.
        if (open == isOpen()) {
            return false;
        }
        // Before the first layout the width is 0 and there is nothing to measure against, so the
        // change is applied at once.
        if (!animate || getWidth() == 0) {
            content.setVisibility(open ? VISIBLE : GONE);
            fire();
            return true;
        }
        // Measures at the panel's exact width with an unbounded height to get the content's
        // natural height, e.g. 300 px, which the animation runs to or from.
        content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = content.getMeasuredHeight();
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        animator.setDuration(400);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(a -> {
            // Each frame writes the animated height straight into the layout params and asks for a
            // new layout.
            content.getLayoutParams().height = (int) a.getAnimatedValue();
            content.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores WRAP_CONTENT so that later changes inside the content can still resize
                // it once the animation is over.
                content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                content.setVisibility(open ? VISIBLE : GONE);
                fire();
            }
        });
        // Set before start: opening begins at 0 px so nothing flashes at full size, while closing
        // starts from the full height.
        content.getLayoutParams().height = open ? 0 : height;
        // Stays visible while it shrinks too; only onAnimationEnd hides it, just before the
        // listener is told.
        content.setVisibility(VISIBLE);
        animator.start();
        return true;
    }

    private void fire() {
        if (listener != null) {
            // Chooses the callback from the visibility after the change, not from the requested
            // state.
            if (isOpen()) {
                listener.onPanelOpened(this);
            } else {
                listener.onPanelClosed(this);
            }
        }
    }
}

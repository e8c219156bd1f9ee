package com.bellenor.cd.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.bellenor.cd.app.common.FjdViewsCache;

import java.util.ArrayList;

/**
 * The vertical list of journey-detail rows (FjdViewsCache data items). A train row can be swiped
 * sideways to page that train (and with it the rest of the journey) to the previous or next
 * connection: the owner gives the target variant for the swipe (getVariantTo), the affected rows
 * follow the finger, and when the swipe is let go far enough they slide out, the rows of the target
 * variant are shown and onSwipeConfirmed is called; otherwise they slide back (onSwipeCanceled).
 * Swiping to the left goes to the next connection, to the right to the previous one.
 */
public class FjdViewsLayout extends LinearLayout {

    public interface FjdSwipeCallbacks {
        FjdViewsCache.FjdVariant getCurrentVariant();
        /** Null when this swipe is not possible now. */
        FjdViewsCache.FjdVariant getVariantTo(FjdViewsCache.FjdVariantKey key);
        void onSwipeStart(FjdViewsCache.FjdVariantKey key, FjdViewsCache.FjdVariant toVariant);
        void onSwipeCanceled(FjdViewsCache.FjdVariantKey key, FjdViewsCache.FjdVariant toVariant);
        void onSwipeConfirmed(FjdViewsCache.FjdVariantKey key, FjdViewsCache.FjdVariant toVariant);
    }

    private static final long ANIM_DURATION = 250;

    private FjdViewsCache viewsCache;
    private FjdSwipeCallbacks callbacks;

    private final int touchSlop;
    private float downX, downY;
    private int downTrainInd = -1;
    private boolean downFirstTrainOnly;

    // The swipe in progress (dragged or animating); swipeKey == null means none.
    private FjdViewsCache.FjdVariantKey swipeKey;
    private FjdViewsCache.FjdVariant swipeToVariant;
    private boolean swipeNext;
    private boolean swipeDragging;
    private final ArrayList<View> swipeViews = new ArrayList<>();
    private float swipeOffset;
    private ValueAnimator swipeAnimator;

    public FjdViewsLayout(Context context) {
        this(context, null);
    }

    public FjdViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void init(FjdViewsCache viewsCache, FjdSwipeCallbacks callbacks) {
        this.viewsCache = viewsCache;
        this.callbacks = callbacks;
    }

    /**
     * Starts an animated swipe of the given train, as if the user did it. Returns false when it is
     * not possible (a swipe is running, or the owner gives no target variant).
     */
    public boolean doSwipeIfCan(int trainInd, boolean firstTrainOnly, boolean next) {
        if (swipeKey != null || !startSwipe(trainInd, firstTrainOnly, next)) return false;
        animateSwipeTo(next ? -getWidth() : getWidth(), true);
        return true;
    }

    /**
     * Ends a running swipe at once, without confirming it.
     */
    public void cancelSwipeNowIfAny() {
        if (swipeKey == null) return;
        if (swipeAnimator != null) {
            ValueAnimator a = swipeAnimator;
            swipeAnimator = null;
            a.removeAllListeners();
            a.cancel();
        }
        finishSwipe(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swipeDragging) tryStartDrag(ev);
                break;
        }
        return swipeDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Keeps receiving the gesture when the row under the finger does not take it.
                return downTrainInd >= 0;
            case MotionEvent.ACTION_MOVE:
                if (!swipeDragging) tryStartDrag(ev);
                if (swipeDragging) {
                    float dx = ev.getX() - downX;
                    // The direction is fixed when the swipe starts.
                    setSwipeOffset(swipeNext ? Math.min(0, dx) : Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeDragging) {
                    swipeDragging = false;
                    boolean confirm = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(swipeOffset) > getWidth() / 4f;
                    animateSwipeTo(confirm ? (swipeNext ? -getWidth() : getWidth()) : 0, confirm);
                }
                downTrainInd = -1;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTrainInd = -1;
        if (swipeKey != null || viewsCache == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                Object data = child.getTag() instanceof FjdViewsCache.FjdHolderBase ? ((FjdViewsCache.FjdHolderBase) child.getTag()).getBoundData() : null;
                if (data instanceof FjdViewsCache.FjdTrainData) {
                    downTrainInd = ((FjdViewsCache.FjdTrainData) data).getTrainIndForSwipe();
                    downFirstTrainOnly = ((FjdViewsCache.FjdTrainData) data).getFirstTrainOnly();
                }
                break;
            }
        }
    }

    private void tryStartDrag(MotionEvent ev) {
        if (downTrainInd < 0 || swipeKey != null) return;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
            if (startSwipe(downTrainInd, downFirstTrainOnly, dx < 0)) {
                swipeDragging = true;
                // The drag starts from here, so the row does not jump by the slop.
                downX = ev.getX();
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);
            }
            else downTrainInd = -1;
        }
    }

    private boolean startSwipe(int trainInd, boolean firstTrainOnly, boolean next) {
        if (callbacks == null) return false;
        FjdViewsCache.FjdVariant current = callbacks.getCurrentVariant();
        if (current == null || current.dataItems == null) return false;
        FjdViewsCache.FjdVariantKey key = current.createKey(trainInd, next, firstTrainOnly);
        FjdViewsCache.FjdVariant to = callbacks.getVariantTo(key);
        if (to == null) return false;

        swipeKey = key;
        swipeToVariant = to;
        swipeNext = next;
        swipeOffset = 0;
        // The rows that change: from the first replaced row on, and with firstTrainOnly only the
        // rows of that train.
        swipeViews.clear();
        int from = Math.max(0, to.loadingDataInd);
        for (int i = from; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object data = child.getTag() instanceof FjdViewsCache.FjdHolderBase ? ((FjdViewsCache.FjdHolderBase) child.getTag()).getBoundData() : null;
            if (!firstTrainOnly || i == from || (data instanceof FjdViewsCache.FjdDataBase && ((FjdViewsCache.FjdDataBase) data).getTrainIndForSwipe() == trainInd)) {
                swipeViews.add(child);
            }
        }
        callbacks.onSwipeStart(key, to);
        return true;
    }

    private void setSwipeOffset(float offset) {
        swipeOffset = offset;
        float alpha = getWidth() > 0 ? 1f - Math.min(1f, Math.abs(offset) / getWidth()) : 1f;
        for (View v : swipeViews) {
            v.setTranslationX(offset);
            v.setAlpha(alpha);
        }
    }

    private void animateSwipeTo(float target, final boolean confirm) {
        swipeAnimator = ValueAnimator.ofFloat(swipeOffset, target);
        swipeAnimator.setDuration(ANIM_DURATION);
        swipeAnimator.addUpdateListener(a -> setSwipeOffset((Float) a.getAnimatedValue()));
        swipeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (swipeAnimator != animation) return;
                swipeAnimator = null;
                finishSwipe(confirm);
            }
        });
        swipeAnimator.start();
    }

    private void finishSwipe(boolean confirmed) {
        FjdViewsCache.FjdVariantKey key = swipeKey;
        FjdViewsCache.FjdVariant to = swipeToVariant;
        setSwipeOffset(0);
        swipeViews.clear();
        swipeKey = null;
        swipeToVariant = null;
        swipeDragging = false;

        if (confirmed) {
            showVariant(to);
            callbacks.onSwipeConfirmed(key, to);
        }
        else callbacks.onSwipeCanceled(key, to);
    }

    /**
     * Binds the rows of the variant, reusing the present views where they fit and recycling the
     * ones left over.
     */
    private void showVariant(FjdViewsCache.FjdVariant variant) {
        for (int i = 0; i < variant.dataItems.size(); i++) {
            variant.dataItems.get(i).setupOrInsert(viewsCache, this, i);
        }
        while (getChildCount() > variant.dataItems.size()) {
            View v = getChildAt(getChildCount() - 1);
            removeView(v);
            FjdViewsCache.FjdHolderBase holder = (FjdViewsCache.FjdHolderBase) v.getTag();
            ((FjdViewsCache.FjdDataBase) holder.getBoundData()).recycle(viewsCache, holder);
        }
    }
}

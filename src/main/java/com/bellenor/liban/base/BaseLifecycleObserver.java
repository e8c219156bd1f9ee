/*
 * Tracks whether an owner's lifecycle is started and not hidden, and holds back queued work until
 * both hold. Lifecycle callbacks and the fragment hidden-state listener all feed one private
 * setter. That setter flips readyToCommitFragments and, on a change to ready, drains the queue in
 * arrival order. Work given to runWhenReadyToCommitFragments runs at once while ready and
 * otherwise waits; on destroy the queue is emptied without running.
 */
package com.bellenor.liban.base;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class BaseLifecycleObserver implements LifecycleObserver, CommonClasses$OnLifecycleOwnerHiddenChangedListener {

    private boolean readyToCommitFragments = false;
    private boolean isStartedNotPaused = false;

    private final CommonClasses$ILifecycleOwnerExt owner;
    private final List<Runnable> pendingTasks = new ArrayList<>();

    public BaseLifecycleObserver(CommonClasses$ILifecycleOwnerExt owner) {
        this.owner = owner;
        // Registration is deferred to the main thread; the lifecycle then brings this observer up
        // to the owner's current state, delivering the events it missed.
        new Handler(Looper.getMainLooper()).post(() -> owner.getLifecycle().addObserver(BaseLifecycleObserver.this));
        // The hidden listener is attached immediately, before the lifecycle one, so a hidden
        // change arriving in between leaves ready false because isStartedNotPaused is still false.
        if (owner.getHideableHelperIfIsFragment() != null) {
            owner.getHideableHelperIfIsFragment().addHiddenChangedListener(BaseLifecycleObserver.this);
        } else if (owner instanceof Fragment) {
            throw new IllegalArgumentException("When owner is a Fragment, it must return a non-null FragmentHideableHelper from getHideableHelperIfIsFragment()!");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onStart() {
        isStartedNotPaused = true;
        setReadyToCommitFragments(!isHidden());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        isStartedNotPaused = true;
        setReadyToCommitFragments(!isHidden());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        // Ready drops on pause, not only on stop, so nothing queued runs between ON_PAUSE and the
        // next ON_RESUME or ON_START.
        isStartedNotPaused = false;
        setReadyToCommitFragments(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
        isStartedNotPaused = false;
        setReadyToCommitFragments(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
        isStartedNotPaused = false;
        // Queued work is discarded, not run, once the owner is destroyed.
        pendingTasks.clear();
        if (owner.getHideableHelperIfIsFragment() != null) {
            owner.getHideableHelperIfIsFragment().removeHiddenChangedListener(this);
        }
        setReadyToCommitFragments(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        setReadyToCommitFragments(!hidden && isStartedNotPaused);
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() {
        return owner.getHideableHelperIfIsFragment();
    }

    public boolean isHidden() {
        // Owners whose helper is null always count as visible.
        return owner.getHideableHelperIfIsFragment() != null && owner.getHideableHelperIfIsFragment().isHidden();
    }

    public boolean isReadyToCommitFragments() {
        return readyToCommitFragments;
    }

    public void runWhenReadyToCommitFragments(Runnable runnable) {
        if (readyToCommitFragments) {
            // Runs synchronously on the calling thread; queued runnables run later from whichever
            // lifecycle or hidden callback makes the observer ready.
            runnable.run();
        } else {
            pendingTasks.add(runnable);
        }
    }

    protected void onReadyToCommitFragmentsChanged(boolean ready) {
        // tasks may change the ready state or enqueue more tasks, so re-check the field on each pass
        while (readyToCommitFragments && pendingTasks.size() > 0) {
            // Iterating a copy lets a task append to pendingTasks without a
            // ConcurrentModificationException; every task in a batch still runs even if one of
            // them clears the ready flag.
            List<Runnable> tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    private void setReadyToCommitFragments(boolean ready) {
        if (readyToCommitFragments != ready) {
            readyToCommitFragments = ready;
            onReadyToCommitFragmentsChanged(ready);
        }
    }
}

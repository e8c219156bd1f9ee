/*
 * Publishes events from any thread to observers bound to lifecycle owners. Each event is delivered
 * on the main thread only to observers whose owner is started or resumed at that moment; inactive
 * observers miss it, with no replay. Each observer sits in a lifecycle-aware holder that tracks
 * its active state, removes itself on destroy and triggers a recount. Through that recount,
 * subclasses learn from onAnyObserverActiveChanged when the set goes from no active observer to
 * some, or back. With keepLastPublishedData set, the newest published value can also be read at
 * once from any thread.
 */
package com.bellenor.liban.base;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bellenor.liban.utils.LogUtils;

import java.util.ArrayList;

public class EventObservable<TData> implements LifecycleObserver {

    private final Handler handlerUi = new Handler(Looper.getMainLooper());
    private final ArrayList<ObserverWrp> observers = new ArrayList<>();
    private final boolean keepLastPublishedData;
    private final Object lockLastPublishedDataIfKeptImmediate = new Object();
    private Object lastPublishedDataIfKeptImmediate; //just api for getLastPublishedDataIfKeptImmediate(), not used in internal immediate calling
    private Object lastPublishedDataIfKept; //not for external access
    private boolean anyObserverActive = false;

    public EventObservable(boolean keepLastPublishedData) {
        this.keepLastPublishedData = keepLastPublishedData;
    }

    public void observe(LifecycleOwner owner, EventObserver<TData> observer) {
        assertIsMainThread();

        // Registering against a destroyed owner is silently ignored, since its ON_DESTROY has
        // already passed and would never remove the wrapper.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;

        for (ObserverWrp wrp: observers) {
            if (wrp.observer == observer) {
                if (wrp.owner == owner) {
                    return; //already registered
                } else {
                    // One observer instance may be bound to only one owner; registering the same
                    // pair again is a no-op.
                    throw new IllegalStateException();
                }
            }
        }

        this.observers.add(new ObserverWrp(owner, observer));
        // Needed because the wrapper's constructor may already raise ON_START or ON_RESUME while
        // adding itself to the lifecycle, before it is in the list, so that earlier recount cannot
        // see it.
        refreshAnyObserverActive();
    }

    public void publishEvent(final TData data) {
        if (keepLastPublishedData) {
            // Stored synchronously, so a read right after publishEvent sees this value even before
            // observers are notified.
            synchronized (lockLastPublishedDataIfKeptImmediate) {
                lastPublishedDataIfKeptImmediate = data;
            }
        }

        handlerUi.post(() -> {
            if (keepLastPublishedData) {
                lastPublishedDataIfKept = data;
            }

            // index loop over the initial size, observers may register while being notified
            int size = observers.size();
            for (int i = 0; i < size; i++) {
                ObserverWrp wrp = observers.get(i);
                if (wrp.isStartedNotPaused) {
                    // An observer's exception is logged and swallowed so the remaining observers
                    // still receive the event.
                    try {
                        wrp.observer.onEventObserved(data);
                    } catch (Exception e) {
                        LogUtils.e(EventObservable.this.getClass().getSimpleName(), "Exception when calling onEventObserved", e);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public TData getLastPublishedDataIfKeptImmediate() {
        synchronized (lockLastPublishedDataIfKeptImmediate) {
            return (TData) lastPublishedDataIfKeptImmediate;
        }
    }

    protected void onAnyObserverActiveChanged(boolean isActive) {
    }

    private void assertIsMainThread() {
        if (!handlerUi.getLooper().isCurrentThread()) {
            throw new IllegalStateException("This method can be executed on main thread only");
        }
    }

    private void refreshAnyObserverActive() {
        // The hook fires only on transitions: with two active observers, one stopping fires
        // nothing, and the second stopping fires onAnyObserverActiveChanged(false).
        boolean anyObserverActive = false;
        for (ObserverWrp wrp: observers) {
            if (wrp.isStartedNotPaused) {
                anyObserverActive = true;
                break;
            }
        }

        if (this.anyObserverActive != anyObserverActive) {
            this.anyObserverActive = anyObserverActive;
            onAnyObserverActiveChanged(anyObserverActive);
        }
    }

    public interface EventObserver<TData> {
        void onEventObserved(TData data);
    }

    private class ObserverWrp implements LifecycleObserver {
        final LifecycleOwner owner;
        final EventObserver<TData> observer;
        boolean isStartedNotPaused = false;
        ObserverWrp(LifecycleOwner owner, EventObserver<TData> observer) {
            this.owner = owner;
            this.observer = observer;
            this.owner.getLifecycle().addObserver(this);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart() {
            setStartedNotPaused(true);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            setStartedNotPaused(true);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
            setStartedNotPaused(false);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop() {
            setStartedNotPaused(false);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
            setStartedNotPaused(false);
            owner.getLifecycle().removeObserver(this);
            // The flag is cleared first, so the recount it triggers already treats this wrapper as
            // inactive while it is still listed.
            observers.remove(this);
        }

        private void setStartedNotPaused(boolean startedNotPaused) {
            if (isStartedNotPaused != startedNotPaused) {
                isStartedNotPaused = startedNotPaused;
                refreshAnyObserverActive();
            }
        }
    }
}

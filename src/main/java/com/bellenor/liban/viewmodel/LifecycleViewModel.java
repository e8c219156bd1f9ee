/*
 * Gives a retained view model its own lifecycle that mirrors whichever activity or fragment is
 * attached, so observers registered on the view model follow the current screen across owner
 * changes. attach records the owner and builds an observer that copies each owner event into the
 * registry, then registers it on a later looper pass. onCleared moves the registry to destroyed
 * when the view model is discarded. The owner and observer fields are shared by attach, the
 * deferred registration and the destroy callback, which clears them so a dead owner is not held.
 */
package com.bellenor.liban.viewmodel;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import com.bellenor.liban.base.BaseLifecycleObserver;
import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.base.CommonClasses$OnLifecycleOwnerHiddenChangedListener;
import com.bellenor.liban.base.GlobalContextLib;

import java.util.ArrayList;

public class LifecycleViewModel extends ViewModel implements CommonClasses$ILifecycleOwnerExt {

    /**
     * Returned by getLifecycle; it stays INITIALIZED until the first attached owner reaches
     * CREATED.
     */
    private final LifecycleRegistry lifecycleRegistry;
    private CommonClasses$ILifecycleOwnerExt currentOwner;
    private BaseLifecycleObserver ownerObserver;
    private final ArrayList<CommonClasses$OnLifecycleOwnerHiddenChangedListener> hiddenChangedListeners;

    public LifecycleViewModel() {
        lifecycleRegistry = new LifecycleRegistry(this);
        hiddenChangedListeners = new ArrayList<>();
    }

    public LifecycleViewModel attach(CommonClasses$ILifecycleOwnerExt owner) {
        // Attaching a destroyed owner is reported, logged in production mode and thrown otherwise;
        // in production, attach then carries on.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            IllegalStateException e = new IllegalStateException("LifecycleViewModel: ownerState should not be in DESTROYD state now for owner: " + owner.getClass().getName());
            if (GlobalContextLib.get().getAppIsInProductionMode())
                GlobalContextLib.get().logExceptionToCrashlytics(e);
            else
                throw e;
        }
        // A different owner while one is still held throws outside production. In production it is
        // logged, the old observer is unregistered and both fields are cleared so the new owner
        // below takes over.
        if (currentOwner != null && currentOwner != owner) {
            IllegalStateException e = new IllegalStateException("LifecycleViewModel: currentOwner (" + currentOwner.getClass().getName() + ") is not null and is different from owner (" + owner.getClass().getName() + "), ownerObserver: " + (ownerObserver != null ? ownerObserver.getClass().getName() : "null"));
            if (GlobalContextLib.get().getAppIsInProductionMode())
                GlobalContextLib.get().logExceptionToCrashlytics(e);
            else
                throw e;
            if (ownerObserver != null) {
                currentOwner.getLifecycle().removeObserver(ownerObserver);
            }
            currentOwner = null;
            ownerObserver = null;
        }
        // Attaching the same owner again does nothing, so repeated loadFor calls do not stack
        // observers.
        if (currentOwner != owner) {
            currentOwner = owner;
            ownerObserver = new BaseLifecycleObserver(owner) {
                // Each owner event sets the state the owner is in after it, so ON_PAUSE goes back
                // to STARTED and ON_STOP to CREATED, and the registry walks up and down with the
                // owner.
                @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
                private void onOwnerCreate() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                private void onOwnerStart() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                private void onOwnerResume() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                private void onOwnerPause() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                private void onOwnerStop() {
                    lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onOwnerDestroy() {
                    // The registry is not moved to DESTROYED here, since it goes on to follow the
                    // next owner and only onCleared ends it; clearing the fields drops the
                    // reference to the destroyed owner.
                    if (currentOwner != null) {
                        currentOwner.getLifecycle().removeObserver(this);
                        currentOwner = null;
                        ownerObserver = null;
                    }
                }

                @Override
                public void onHiddenChanged(boolean hidden) {
                    super.onHiddenChanged(hidden);
                    if (hiddenChangedListeners.size() > 0) {
                        // Size is read once, so listeners added during dispatch are not called in
                        // this pass.
                        int size = hiddenChangedListeners.size();
                        for (int i = 0; i < size; i++)
                            hiddenChangedListeners.get(i).onHiddenChanged(hidden);
                    }
                }
            };

            final BaseLifecycleObserver observer = ownerObserver;
            // Registration is deferred to a later message on the looper of the calling thread, so
            // attach must run on a thread with a Looper. If attach has since installed another
            // observer, this one is abandoned; if the owner was destroyed in the meantime, the
            // fields are cleared. addObserver replays the owner's events up to its current state,
            // bringing the registry in line.
            new Handler().post(() -> {
                if (ownerObserver != observer)
                    return;
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    currentOwner = null;
                    ownerObserver = null;
                    return;
                }
                owner.getLifecycle().addObserver(observer);
            });
        }
        return this;
    }

    @Override
    protected void onCleared() {
        // A registry that never left INITIALIZED is left alone; otherwise it is marked DESTROYED
        // so its observers receive their final events.
        if (lifecycleRegistry.getCurrentState() != Lifecycle.State.INITIALIZED)
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        hiddenChangedListeners.clear();
        super.onCleared();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() {
        // Null when no owner is attached; otherwise the call goes to the observer built for that
        // owner.
        return ownerObserver != null ? ownerObserver.getHideableHelperIfIsFragment() : null;
    }

    /**
     * Null before the first attach, after the owner's ON_DESTROY, or when the deferred
     * registration found the owner already destroyed.
     */
    protected LifecycleOwner getCurrentOwner() {
        return currentOwner;
    }
}

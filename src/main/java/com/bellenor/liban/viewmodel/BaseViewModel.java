/*
 * Shared view model that passes task, progress, dialog and location callbacks on to whichever
 * activity or fragment is attached at the moment, so long-lived helpers call back into the view
 * model and not into a screen that may be recreated. The loadFor methods fetch the instance scoped
 * to the owner and attach it. Each forwarding method then looks the owner up again at call time.
 * The task handler exists for the whole life of the view model, while the dialog and location
 * helpers are created on first request.
 */
package com.bellenor.liban.viewmodel;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.dialog.SimpleDialogs;
import com.bellenor.liban.location.LocationHandler;
import com.bellenor.liban.task.TaskHandler;
import com.bellenor.liban.task.TaskInterfaces$ITaskParam;
import com.bellenor.liban.task.TaskInterfaces$ITaskProgressListener;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskInterfaces$ITaskResultListener;

public class BaseViewModel extends LifecycleViewModel implements TaskInterfaces$ITaskResultListener, TaskInterfaces$ITaskProgressListener, SimpleDialogs.ISimpleDialogsOwner, LocationHandler.LocationHandlerListener {

    private SimpleDialogs simpleDialogs;
    private LocationHandler locationHandler;
    
    /**
     * Built once per view model and handed this instance, so it survives recreation of the owner
     * along with the view model.
     */
    private final TaskHandler taskHandler = new TaskHandler(this);

    public static BaseViewModel loadFor(FragmentActivity activity) {
        // The activity must implement ILifecycleOwnerExt or the cast fails. Repeated calls for the
        // same activity return the same instance and re-attach it, and attach does nothing when
        // the owner is unchanged.
        return (BaseViewModel)ViewModelProviders.of(activity).get(BaseViewModel.class).attach((CommonClasses$ILifecycleOwnerExt)activity);
    }

    public static BaseViewModel loadFor(Fragment fragment) {
        // Scoped to the fragment, not its activity, so each fragment gets its own instance.
        return (BaseViewModel)ViewModelProviders.of(fragment).get(BaseViewModel.class).attach((CommonClasses$ILifecycleOwnerExt)fragment);
    }

    @Override
    public void onTaskCompleted(String id, TaskInterfaces$ITaskResult result, Bundle bundle) {
        LifecycleOwner owner = getCurrentOwner();
        // There are three outcomes: an owner that listens gets the callback; a missing owner in
        // production mode is only logged, so a late result does not crash; anything else,
        // including a missing owner outside production, throws.
        if (owner instanceof TaskInterfaces$ITaskResultListener)
            ((TaskInterfaces$ITaskResultListener)getCurrentOwner()).onTaskCompleted(id, result, bundle);
        else if (owner == null && GlobalContextLib.get().getAppIsInProductionMode()) {
            Exception e = new IllegalStateException("BaseViewModel: onTaskCompleted: id: " + id + ", current owner is null, when it should not be!!");
            GlobalContextLib.get().logExceptionToCrashlytics(e);
        }
        else {
            throw new IllegalStateException("Owner must implement ITaskResultListener!");
        }
    }

    @Override
    public void onTaskProgress(String taskId, TaskInterfaces$ITaskParam param, Bundle intentBundle, int percent, String params) {
        // Progress is optional for owners: if no owner is attached or it does not listen, the
        // update is dropped.
        if (getCurrentOwner() instanceof TaskInterfaces$ITaskProgressListener)
            ((TaskInterfaces$ITaskProgressListener)getCurrentOwner()).onTaskProgress(taskId, param, intentBundle, percent, params);
    }

    @Override
    public FragmentManager getFragmentManagerForDialogs() {
        // Requires an attached owner that implements ISimpleDialogsOwner, or the cast or call
        // fails.
        return ((SimpleDialogs.ISimpleDialogsOwner)getCurrentOwner()).getFragmentManagerForDialogs();
    }

    @Override
    public void finishFromErrorDialog() {
        ((SimpleDialogs.ISimpleDialogsOwner)getCurrentOwner()).finishFromErrorDialog();
    }

    @Override
    public int onGetLocationEvent(LocationHandler.ILocationTask taskId, int event) {
        // The location event result is whatever the current owner returns, and that owner must
        // implement LocationHandlerListener.
        return ((LocationHandler.LocationHandlerListener)getCurrentOwner()).onGetLocationEvent(taskId, event);
    }

    public TaskHandler getTaskHandler() {
        return taskHandler;
    }

    public SimpleDialogs getSimpleDialogs() {
        // Created on first use and kept for the lifetime of the view model; the null check is not
        // synchronized.
        if (simpleDialogs == null)
            simpleDialogs = new SimpleDialogs(this);
        return simpleDialogs;
    }

    public LocationHandler getLocationHandler() {
        if (locationHandler == null)
            locationHandler = new LocationHandler(this);
        return locationHandler;
    }
}

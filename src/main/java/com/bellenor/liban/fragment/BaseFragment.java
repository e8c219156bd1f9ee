/*
 * Tracks whether this Android fragment can safely commit fragment transactions, and holds back
 * Runnables added through addPendingTask until it can. The ready flag is derived from lifecycle
 * callbacks and the hidden state, and setReadyToCommitFragments is its only writer; each change
 * calls onReadyToCommitFragmentsChanged, which runs queued tasks only while ready. Hidden and
 * destroy events are also forwarded to the hideable helper, and dialogs are shown through the
 * child fragment manager.
 */
package com.bellenor.liban.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bellenor.liban.base.CommonClasses$FragmentHideableHelper;
import com.bellenor.liban.base.CommonClasses$ILifecycleOwnerExt;
import com.bellenor.liban.dialog.SimpleDialogs;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements CommonClasses$ILifecycleOwnerExt, SimpleDialogs.ISimpleDialogsOwner {

	private final CommonClasses$FragmentHideableHelper fragmentHideableHelper = new CommonClasses$FragmentHideableHelper(this);

	/**
	 * Holds Runnables; it is cleared in onDestroy, so tasks still queued then never run.
	 */
	private final ArrayList pendingTasks = new ArrayList<>();
	private boolean readyToCommitFragments = false;
	private boolean isInitialOnResume = false;
	/**
	 * Lets onHiddenChanged avoid marking a paused or saved fragment ready when it is unhidden.
	 */
	private boolean isStartedNotPaused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInitialOnResume = true;
	}
	@Override
	public void onStart() {
		super.onStart();
		isStartedNotPaused = true;
		// A started but hidden fragment stays not ready: isHidden() true gives false.
		setReadyToCommitFragments(!isHidden());
	}

	@Override
	public void onResume() {
		super.onResume();
		isStartedNotPaused = true;
		setReadyToCommitFragments(!isHidden());
	}

	@Override
	public void onPause() {
		isInitialOnResume = false;
		isStartedNotPaused = false;
		setReadyToCommitFragments(false);
		super.onPause();
	}

	@Override
	public void onStop() {
		setReadyToCommitFragments(false);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		isStartedNotPaused = false;
		// FragmentManager throws on commits made after state is saved, so the flag drops before
		// super saves.
		setReadyToCommitFragments(false);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setReadyToCommitFragments(!hidden && isStartedNotPaused);

		fragmentHideableHelper.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pendingTasks.clear();

		fragmentHideableHelper.onDestroy();
	}

	/**
	 * Only queues the task; it runs when onReadyToCommitFragmentsChanged next drains the list
	 * while ready.
	 */
	public void addPendingTask(Runnable r) {
		pendingTasks.add(r);
	}

	@Override
	public CommonClasses$FragmentHideableHelper getHideableHelperIfIsFragment() {
		return fragmentHideableHelper;
	}

	public boolean isReadyToCommitFragments() {
		return readyToCommitFragments;
	}

	public void onReadyToCommitFragmentsChanged(boolean readyToCommit) {
		// running tasks may queue new ones, so repeat while still ready
		while (this.readyToCommitFragments && pendingTasks.size() > 0) {
			// Copying then clearing sends tasks queued by a running task into the fresh list,
			// which the next loop pass picks up.
			ArrayList tmp = new ArrayList(pendingTasks);
			pendingTasks.clear();
			for (Object o : tmp) {
				Runnable r = (Runnable) o;
				r.run();
			}
		}
	}

	private void setReadyToCommitFragments(boolean readyToCommitFragments) {
		// Notifies only on a real change, so onStart followed by onResume drains just once.
		if (this.readyToCommitFragments != readyToCommitFragments) {
			this.readyToCommitFragments = readyToCommitFragments;
			onReadyToCommitFragmentsChanged(readyToCommitFragments);
		}
	}

	@Override
	public FragmentManager getFragmentManagerForDialogs() {
		return getChildFragmentManager();
	}

	@Override
	public void finishFromErrorDialog() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * Parent fragment when nested, otherwise the host activity.
	 */
	public Object getOwner() {
		if (getParentFragment() != null) {
			return getParentFragment();
		} else {
			return getActivity();
		}
	}

	public void checkActivityClass(Class activityClass) {
		if (!activityClass.isInstance(getActivity())) {
			throw new IllegalStateException(getClass().getSimpleName() + ": checkActivityClass: " + getActivity().getClass().getSimpleName() + " is not instance of " + activityClass.getSimpleName());
		}
	}

	public void checkOwnerClass(Class activityClass) {
		Object o = getOwner();
		// Tests the owner from getOwner, which may be a parent fragment rather than the activity.
		if (!activityClass.isInstance(o)) {
			throw new IllegalStateException(getClass().getSimpleName() + ": checkOwnerClass: " + o.getClass().getSimpleName() + " is not instance of " + activityClass.getSimpleName());
		}
	}
}

package com.bellenor.liban.task;

import android.widget.Toast;

import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

/**
 * Base of the task errors: it keeps the debug info and writes it first, so subclasses write
 * their own fields after super.save().
 */
public abstract class TaskErrors$TaskError extends ApiBase$ApiParcelable implements TaskErrors$ITaskError {
	private final TaskErrors$TaskErrorDebugInfo debugInfo;

	public TaskErrors$TaskError(TaskErrors$TaskErrorDebugInfo debugInfo) {
		this.debugInfo = debugInfo;
	}

	public TaskErrors$TaskError(ApiDataIO$ApiDataInput in) {
		this.debugInfo = in.readOptObject(TaskErrors$TaskErrorDebugInfo.CREATOR);
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.writeOpt(debugInfo, flags);
	}

	@Override
	public TaskErrors$TaskErrorDebugInfo getDebugInfo() {
		return debugInfo;
	}

	@Override
	public boolean isOk() {
		return false;
	}

	@Override
	public CharSequence getDecoratedMsg(TaskInterfaces$ITaskContext ctx) {
		return getMsg(ctx);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(ok: " + isOk() + ", " + debugInfo + ")";
	}

	/**
	 * Shows the error's message in a long toast. An OK error or one without a message shows
	 * nothing.
	 */
	public static void showToast(TaskInterfaces$ITaskContext ctx, TaskErrors$ITaskError error) {
		if (error == null || error.isOk())
			return;
		CharSequence msg = error.getDecoratedMsg(ctx);
		if (msg != null && msg.length() > 0)
			Toast.makeText(ctx.getAndroidContext(), msg, Toast.LENGTH_LONG).show();
	}
}

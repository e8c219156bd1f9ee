/*
 * Builds the immutable record that says where a task error came from, and writes it to and reads
 * it from the API data streams. Callers go through the static createOk/createErr factories, which
 * turn a null param or task into an empty tag or id. createErr also turns an optional exception
 * into text and may log the error. Two static flags set by setup() decide how much exception text
 * is kept and whether errors are logged; createOk never logs.
 */
package com.bellenor.liban.task;

import android.os.SystemClock;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Where an error was made: the log tag of the param (or another source), the task id, a note and,
 * when enabled by setup(), the exception's stack trace. Errors (not OK infos) are logged when
 * logging is enabled.
 */
public class TaskErrors$TaskErrorDebugInfo extends ApiBase$ApiParcelable {
	public static final ApiBase$ApiCreator<TaskErrors$TaskErrorDebugInfo> CREATOR = new ApiBase$ApiCreator<TaskErrors$TaskErrorDebugInfo>() {
		@Override public TaskErrors$TaskErrorDebugInfo create(ApiDataIO$ApiDataInput in) { return new TaskErrors$TaskErrorDebugInfo(in); }
		@Override public TaskErrors$TaskErrorDebugInfo[] newArray(int size) { return new TaskErrors$TaskErrorDebugInfo[size]; }
	};

	/**
	 * Static and volatile, so a setup() call on one thread is seen by worker threads that create
	 * errors later; infos created before the call keep what they already captured.
	 */
	private static volatile boolean keepStackTraces = false;
	private static volatile boolean logErrors = true;

	private final String tag;
	private final String taskId;
	private final String msg;
	private final String optExceptionInfo;
	/**
	 * Milliseconds since boot when the info was built. save writes it and the stream constructor
	 * reads it back, so a reread info keeps the time it was first made.
	 */
	private final long timeStampElapsedRealtime;

	/**
	 * keepStackTraces: errors keep the full stack trace of their exception, not just its text.
	 * logErrors: each error created is written to the log.
	 */
	public static void setup(boolean keepStackTraces, boolean logErrors) {
		TaskErrors$TaskErrorDebugInfo.keepStackTraces = keepStackTraces;
		TaskErrors$TaskErrorDebugInfo.logErrors = logErrors;
	}

	public static TaskErrors$TaskErrorDebugInfo createOk(String tag, String taskId) {
		return new TaskErrors$TaskErrorDebugInfo(tag, taskId, "", null);
	}

	public static TaskErrors$TaskErrorDebugInfo createOk(TaskInterfaces$ITaskParam param, TaskInterfaces$ITask<?> task) {
		return createOk(getTag(param), getTaskId(task));
	}

	public static TaskErrors$TaskErrorDebugInfo createErr(String tag, String taskId) {
		return createErr(tag, taskId, null, "");
	}

	public static TaskErrors$TaskErrorDebugInfo createErr(TaskInterfaces$ITaskParam param, TaskInterfaces$ITask<?> task) {
		return createErr(getTag(param), getTaskId(task), null, "");
	}

	public static TaskErrors$TaskErrorDebugInfo createErr(TaskInterfaces$ITaskParam param, TaskInterfaces$ITask<?> task, Throwable optException, String msg) {
		return createErr(getTag(param), getTaskId(task), optException, msg);
	}

	/**
	 * The four-argument factory that the other createErr overloads delegate to. With
	 * keepStackTraces off, only the exception's toString (class name and message) is kept. With it
	 * on, the full printed stack trace is kept. Logging happens on every call while logErrors is
	 * set, even if the caller drops the info afterwards.
	 */
	public static TaskErrors$TaskErrorDebugInfo createErr(String tag, String taskId, Throwable optException, String msg) {
		String excInfo = null;
		if (optException != null) {
			if (keepStackTraces) {
				StringWriter sw = new StringWriter();
				optException.printStackTrace(new PrintWriter(sw));
				excInfo = sw.toString();
			} else {
				excInfo = optException.toString();
			}
		}
		if (logErrors) {
			// For example, task id "load" and msg "timeout" log "Task error (task: load):
			// timeout", with the exception's trace attached when there is one.
			String logMsg = "Task error (task: " + taskId + "): " + msg;
			if (optException != null)
				LogUtils.e(tag, logMsg, optException);
			else
				LogUtils.e(tag, logMsg);
		}
		return new TaskErrors$TaskErrorDebugInfo(tag, taskId, msg, excInfo);
	}

	/**
	 * Null tag, task id and msg become empty strings. optExceptionInfo stays null to mean "no
	 * exception", which writeOpt and toString rely on.
	 */
	private TaskErrors$TaskErrorDebugInfo(String tag, String taskId, String msg, String optExceptionInfo) {
		this.tag = tag != null ? tag : "";
		this.taskId = taskId != null ? taskId : "";
		this.msg = msg != null ? msg : "";
		this.optExceptionInfo = optExceptionInfo;
		this.timeStampElapsedRealtime = SystemClock.elapsedRealtime();
	}

	/**
	 * Reads the fields in exactly the order save writes them, so any change to one side must be
	 * made on the other too.
	 */
	public TaskErrors$TaskErrorDebugInfo(ApiDataIO$ApiDataInput in) {
		this.tag = in.readString();
		this.taskId = in.readString();
		this.msg = in.readString();
		this.optExceptionInfo = in.readOptString();
		this.timeStampElapsedRealtime = in.readLong();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		out.write(tag);
		out.write(taskId);
		out.write(msg);
		out.writeOpt(optExceptionInfo);
		out.write(timeStampElapsedRealtime);
	}

	public String getTag() { return tag; }
	public String getMsg() { return msg; }
	public long getTimeStampElapsedRealtime() { return timeStampElapsedRealtime; }

	@Override
	public String toString() {
		// For example, tag "LoadParam", task "t1", an empty msg and no exception give "LoadParam,
		// task t1". Exception text goes on its own line.
		return tag + ", task " + taskId + (msg.isEmpty() ? "" : ": " + msg) + (optExceptionInfo != null ? "\n" + optExceptionInfo : "");
	}

	private static String getTag(TaskInterfaces$ITaskParam param) {
		return param != null ? param.getLogTag() : "";
	}

	private static String getTaskId(TaskInterfaces$ITask<?> task) {
		return task != null ? task.getId() : "";
	}
}

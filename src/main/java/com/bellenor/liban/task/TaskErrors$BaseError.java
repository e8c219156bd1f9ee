package com.bellenor.liban.task;

import com.bellenor.liban.R;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

/**
 * The general errors of the task framework, told apart by id: success, an unknown failure, a
 * failed connection, an answer the app could not read, a file that could not be written.
 */
public class TaskErrors$BaseError extends TaskErrors$TaskError {
	public static final ApiBase$ApiCreator<TaskErrors$BaseError> CREATOR = new ApiBase$ApiCreator<TaskErrors$BaseError>() {
		@Override public TaskErrors$BaseError create(ApiDataIO$ApiDataInput in) { return new TaskErrors$BaseError(in); }
		@Override public TaskErrors$BaseError[] newArray(int size) { return new TaskErrors$BaseError[size]; }
	};

	public static final int ID_OK = 0;
	public static final int ID_UNKNOWN = -1;
	/** The server could not be reached, or the connection broke or timed out. */
	public static final int ID_CONNECTION_COMMUNICATION = -2;
	/** The server answered with something the app could not read (a bad status or body). */
	public static final int ID_CONNECTION_UNEXPECTED_RES = -3;
	/** A downloaded file could not be written to storage. */
	public static final int ID_FILE_WRITE = -7;

	private final int id;

	public TaskErrors$BaseError(TaskErrors$TaskErrorDebugInfo debugInfo, int id) {
		super(debugInfo);
		this.id = id;
	}

	public TaskErrors$BaseError(ApiDataIO$ApiDataInput in) {
		super(in);
		this.id = in.readInt();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		out.write(id);
	}

	public static TaskErrors$BaseError createOk(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$BaseError(debugInfo, ID_OK);
	}

	public static TaskErrors$BaseError createOk(TaskInterfaces$ITaskParam param, TaskInterfaces$ITask<?> task) {
		return createOk(TaskErrors$TaskErrorDebugInfo.createOk(param, task));
	}

	public static TaskErrors$BaseError createOkNoTask() {
		return createOk(TaskErrors$TaskErrorDebugInfo.createOk("", ""));
	}

	public static TaskErrors$BaseError createUnknown(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$BaseError(debugInfo, ID_UNKNOWN);
	}

	public static TaskErrors$BaseError createConnectionCommunication(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$BaseError(debugInfo, ID_CONNECTION_COMMUNICATION);
	}

	public static TaskErrors$BaseError createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$BaseError(debugInfo, ID_CONNECTION_UNEXPECTED_RES);
	}

	public static TaskErrors$BaseError createFileWrite(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$BaseError(debugInfo, ID_FILE_WRITE);
	}

	public static boolean isBaseError(TaskErrors$ITaskError error) {
		return error instanceof TaskErrors$BaseError;
	}

	/**
	 * True for a base error that says the server could not be reached or did not answer readably;
	 * such tasks may fall back to offline data.
	 */
	public static boolean isConnectionError(TaskErrors$ITaskError error) {
		if (!isBaseError(error))
			return false;
		int id = ((TaskErrors$BaseError)error).id;
		return id == ID_CONNECTION_COMMUNICATION || id == ID_CONNECTION_UNEXPECTED_RES;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean isOk() {
		return id == ID_OK;
	}

	@Override
	public String getMsg(TaskInterfaces$ITaskContext ctx) {
		switch (id) {
			case ID_OK:
				return "";
			case ID_CONNECTION_COMMUNICATION:
				return ctx.getAndroidContext().getString(R.string.err_connection_communication);
			case ID_CONNECTION_UNEXPECTED_RES:
				return ctx.getAndroidContext().getString(R.string.err_connection_unexpected_res);
			case ID_FILE_WRITE:
				return ctx.getAndroidContext().getString(R.string.err_file_write);
			default:
				return ctx.getAndroidContext().getString(R.string.err_unknown_error);
		}
	}
}

package com.bellenor.liban.task;

import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;

/**
 * Error with a code and a message text that is already resolved (e.g. from a server or a string
 * resource).
 */
public class TaskErrors$ErrCodeMsgError extends TaskErrors$TaskError {
	public static final ApiBase$ApiCreator<TaskErrors$ErrCodeMsgError> CREATOR = new ApiBase$ApiCreator<TaskErrors$ErrCodeMsgError>() {
		@Override public TaskErrors$ErrCodeMsgError create(ApiDataIO$ApiDataInput in) { return new TaskErrors$ErrCodeMsgError(in); }
		@Override public TaskErrors$ErrCodeMsgError[] newArray(int size) { return new TaskErrors$ErrCodeMsgError[size]; }
	};

	/** Code of an error that has only a message. */
	public static final int CODE_NONE = -1;

	private final int code;
	private final String msg;

	public TaskErrors$ErrCodeMsgError(TaskErrors$TaskErrorDebugInfo debugInfo, String msg) {
		this(debugInfo, CODE_NONE, msg);
	}

	public TaskErrors$ErrCodeMsgError(TaskErrors$TaskErrorDebugInfo debugInfo, int code, String msg) {
		super(debugInfo);
		this.code = code;
		this.msg = msg != null ? msg : "";
	}

	public TaskErrors$ErrCodeMsgError(ApiDataIO$ApiDataInput in) {
		super(in);
		this.code = in.readInt();
		this.msg = in.readString();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int flags) {
		super.save(out, flags);
		out.write(code);
		out.write(msg);
	}

	@Override
	public String getMsg(TaskInterfaces$ITaskContext ctx) {
		return msg;
	}
}

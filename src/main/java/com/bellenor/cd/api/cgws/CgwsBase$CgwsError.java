/*
 * Turns the server's JSON error fields into a task error. create reads "ErrorCode": when it is 0
 * or absent it returns an ok result, and otherwise a CgwsError holding the code and "ErrorMsg".
 * The error can be written to the library's data stream and rebuilt through CREATOR, and getMsg
 * builds the text shown to the user.
 */
package com.bellenor.cd.api.cgws;

import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class CgwsBase$CgwsError extends TaskErrors$TaskError
{
	private final int id;
	private final String msg;
	
	/**
	 * Rebuilds an error from the data stream by delegating to the stream constructor.
	 */
	public final static ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		@Override
		public CgwsBase$CgwsError create(ApiDataIO$ApiDataInput in) { return new CgwsBase$CgwsError(in); }
		@Override
		public CgwsBase$CgwsError[] newArray(int size) { return new CgwsBase$CgwsError[size]; }
	};
	
	public static TaskErrors$ITaskError create(CgwsBase$ICgwsParam param, TaskInterfaces$ITask task, JSONObject json)
	{ 
		// optInt yields 0 when the key is missing, so a reply without "ErrorCode" counts as
		// success.
		int id = json.optInt("ErrorCode", 0);
		if (id != 0)
			return new CgwsBase$CgwsError(TaskErrors$TaskErrorDebugInfo.createErr(param, task), id, JSONUtils.optStringNotNull(json, "ErrorMsg"));
		else
			return TaskErrors$BaseError.createOk(param, task);
	}
	
	public CgwsBase$CgwsError(TaskErrors$TaskErrorDebugInfo dbg, int id, String msg) {
		super(dbg);
		this.id = id;
		this.msg = msg;
	}
	/**
	 * Reads in the order save writes: base data first, then id, then msg. Changing either side
	 * alone breaks restoring.
	 */
	public CgwsBase$CgwsError(ApiDataIO$ApiDataInput in) {
		super(in);
		this.id = in.readInt();
		this.msg = in.readString();
	}

	@Override
	public void save(ApiDataIO$ApiDataOutput out, int falgs) {
		super.save(out, falgs);
		out.write(this.id);
		out.write(this.msg);
	}
	
	@Override
	public String getMsg(TaskInterfaces$ITaskContext context)
	{
		// Starts from the localized generic server error text. A non-empty server message follows
		// on a new line, giving "<generic text>\n<ErrorMsg>"; a null or empty message leaves the
		// generic text alone.
		StringBuilder msgStr = new StringBuilder(context.getAndroidContext().getString(R$string.err_server_error));
		
		if (!TextUtils.isEmpty(this.msg))
			msgStr.append("\n" + this.msg);
		
		return msgStr.toString();		
	}
}

/*
 * Error type for failed IPWS calls, made either from a response JSON object or from a "code
 * message" string. It carries the numeric server code and an HTML message, and it is saved and
 * restored in the same field order. For an unrecognised JSON reply, create(JSONObject, ...) hands
 * off to the param's no-data hook or returns an OK error.
 */
package com.bellenor.cd.api.ipws;

import android.text.Html;
import android.text.TextUtils;

import com.bellenor.cd.api.R$string;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ErrCodeMsgError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.JSONUtils;

import org.json.JSONObject;

public class IpwsCommon$IpwsError extends TaskErrors$TaskError {
	public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator() {
		public IpwsCommon$IpwsError create(ApiDataIO$ApiDataInput input) {
			return new IpwsCommon$IpwsError(input);
		}
		
		public IpwsCommon$IpwsError[] newArray(int size) {
			return new IpwsCommon$IpwsError[size];
		}
	};

	
	/**
	 * Numeric server code, or -1 when the message string had no parsable leading number.
	 */
	public final int id;
	public final String msg;
	
	
	public IpwsCommon$IpwsError(TaskErrors$TaskErrorDebugInfo debugInfo, int id, String msg) {
		super(debugInfo);

		this.id = id;
		this.msg = msg;
	}
	
	/**
	 * The base class reads its part first, so these reads must stay in the same order as the
	 * writes in save.
	 */
	public IpwsCommon$IpwsError(ApiDataIO$ApiDataInput input) {
		super(input);
		
		this.id = input.readInt();
		this.msg = input.readString();
	}
	
	@Override
	public void save(ApiDataIO$ApiDataOutput output, int flags) {
		super.save(output, flags);
		
		output.write(id);
		output.write(msg);
	}

	@Override
	public String getMsg(TaskInterfaces$ITaskContext ctx) {
		return getDecoratedMsg(ctx).toString();
	}
	
	/**
	 * The stored message is parsed as HTML, so getMsg returns the text with its tags removed.
	 */
	@Override
	public CharSequence getDecoratedMsg(TaskInterfaces$ITaskContext ctx) {
		return Html.fromHtml(msg);
	}
	
	
	public static boolean isIpwsError(final TaskErrors$ITaskError error) {
		return error instanceof IpwsCommon$IpwsError;
	}
	
	
	/**
	 * A reply holding both "ExceptionType" and "Message" is a server fault. A null or missing "d"
	 * is a failure only if the param's createErrorForNoDataIfNeeded returns an error. Anything
	 * else counts as success.
	 */
	public static TaskErrors$ITaskError create(JSONObject jObj, IpwsCommon$IIpwsContext ctx, IpwsCommon$IpwsParam param, TaskInterfaces$ITask task) {
		if(jObj.has("ExceptionType") && jObj.has("Message")) {
			return create(JSONUtils.optStringNotNull(jObj, "Message"), ctx, param.getLogTag(), task.getId());
		} else if(jObj.isNull("d")) {
			final TaskErrors$ITaskError error = param.createErrorForNoDataIfNeeded(ctx, task);
			
			if(error != null) {
				return error;
			}
		}
		
		return TaskErrors$BaseError.createOk(param, task);
	}

	/**
	 * The text before the first space must parse as an integer code. For example, "12 Bad date"
	 * gives id 12 and msg "Bad date", and codes 29 and 30 swap the message for the localized
	 * trip-not-found string. "abc def" fails the parse and "12" has no space, so both keep the
	 * whole string with id -1. Null or empty input becomes an unknown error instead.
	 */
	public static TaskErrors$ITaskError create(String codeWtMsg, IpwsCommon$IIpwsContext ctx, String debugTag, String taskID) {
		if(TextUtils.isEmpty(codeWtMsg)) {
			return TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(debugTag, taskID, null, "codeWtMsg is empty"));
		} else {
			final int idx = codeWtMsg.indexOf(' ');
			
			if(idx >= 0) {
				try {
					final int code = Integer.parseInt(codeWtMsg.substring(0, idx));
					
					switch (code) {
					case 29:
					case 30:
						return new IpwsCommon$IpwsError(TaskErrors$TaskErrorDebugInfo.createErr(debugTag, taskID), code, ctx.getAndroidContext().getString(R$string.err_trip_not_found));
					default:
						return new IpwsCommon$IpwsError(TaskErrors$TaskErrorDebugInfo.createErr(debugTag, taskID), code, codeWtMsg.substring(idx + 1));
					}
					
				} catch (NumberFormatException e) {
					return new IpwsCommon$IpwsError(TaskErrors$TaskErrorDebugInfo.createErr(debugTag, taskID, e, ""), -1, codeWtMsg);
				}
			} else {
				return new IpwsCommon$IpwsError(TaskErrors$TaskErrorDebugInfo.createErr(debugTag, taskID), -1, codeWtMsg);
			}
		}
	}
	
	public static TaskErrors$ErrCodeMsgError createStationNotFoundError(TaskErrors$TaskErrorDebugInfo debugInfo) {
		return new TaskErrors$ErrCodeMsgError(debugInfo, GlobalContextLib.get().getAndroidContext().getString(R$string.err_ipws_stop_not_found));
	}
}

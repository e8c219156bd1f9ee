package com.bellenor.liban.ws;

import com.bellenor.liban.task.TaskCommon$TaskParam;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the web-service params. A subclass builds the HTTP request (createRequest) and turns the
 * answer into its result (createResult); this class sends it with the subclass's client. A request
 * that fails to connect or breaks off is tried again up to getRetries times, then ends as a
 * connection error; an answer whose status code is not acceptable ends as an unexpected-response
 * error. A task cancelled meanwhile gives null.
 */
public abstract class WsBase$WsParam extends TaskCommon$TaskParam<WsBase$IWsResult> implements WsBase$IWsParam {
	private static OkHttpClient defaultClient;

	public WsBase$WsParam() {
	}

	/** How many times the request is sent at most. */
	protected int getRetries(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		return 1;
	}

	/** The client for the given attempt (0 for the first); by default one shared client, 30 s timeouts. */
	protected OkHttpClient getClient(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task, int attempt) {
		synchronized (WsBase$WsParam.class) {
			if (defaultClient == null) {
				defaultClient = new OkHttpClient.Builder()
						.connectTimeout(30000, TimeUnit.MILLISECONDS)
						.readTimeout(30000, TimeUnit.MILLISECONDS)
						.writeTimeout(30000, TimeUnit.MILLISECONDS)
						.build();
			}
			return defaultClient;
		}
	}

	/** By default any 2xx status. */
	protected boolean isResponseCodeAcceptable(int code) {
		return code >= 200 && code < 300;
	}

	protected abstract Request.Builder createRequest(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task);

	/** Turns an answer with an acceptable status into the result; the response is closed afterwards. */
	protected abstract WsBase$IWsResult createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task, Response response);

	@Override
	public abstract WsBase$IWsResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError error);

	@Override
	public WsBase$IWsResult createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task) {
		int retries = Math.max(1, getRetries(ctx, task));
		TaskErrors$ITaskError error = null;

		for (int attempt = 0; attempt < retries; attempt++) {
			if (task.isCanceled())
				return null;

			Request request = createRequest(ctx, task).build();
			Call call = getClient(ctx, task, attempt).newCall(request);
			try (Response response = call.execute()) {
				if (task.isCanceled())
					return null;
				if (!isResponseCodeAcceptable(response.code())) {
					return createErrorResult(ctx, task, TaskErrors$BaseError.createConnectionUnexpectedRes(
							TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "HTTP status " + response.code() + " from " + request.url())));
				}
				return createResult(ctx, task, response);
			} catch (IOException | UncheckedIOException e) {
				error = TaskErrors$BaseError.createConnectionCommunication(
						TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "Request to " + request.url() + " failed (attempt " + (attempt + 1) + " of " + retries + ")"));
			}
		}

		if (task.isCanceled())
			return null;
		return createErrorResult(ctx, task, error);
	}
}

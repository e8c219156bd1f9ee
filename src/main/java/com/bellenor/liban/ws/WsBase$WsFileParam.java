/*
 * Each attempt of the base class's retry loop first calls createRequest, which measures the file
 * and stores the resume offset in the task's process objects, and then createResult, which reads
 * that offset back. A failure while reading the body is rethrown unchecked, so the base class
 * sends the request again, and the next createRequest continues from the bytes already on disk
 * when resume is set. Equality and hashing use only url and filePath.
 */
package com.bellenor.liban.ws;

import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.EqualsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL (GET) into a file. With resume, a partly downloaded file is continued with a
 * Range request when the server supports it; otherwise the file is written anew. With
 * reportProgress, the task gets progress in ten-thousandths of the file length (when the server
 * tells the length). A file that can't be written ends as BaseError id ID_FILE_WRITE; a cancelled
 * task stops the download and gives null.
 */
public class WsBase$WsFileParam extends WsBase$WsParam {
	/**
	 * Process-object key that carries the resume offset from createRequest to createResult within
	 * the same attempt.
	 */
	private static final String BUNDLE_RESUME_FROM = "WsFileParam.BUNDLE_RESUME_FROM";

	private final String url;
	private final String filePath;
	private final TaskCommon$TaskExecutionSettings executionSettings;
	private final boolean resume;
	private final boolean reportProgress;

	public WsBase$WsFileParam(String url, String filePath, TaskCommon$TaskExecutionSettings executionSettings, boolean resume, boolean reportProgress) {
		this.url = url;
		this.filePath = filePath;
		this.executionSettings = executionSettings;
		this.resume = resume;
		this.reportProgress = reportProgress;
	}

	public String getUrl() { return url; }

	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx) {
		return executionSettings;
	}

	@Override
	protected int getRetries(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		// Up to three sends in all; only connection or read failures lead to another send.
		return 3;
	}

	@Override
	protected Request.Builder createRequest(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		Request.Builder b = new Request.Builder().url(url).get();
		File file = new File(filePath);
		// Measured again on each attempt, so bytes written by a failed attempt count toward the
		// offset.
		long resumeFrom = resume && file.exists() ? file.length() : 0;
		task.putProcessObj(BUNDLE_RESUME_FROM, resumeFrom);
		// Only a positive offset asks for a range: 5000 bytes on disk gives bytes=5000-.
		if (resumeFrom > 0)
			b.header("Range", "bytes=" + resumeFrom + "-");
		return b;
	}

	@Override
	protected WsBase$IWsResult createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task, Response response) {
		ResponseBody body = response.body();
		if (body == null) {
			return createErrorResult(ctx, task, TaskErrors$BaseError.createConnectionUnexpectedRes(
					TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "No body")));
		}
		Object resumeFromObj = task.getProcessObj(BUNDLE_RESUME_FROM);
		// The stored offset applies only to a 206 answer. Any other 2xx answer, such as 200 with
		// the whole file, gives 0, so the file is opened below without append and overwritten.
		long resumeFrom = resumeFromObj != null && response.code() == 206 ? (Long)resumeFromObj : 0;
		long contentLength = body.contentLength();
		// contentLength is -1 when unknown, which keeps total at -1 and turns progress off; offset
		// 5000 with 15000 left gives total 20000.
		long total = contentLength >= 0 ? resumeFrom + contentLength : -1;

		File file = new File(filePath);
		File dir = file.getParentFile();
		// The second exists check covers the directory appearing between the calls, so only a
		// directory that is still absent is an error.
		if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
			return createErrorResult(ctx, task, TaskErrors$BaseError.createFileWrite(
					TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "Can't create dir " + dir)));
		}

		TaskErrors$ITaskError writeError = null;
		boolean canceled = false;
		// Append only when continuing a 206 answer; both streams close when the block ends,
		// including on cancel.
		try (OutputStream out = new FileOutputStream(file, resumeFrom > 0); InputStream in = body.byteStream()) {
			byte[] buf = new byte[16 * 1024];
			long done = resumeFrom;
			int lastProgress = -1;
			while (true) {
				if (task.isCanceled()) {
					canceled = true;
					break;
				}
				int len;
				try {
					len = in.read(buf);
				} catch (IOException e) {
					// Reading the answer failed: a connection problem, so the request is sent again.
					throw new UncheckedIOException(e);
				}
				if (len < 0)
					break;
				out.write(buf, 0, len);
				done += len;
				if (reportProgress && total > 0) {
					// Long arithmetic before the cast: done 10000 of total 20000 gives 5000, and
					// repeated values are reported once.
					int progress = (int)(done * 10000 / total);
					if (progress != lastProgress) {
						lastProgress = progress;
						task.onTaskProgress(progress, null);
					}
				}
			}
		} catch (IOException e) {
			// Opening, writing or closing the file failed.
			writeError = TaskErrors$BaseError.createFileWrite(TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, "Can't write " + filePath));
		}

		// Cancel is checked before the write error, so a cancelled download gives null even if
		// closing the file failed.
		if (canceled)
			return null;
		if (writeError != null)
			return createErrorResult(ctx, task, writeError);
		// Success carries no parsed content, only the OK error.
		return new WsBase$WsResult(this, TaskErrors$BaseError.createOk(this, task));
	}

	@Override
	public WsBase$IWsResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask<?> task, TaskErrors$ITaskError error) {
		return new WsBase$WsResult(this, error);
	}

	@Override
	public int hashCode() {
		int hash = 17;
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(url);
		hash = hash * 29 + EqualsUtils.hashCodeCheckNull(filePath);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof WsBase$WsFileParam)) return false;
		WsBase$WsFileParam lhs = (WsBase$WsFileParam)o;
		return EqualsUtils.equalsCheckNull(url, lhs.url) && EqualsUtils.equalsCheckNull(filePath, lhs.filePath);
	}
}

/*
 * Builds a diagnostic report for a reference id and uploads it as a background job. enqueueWork
 * schedules a one-time job that waits for a connected network. When the job runs, onStartWorkExt
 * packs the database files, the journal, a serialized task-cache history, the default preferences
 * XML, app and device info and the logs into an in-memory zip, Base64-encodes it and starts the
 * send task. onTaskCompletedExt then turns that task's result into the job's success or failure,
 * while an exception during packing ends the job as a failure before anything is sent.
 */
package com.bellenor.cd.app.work;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.bellenor.cd.api.cgws.CgwsSendReport$CgwsSrParam;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutputStreamWrp;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.base.GlobalContextLib;
import com.bellenor.liban.task.TaskInterfaces$ITaskResult;
import com.bellenor.liban.task.TaskWorker;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ReportProblemWorker extends TaskWorker {
	
	private final static String TAG = ReportProblemWorker.class.getSimpleName();

	/**
	 * The reference id travels under the "refId" input key, which onStartWorkExt reads back.
	 */
	public static void enqueueWork(String refId) {
		Constraints constraints = new Constraints.Builder()
													.setRequiredNetworkType(NetworkType.CONNECTED)
													.build();
		
		OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(ReportProblemWorker.class)
				.setConstraints(constraints)
				.setInputData(new Data.Builder().putString("refId", refId).build())
				.build();
				
		WorkManager.getInstance().enqueue(uploadWorkRequest);
	}
	
	public ReportProblemWorker(Context context, WorkerParameters params) {
		super(context, params);
	}
	
	
	@Override
	protected void onStartWorkExt() {
		try {
			String refId = getInputData().getString("refId");
			
			GlobalContextLib globalContext = GlobalContext.get();
			
			List<String> dbFilesList = globalContext.getDbFilesList();

			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			
			// The zip writes through a buffer into the byte array, so the whole archive exists
			// only in memory; closing it at the end of this try block writes the zip directory and
			// flushes the buffer, which must happen before toByteArray below or the bytes would be
			// incomplete.
			try (ZipOutputStream localZipOutputStream = new ZipOutputStream(new BufferedOutputStream(localByteArrayOutputStream))) {
				
				// One 8192-byte scratch buffer is shared by every copyFileToStreamIfCan call and
				// also sets that method's read buffer size.
				byte[] arrayOfByte = new byte[8192];

	            for (int i = 0; i < dbFilesList.size(); i++) {
					// Each listed name is first passed to writePortableDbFileIfNeeded, and the
					// returned name is looked up in the app's file storage, while the zip entry
					// keeps the original name from the list.
					String dbFilePortableName = globalContext.writePortableDbFileIfNeeded(dbFilesList.get(i));
					copyFileToStreamIfCan(getApplicationContext().getFileStreamPath(dbFilePortableName), dbFilesList.get(i), arrayOfByte, localZipOutputStream);
	            }
				
	            File dbFullFilePath = getApplicationContext().getDatabasePath("mapphonelib.db");
	            copyFileToStreamIfCan(dbFullFilePath, dbFullFilePath.getName(), arrayOfByte, localZipOutputStream);
	            
	            // The journal sits beside the database file and is added only if it exists at this
	            // moment.
	            File fileJournal = new File(dbFullFilePath.getParent(), dbFullFilePath.getName() + "-journal");
	            copyFileToStreamIfCan(fileJournal, fileJournal.getName(), arrayOfByte, localZipOutputStream);
	            
	            // The entry is opened first because the wrapper writes straight into the zip
	            // through a DataOutputStream, so the serialized history lands inside this entry.
	            localZipOutputStream.putNextEntry(new ZipEntry("TaskCacheParams" + ".obj"));
	            List taskCacheParams = globalContext.getTaskCache().generateHistoryParams();
	            ApiDataIO$ApiDataOutputStreamWrp apiDataIOWrp = new ApiDataIO$ApiDataOutputStreamWrp(new DataOutputStream(localZipOutputStream), 1);
	            
	            apiDataIOWrp.writeWithNames(taskCacheParams, 0);
				
				File filesDir = getApplicationContext().getFilesDir();
				// The preferences file lives in a "shared_prefs" folder next to the files
				// directory, so its path is built from that directory's parent; the file is
				// skipped when the parent cannot be resolved.
				if (filesDir != null && filesDir.exists() && filesDir.getParentFile() != null) {
					File fileFullPath = new File(filesDir.getParentFile().getAbsolutePath() + File.separator + "shared_prefs" + File.separator + getApplicationContext().getPackageName() + "_preferences.xml");
					copyFileToStreamIfCan(fileFullPath, fileFullPath.getName(), arrayOfByte, localZipOutputStream);
				}

				localZipOutputStream.putNextEntry(new ZipEntry("CommonInfo.txt"));

				// The PrintStream is left open because closing it would also close the zip stream;
				// the next putNextEntry ends this entry.
				PrintStream localPrintStream = new PrintStream(localZipOutputStream);
				localPrintStream.println("App version name: " + AppUtils.getAppVersionName());
				localPrintStream.println("App version code: " + AppUtils.getAppVersionCodeRaw());
				localPrintStream.println("Device model name: " + AppUtils.getModelName());
				localPrintStream.println("Device Android SDK_INT: " + Build.VERSION.SDK_INT);
				
				localZipOutputStream.putNextEntry(new ZipEntry("LogUtilsLogs.txt"));
				LogUtils.copyLogsToStream(localZipOutputStream);
			}

			// With Base64.DEFAULT, every 3 bytes become 4 characters and line breaks are inserted,
			// so a 3000-byte zip gives 4000 characters plus the breaks.
			byte[] content = localByteArrayOutputStream.toByteArray();
			String contentBase64 = Base64.encodeToString(content, Base64.DEFAULT);


			CgwsSendReport$CgwsSrParam param = new CgwsSendReport$CgwsSrParam(contentBase64 ,refId);

			LogUtils.d(TAG, "Sending report data (bytes length: " + content.length + ", base64 length: " + contentBase64.length() + ")...");
			// The result arrives later in onTaskCompletedExt, which ends the work; this method
			// returns without finishing it.
			executeTask("TASK_SEND_REPORT", param, null, false);
			
		} catch (Exception ex)
		{
			LogUtils.e(TAG, "onStartWorkExt", ex);
			finishWork(ListenableWorker.Result.failure());
		}
		
	}

	/**
	 * This worker starts only TASK_SEND_REPORT, so any other task name throws; a valid result ends
	 * the job as success, anything else logs the error message and ends it as failure.
	 */
	@Override
	protected void onTaskCompletedExt(String taskName, TaskInterfaces$ITaskResult res, Bundle extras) {
		if (taskName.equals("TASK_SEND_REPORT")) {
			if (res.isValidResult()) {
				LogUtils.d(TAG, "Report data sent successfully");
				finishWork(ListenableWorker.Result.success());
			} else {
				LogUtils.d(TAG, "Report data sending failes:\n" + res.getError().getMsg(GlobalContext.get()));
				finishWork(ListenableWorker.Result.failure());
			}
		} else throw new Exceptions$NotImplementedException();
	}
	
	
	/**
	 * A missing file is skipped, so the archive holds only the files that exist. The file is read
	 * in chunks of the buffer length until read returns -1; a 20000-byte file takes reads of 8192,
	 * 8192 and 3616 bytes. The entry is left open for the next putNextEntry or the zip's close to
	 * end.
	 */
	private void copyFileToStreamIfCan(File srcFile, String zipFileName, byte[] arrayOfByte, ZipOutputStream localZipOutputStream) throws IOException {
		if (srcFile.exists()) {
			try (BufferedInputStream localBufferedInputStream = new BufferedInputStream(new FileInputStream(srcFile), arrayOfByte.length)) {
				localZipOutputStream.putNextEntry(new ZipEntry(zipFileName));
				
				for (;;) {
					int j = localBufferedInputStream.read(arrayOfByte, 0, arrayOfByte.length);
					if (j == -1)
						break;
					localZipOutputStream.write(arrayOfByte, 0, j);
				}
			}
		}
	}
}

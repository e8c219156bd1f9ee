/*
 * Base for the JSON web-service calls. createRequest builds a body of common app and device
 * fields, lets the subclass extend or replace it through getPostContent, wraps the result under
 * "param" and posts it to getUrl. createResult reads the reply as JSON and hands it to the
 * subclass's typed createResult. A JSONException from either step becomes an error result instead
 * of escaping. getClient hands out one lazily built HTTP client, held in a static field, and
 * getRetries allows three retries.
 */
package com.bellenor.cd.api.cgws;

import android.net.Uri;

import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.ws.WsBase$IWsResult;
import com.bellenor.liban.ws.WsBase$WsParam;
import com.bellenor.liban.ws.WsUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CgwsBase$CgwsParam extends WsBase$WsParam implements CgwsBase$ICgwsParam
{
	/**
	 * Created on the first getClient call and reused afterwards; access is guarded by the class
	 * lock.
	 */
	private static OkHttpClient unsecureClient;
	
	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext context) { return TASK_EXECUTION_SETTINGS_CGWS; }
	/**
	 * One settings object returned for every instance of this family.
	 */
	public static final TaskCommon$TaskExecutionSettings TASK_EXECUTION_SETTINGS_CGWS = new TaskCommon$TaskExecutionSettings(CgwsBase$CgwsParam.class.getSimpleName(), true);
	
	/**
	 * The count is fixed and does not depend on the context or task.
	 */
	@Override
	protected int getRetries(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task) { return 3; }
	
	@Override
	protected OkHttpClient getClient(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, int attempt) { 
		// The class lock makes the null check and the creation one step, so concurrent first calls
		// cannot build two clients. The connect, read and write timeouts are 30 seconds each, and
		// the attempt number is ignored.
		synchronized (CgwsBase$CgwsParam.class) {
			if (unsecureClient == null)
				unsecureClient = new OkHttpClient.Builder()
						.connectTimeout(30000, TimeUnit.MILLISECONDS)
						.readTimeout(30000, TimeUnit.MILLISECONDS)
						.writeTimeout(30000, TimeUnit.MILLISECONDS)
						.build();
			return unsecureClient;
		}
	}

	protected String getUrl()
	{		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https").authority("cd-ws.example").path("AndroidService.svc/" + getSubPath() + "/");		
		return builder.toString();				
	}
	@Override
	protected Request.Builder createRequest(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task)
	{
		String url = getUrl();		
		try
		{		
			// debug builds report the package name without the ".debug" suffix
			String packageName = context.getAndroidContext().getPackageName();
			// For example, "com.app.debug" becomes "com.app"; names without the suffix pass
			// unchanged.
			if (packageName.endsWith(".debug")) packageName = packageName.substring(0, packageName.length() - ".debug".length());			

			JSONObject obj = new JSONObject();
			obj.put("ServiceVersion", "1");
			// The version code is sent as a string, not a JSON number.
			obj.put("AppVersion", Integer.toString(AppUtils.getAppVersionCodeRaw()));
			obj.put("AppId", packageName);			
			obj.put("Lang", context.getAppCurrentLangAbbrev());
			obj.put("Country", context.getPrimaryCountryAbbrev());
			obj.put("DensityDpi", context.getAndroidContext().getResources().getDisplayMetrics().densityDpi);
			
			// Whatever the subclass returns is what gets sent. If it returns a new object instead
			// of extending obj, the common fields above are not included.
			obj = getPostContent((CgwsBase$ICgwsContext)context, task, obj);
			
			JSONObject params = new JSONObject();
			// The server receives the body wrapped as {"param": {...}}.
			params.put("param", obj);			
			
			return WsUtils.createRequestAcceptingJsonResponse(url, params);
		}
		catch (JSONException ex)
		{
			LogUtils.e(getLogTag(), "", ex);
			// createRequest declares no checked exception, so the JSONException is logged and
			// rethrown unchecked.
			throw new RuntimeException(ex);
		}
	}
	@Override
	protected final WsBase$IWsResult createResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, Response httpResult)
	{
		try
		{
			JSONObject jsonRes = WsUtils.readResponseJson(httpResult);
			// The cast requires the task context to implement ICgwsContext; any other context
			// throws ClassCastException.
			return createResult((CgwsBase$ICgwsContext)context, task, jsonRes);
		}
		catch (JSONException ex)
		{
			// Covers both a reply that is not valid JSON and a subclass parse that throws, such as
			// a missing key. Either case becomes an unexpected-result connection error.
			return createErrorResult(TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, ex, "")));
		}		
	}
	protected abstract JSONObject getPostContent(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject postContent) throws JSONException;
	protected abstract CgwsBase$CgwsResult createResult(CgwsBase$ICgwsContext ctx, TaskInterfaces$ITask task, JSONObject res) throws JSONException;	
	
	@Override
	public WsBase$IWsResult createErrorResult(TaskInterfaces$ITaskContext context, TaskInterfaces$ITask task, TaskErrors$ITaskError error) { return createErrorResult(error); }
	public abstract CgwsBase$CgwsResult createErrorResult(TaskErrors$ITaskError error);
	
	/**
	 * Path segment placed after the service name in getUrl.
	 */
	protected abstract String getSubPath();	
}

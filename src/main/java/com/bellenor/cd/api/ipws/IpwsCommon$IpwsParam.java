/*
 * Base for IPWS web-service calls. It builds a JSON POST to "IP.svc/<subPath>" with the app
 * language and the subclass content. It runs the request through a shared OkHttp client chosen by
 * timeout mode and attempt number. It then turns the JSON reply into an IpwsResult holding an
 * IpwsError or OK error, parsing the value only on success. Clients are cached in a static map
 * keyed by their three timeouts and guarded by that map. The same JSON handling also syncs server
 * time into the context and may delay the call first.
 */
package com.bellenor.cd.api.ipws;

import android.net.Uri;
import android.os.SystemClock;

import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.task.TaskCommon$TaskExecutionSettings;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.ws.WsBase$IWsResult;
import com.bellenor.liban.ws.WsBase$WsParam;
import com.bellenor.liban.ws.WsUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IpwsCommon$IpwsParam extends WsBase$WsParam {

	/**
	 * Cache key for one client. It is equal by value over the three millisecond timeouts.
	 */
	private static class ClientTimeouts {
		public int connectTimeout;
		public int writeTimeout;
		public int readTimeout;
		
		public ClientTimeouts(final int connectTimeout, final int writeTimeout, final int readTimeout) {
			this.connectTimeout = connectTimeout;
			this.writeTimeout = writeTimeout;
			this.readTimeout = readTimeout;
		}

		@Override
		public int hashCode() {
			int hash = 17;
			hash = 29 * hash + connectTimeout;
			hash = 29 * hash + writeTimeout;
			hash = 29 * hash + readTimeout;
			return hash;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o) return true;
			if(!(o instanceof ClientTimeouts)) return false;
			ClientTimeouts other = (ClientTimeouts)o;

			return connectTimeout == other.connectTimeout &&
					writeTimeout == other.writeTimeout &&
					readTimeout == other.readTimeout;
		}
		
		/**
		 * Stored keys are copies, so the shared lookup key can be changed without corrupting map
		 * entries.
		 */
		public ClientTimeouts clone() {
			return new ClientTimeouts(connectTimeout, writeTimeout, readTimeout);
		}
	}
	
	public static final TaskCommon$TaskExecutionSettings TASK_EXECUTION_SETTINGS_IPWS = new TaskCommon$TaskExecutionSettings(IpwsCommon$IpwsParam.class.getSimpleName(), false);

	/**
	 * The first client is built once, and every cached client is derived from it with newBuilder.
	 */
	private static OkHttpClient baseClient;
	private static final HashMap<ClientTimeouts, OkHttpClient> syncClients = new HashMap<ClientTimeouts, OkHttpClient>();

	/**
	 * A single reused lookup key. It may only be changed inside synchronized(syncClients), or two
	 * lookups would overwrite each other's timeouts.
	 */
	private final static ClientTimeouts tmpClientTimeouts = new ClientTimeouts(30000, 30000, 30000);
	
	/**
	 * Long.MIN_VALUE means no short-timeout window has started. Other values are compared against
	 * SystemClock.elapsedRealtime.
	 */
	private static volatile long shortConnTimeoutsTimeStamp = Long.MIN_VALUE;
	
	private final int shortTimeoutsMode;

	/**
	 * Production servers get a plain 30-second base client. Other server types get the all-trust
	 * builder, using whichever timeouts the first call asked for. Each distinct timeout triple
	 * then gets one derived client, built on the first request and reused afterwards.
	 */
	private static OkHttpClient getClient(TaskInterfaces$ITaskContext ctx, int connectTimeout, int writeTimeout, int readTimeout) {
		synchronized (syncClients) {
			if(baseClient == null) {
				if(IpwsCommon$IpwsServerInfo.isProductionServer(((IpwsCommon$IIpwsContext)ctx).getIpwsServerInfo().type)) {
					baseClient = new OkHttpClient.Builder().connectTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).build();
				} else {
					baseClient = WsUtils.createAllTrustClientBuilder(connectTimeout, writeTimeout, readTimeout).build();
				}
			}

			tmpClientTimeouts.connectTimeout = connectTimeout;
			tmpClientTimeouts.writeTimeout = writeTimeout;
			tmpClientTimeouts.readTimeout = readTimeout;
			
			OkHttpClient client = syncClients.get(tmpClientTimeouts);
			
			if(client == null) {
				client = baseClient.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS).readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
				syncClients.put(tmpClientTimeouts.clone(), client);
			}
			
			return client;
		}
	}
	
	
	public IpwsCommon$IpwsParam(final int shortTimeoutsMode) {
		this.shortTimeoutsMode = shortTimeoutsMode;
	}
	
	public int getShortTimeoutsMode() {
		return shortTimeoutsMode;
	}
	
	/**
	 * This is true only for modes other than 0 and 3, with a window stamp set less than 5 minutes
	 * (300000 ms) from now and the context allowing short timeouts.
	 */
	private synchronized boolean isInShortTimeoutsMode(IpwsCommon$IIpwsContext ctx) {
		return getShortTimeoutsMode() != 0 && getShortTimeoutsMode() != 3 
				&& shortConnTimeoutsTimeStamp != Long.MIN_VALUE && ctx.canApplyShortTimeoutsToWsTasks() 
				&& Math.abs(SystemClock.elapsedRealtime() - shortConnTimeoutsTimeStamp) < 1000 * 60 * 5
				&& ctx.canApplyShortTimeoutsToWsTasks();
	}
	public static synchronized void resetShortConnTimeoutsTimeStamp() {
		shortConnTimeoutsTimeStamp = Long.MIN_VALUE;
	}
	
	@Override
	public TaskCommon$TaskExecutionSettings getExecutionSettings(TaskInterfaces$ITaskContext ctx) {
		return TASK_EXECUTION_SETTINGS_IPWS;
	}
	
	
	/**
	 * This is fixed at 1, and subclasses cannot change it because the method is final.
	 */
	protected final int getRetries(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		return 1;
	}
	
	
	protected abstract JSONObject getPostContent(final IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, final JSONObject jInner) throws JSONException;
	
	/**
	 * Modes 0 and 3 always get 30 seconds. Mode 1 scales 1 s per attempt inside the short window
	 * and 3 s outside it, so attempt 2 gets 3000 or 9000 ms. Mode 2 scales 5 s per attempt, so
	 * attempt 1 gets 10000 ms. Any other mode throws NotImplementedException.
	 */
	protected OkHttpClient getClient(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task, int attempt) {
		if(getShortTimeoutsMode() == 0 || getShortTimeoutsMode() == 3) {
			return getClient(ctx, 30000, 30000, 30000);
		} else {
			final IpwsCommon$IIpwsContext ipwsContext = (IpwsCommon$IIpwsContext)ctx;
			final boolean isShortTimeoutsMode = this.isInShortTimeoutsMode(ipwsContext);
			int mode = getShortTimeoutsMode();
			// mode 1 falls back to mode 2 when short timeouts can't be applied
			if(mode == 1 && !isShortTimeoutsMode && !ipwsContext.canApplyShortTimeoutsToWsTasks()) {
				mode = 2;
			}
			
			switch(mode) {
			case 1:
				final int conTimeout = (attempt + 1) * (isShortTimeoutsMode ? 1000 : 3000);
				return getClient(ctx, conTimeout, conTimeout, conTimeout);
			case 2:
				final int conTimeout2 = (attempt + 1) * 5000;
				return getClient(ctx, conTimeout2, conTimeout2, conTimeout2);
			default:
				throw new Exceptions$NotImplementedException();
			}
		}
	}
	
	/**
	 * HTTP 500 is accepted so that the server's JSON fault body still reaches createResult and
	 * becomes an IpwsError.
	 */
	protected boolean isResponseCodeAcceptable(int code) {
		return code == 500 || super.isResponseCodeAcceptable(code);
	}
	
	/**
	 * path() replaces any path already in the server URL. Languages other than en, pl, de and sk
	 * send iLang 0. The chosen code is also stored on the task, and a JSONException from the
	 * subclass content is rethrown unchecked.
	 */
	protected Request.Builder createRequest(TaskInterfaces$ITaskContext ctx, final TaskInterfaces$ITask task) {
		String url = Uri.parse(((IpwsCommon$IIpwsContext)ctx).getIpwsServerInfo().url).buildUpon()
				.path("IP.svc/" + getSubPath()).toString();
		
		try {
			JSONObject jContent = new JSONObject();
			int ipwsLang = 0;
			switch(ctx.getAppCurrentLangAbbrev()) {
			case "en": ipwsLang = 1; break;
			case "pl": ipwsLang = 4; break;
			case "de": ipwsLang = 2; break;
			case "sk": ipwsLang = 3; break;
			}
			jContent.put("iLang", ipwsLang);
			task.putProcessObj("IpwsParam.BUNDLE_LANG", ipwsLang);
			jContent = getPostContent((IpwsCommon$IIpwsContext)ctx, task, jContent);
			
			if(!ctx.getAppIsInProductionMode()) {
				LogUtils.d(getLogTag(), "Request: " + url + "\n" + jContent.toString());
			}
			
			return WsUtils.createRequestAcceptingJsonResponse(url, jContent);
		} catch (JSONException e) {
			LogUtils.e(getLogTag(), "", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The server time "t" arrives in seconds. It is applied only when the request took between 0
	 * and 10 s, with the local time taken as the midpoint. For example, a start of 100000 and a
	 * duration of 800 give 100400. This runs even when the reply is an error, but the value is
	 * parsed only when the error is OK.
	 */
	protected IpwsCommon$IpwsResult createResult(TaskInterfaces$ITaskContext ctx, final TaskInterfaces$ITask task, Response response) {
		IpwsCommon$IIpwsContext ipwsCtx = (IpwsCommon$IIpwsContext)ctx;
		
		TaskErrors$ITaskError error;
		Object result = null;
		
		try {
			final JSONObject jRes = WsUtils.readResponseJson(response);
			
			if(!ipwsCtx.getAppIsInProductionMode()) {
				LogUtils.d(getLogTag(), "Response: " + jRes.toString());
			}
			
			error = IpwsCommon$IpwsError.create(jRes, ipwsCtx, this, task);
			
			if(!jRes.isNull("t")) {
				final long serverTime = jRes.getLong("t") * 1000;
				final long requestStartTime = task.getStartTime();
				final long requestDuration = SystemClock.elapsedRealtime() - requestStartTime;
				
				if(requestDuration >= 0 && requestDuration <= 10 * 1000) {
					ipwsCtx.setIpwsTime(serverTime, requestStartTime + requestDuration / 2);
				}
			}
			
			if(error.isOk()) {
				result = parseResultJson(ipwsCtx, task, jRes);
			}
			
		} catch (JSONException e) {
			error = TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, e, ""));
			result = null;
		}
		
		return createResult(ipwsCtx, task, error, result);
	}
	
	@Override
	public IpwsCommon$IpwsResult createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		return (IpwsCommon$IpwsResult)super.createResult(ctx, task);
	}

	/**
	 * With a delay set, the call waits in 500 ms steps. It returns null if the task is canceled
	 * and stops waiting early once the task's skip count rises. An invalid result clears the whole
	 * task cache.
	 */
	@Override
	public WsBase$IWsResult createResultUncached(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		final int delayTime = getDelayTime();
		
		if(delayTime > 0) {
			final long endTime = SystemClock.elapsedRealtime() + delayTime;
			final int knownSkipCount = task.getSkipCount();
			
			while(SystemClock.elapsedRealtime() < endTime) {
				if(task.isCanceled()) {
					return null;
				} else if(task.getSkipCount() > knownSkipCount) {
					break;
				}
				
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}
		} 
		
		IpwsCommon$IpwsResult ipwsResult = (IpwsCommon$IpwsResult)super.createResultUncached(ctx, task);
		
		if(ipwsResult != null) {
			if(!ipwsResult.isValidResult()) {
				ctx.getTaskCache().clear();
			}
		}
		
		return ipwsResult;
	}

	/**
	 * Error results go through the same four-argument factory as parsed ones, so a subclass
	 * override shapes both.
	 */
	@Override
	public WsBase$IWsResult createErrorResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task, TaskErrors$ITaskError error) {
		return createResult((IpwsCommon$IIpwsContext)ctx, task, error, null);
	}
	
	protected IpwsCommon$IpwsResult createResult(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, TaskErrors$ITaskError error, Object result) {
		return new IpwsCommon$IpwsResult(this, error, result);
	}

	/**
	 * Returning null means a null "d" in the reply still counts as success.
	 */
	protected TaskErrors$ITaskError createErrorForNoDataIfNeeded(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task) {
		return null;
	}
	
	protected int getDelayTime() {
		return 0;
	}
	
	/**
	 * With this false, IpwsResult.isCacheableResult is false even for valid results.
	 */
	public boolean isCacheableIfValid() {
		return false;
	}
	
	protected abstract String getSubPath();		
	protected abstract Object parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject jRes) throws JSONException;
}

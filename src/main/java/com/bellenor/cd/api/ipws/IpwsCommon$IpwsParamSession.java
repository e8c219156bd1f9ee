package com.bellenor.cd.api.ipws;

import android.text.TextUtils;

import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.task.TaskErrors$BaseError;
import com.bellenor.liban.task.TaskErrors$ITaskError;
import com.bellenor.liban.task.TaskErrors$TaskErrorDebugInfo;
import com.bellenor.liban.task.TaskInterfaces$ITask;
import com.bellenor.liban.task.TaskInterfaces$ITaskContext;
import com.bellenor.liban.utils.LogUtils;
import com.bellenor.liban.ws.WsBase$IWsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every request that runs inside a server session. Before the request is sent, a session
 * is opened with CreateSession when the context holds none (signed in with the stored login, if
 * any); its id goes into the body as "sSessionID", ahead of the fields that getPostContentSession
 * adds. When the server answers that the session is unknown or expired (error code
 * ERR_CODE_SESSION_INVALID), the session is dropped, a new one is opened and the request is sent
 * once more. Every result, error results included, is an IpwsResultSession carrying the session id
 * and the login e-mail the request ran with ("" when nobody was signed in).
 */
public abstract class IpwsCommon$IpwsParamSession<T> extends IpwsCommon$IpwsParam {
	/** Process-object key prefix under which a price offer found in IpwsPriceCache is kept for parseResultJson. */
	public static final String BUNDLE_PRICE_OFFER_PREFIX = "IpwsParamSession.BUNDLE_PRICE_OFFER_";
	/** Body key of the session id. */
	public static final String KEY_SESSION_ID = "sSessionID";
	/** IPWS error code ("<code> <text>") of an unknown or expired session. */
	public static final int ERR_CODE_SESSION_INVALID = 1;

	private static final String BUNDLE_SESSION_ID = "IpwsParamSession.BUNDLE_SESSION_ID";
	private static final String BUNDLE_LOGIN_EMAIL = "IpwsParamSession.BUNDLE_LOGIN_EMAIL";

	/** Serializes session creation, so that parallel requests open one session, not several. */
	private static final Object SESSION_LOCK = new Object();


	public IpwsCommon$IpwsParamSession(final int shortTimeoutsMode) {
		super(shortTimeoutsMode);
	}


	@Override
	protected JSONObject getPostContent(final IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, final JSONObject jInner) throws JSONException {
		jInner.put(KEY_SESSION_ID, (String)task.getProcessObj(BUNDLE_SESSION_ID));
		return getPostContentSession(ctx, task, jInner);
	}

	protected abstract JSONObject getPostContentSession(final IpwsCommon$IIpwsContext ctx, final TaskInterfaces$ITask task, final JSONObject jInner) throws JSONException;

	@Override
	protected abstract T parseResultJson(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, JSONObject jRes) throws JSONException;

	@SuppressWarnings("unchecked")
	@Override
	public IpwsCommon$IpwsResult<T> createResult(TaskInterfaces$ITaskContext ctx, TaskInterfaces$ITask task) {
		return (IpwsCommon$IpwsResult<T>)super.createResult(ctx, task);
	}

	@Override
	public WsBase$IWsResult createResultUncached(TaskInterfaces$ITaskContext ctxIn, TaskInterfaces$ITask task) {
		final IpwsCommon$IIpwsContext ctx = (IpwsCommon$IIpwsContext)ctxIn;
		WsBase$IWsResult result = null;

		for (int attempt = 0; attempt < 2; attempt++) {
			final String sessionId;
			synchronized (SESSION_LOCK) {
				if (TextUtils.isEmpty(ctx.getSessionId())) {
					final TaskErrors$ITaskError error = createSession(ctx, task);
					if (error != null) {
						task.putProcessObj(BUNDLE_SESSION_ID, "");
						task.putProcessObj(BUNDLE_LOGIN_EMAIL, getLoginEmail(ctx));
						return createErrorResult(ctx, task, error);
					}
				}
				sessionId = ctx.getSessionId();
				task.putProcessObj(BUNDLE_SESSION_ID, sessionId);
				task.putProcessObj(BUNDLE_LOGIN_EMAIL, getLoginEmail(ctx));
			}

			result = super.createResultUncached(ctx, task);

			if (attempt > 0 || !isSessionInvalid(result) || task.isCanceled()) {
				break;
			}

			synchronized (SESSION_LOCK) {
				// Another request may already have replaced the session.
				if (sessionId.equals(ctx.getSessionId())) {
					ctx.setSessionId(null);
				}
			}
		}

		return result;
	}

	@Override
	protected IpwsCommon$IpwsResult createResult(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task, TaskErrors$ITaskError error, Object result) {
		String sessionId = (String)task.getProcessObj(BUNDLE_SESSION_ID);
		String loginEmail = (String)task.getProcessObj(BUNDLE_LOGIN_EMAIL);
		return new IpwsCommon$IpwsResultSession<T>(this, error, result, sessionId != null ? sessionId : "", loginEmail != null ? loginEmail : getLoginEmail(ctx));
	}


	private static boolean isSessionInvalid(WsBase$IWsResult result) {
		return result instanceof IpwsCommon$IpwsResult
				&& ((IpwsCommon$IpwsResult)result).getIpwsErrCodeIfCan() == ERR_CODE_SESSION_INVALID;
	}

	private static String getLoginEmail(IpwsCommon$IIpwsContext ctx) {
		final CommonClasses$Couple login = ctx.tryGetLoginEmailPassword();
		final String email = login != null ? (String)login.getFirst() : null;
		return email != null ? email : "";
	}

	/**
	 * Opens a session (CreateSession) and stores its id in the context. The stored login, if any,
	 * is sent along; the login info the server returns refreshes the stored one, and a login the
	 * server refuses signs the user out. Returns null on success, otherwise the error.
	 */
	private TaskErrors$ITaskError createSession(IpwsCommon$IIpwsContext ctx, TaskInterfaces$ITask task) {
		final CommonClasses$Couple login = ctx.tryGetLoginEmailPassword();
		final String user = login != null ? (String)login.getFirst() : null;
		final String pwd = login != null ? (String)login.getSecond() : null;
		final boolean withLogin = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd);
		final String token = ctx.tryGetFirebaseTokenRegisteredAtIpws();

		final IpwsSessionAndLogin$IpwsCreateSessionParam param = new IpwsSessionAndLogin$IpwsCreateSessionParam(getShortTimeoutsMode(),
				IpwsUtils.getAppId(ctx), IpwsUtils.getUserDesc(ctx),
				withLogin ? user : null, withLogin ? pwd : null,
				token, TextUtils.isEmpty(token) ? 0 : 1, null,
				new IpwsSessionAndLogin$IpwsRegisterNotificationsSettings(ctx.getNotificationMask(), ctx.getNotifInitialAdvance(),
						ctx.getNotifDelay(), ctx.getNotifInterchange(), ctx.getNotifGetOff()));

		final WsBase$IWsResult res = param.createResultUncached(ctx, task);
		if (task.isCanceled() && res == null) {
			return TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "CreateSession canceled"));
		}
		if (!(res instanceof IpwsCommon$IpwsResult)) {
			return TaskErrors$BaseError.createUnknown(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "CreateSession: no result"));
		}
		final IpwsCommon$IpwsResult sessionResult = (IpwsCommon$IpwsResult)res;
		if (!sessionResult.isValidResult()) {
			return sessionResult.getError();
		}

		final IpwsSessionAndLogin$IpwsSessionInfo info = (IpwsSessionAndLogin$IpwsSessionInfo)sessionResult.getValue();
		if (info == null || TextUtils.isEmpty(info.sSessionID)) {
			return TaskErrors$BaseError.createConnectionUnexpectedRes(TaskErrors$TaskErrorDebugInfo.createErr(this, task, null, "CreateSession: empty sSessionID"));
		}

		ctx.setSessionId(info.sSessionID);
		LogUtils.d(getLogTag(), "CreateSession: new session" + (withLogin ? (info.iLoginErr == 0 ? ", signed in" : ", login refused: " + info.iLoginErr + " " + info.sLoginErr) : ""));

		if (withLogin) {
			if (info.iLoginErr == 0) {
				ctx.updateLoginInfoIfCan(user, pwd, info.oLoginInfo);
			} else {
				ctx.logoutUser();
			}
		}

		return null;
	}
}

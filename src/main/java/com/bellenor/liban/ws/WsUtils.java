package com.bellenor.liban.ws;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP helpers of the web-service params: JSON POST requests and JSON answers.
 */
public abstract class WsUtils {
	public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

	/** A POST of the JSON object to the URL that asks for a JSON answer. */
	public static Request.Builder createRequestAcceptingJsonResponse(String url, JSONObject body) {
		return new Request.Builder()
				.url(url)
				.header("Accept", "application/json")
				.post(RequestBody.create(body.toString(), MEDIA_TYPE_JSON));
	}

	/**
	 * Parses the answer body as one JSON object. A body that is not a JSON object throws
	 * JSONException; a body that can't be read throws UncheckedIOException.
	 */
	public static JSONObject readResponseJson(Response response) throws JSONException {
		ResponseBody body = response.body();
		if (body == null)
			throw new JSONException("Response has no body");
		String text;
		try {
			text = body.string();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new JSONObject(text);
	}

	/**
	 * A client builder that accepts any server certificate and host name. Only for the test
	 * servers, which run with self-signed certificates.
	 */
	public static OkHttpClient.Builder createAllTrustClientBuilder(int connectTimeout, int writeTimeout, int readTimeout) {
		X509TrustManager trustAll = new X509TrustManager() {
			@Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			@Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			@Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			return new OkHttpClient.Builder()
					.sslSocketFactory(sslContext.getSocketFactory(), trustAll)
					.hostnameVerifier((hostname, session) -> true)
					.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

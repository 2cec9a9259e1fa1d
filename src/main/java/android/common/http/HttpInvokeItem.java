/*
 * Describes one request and carries its response. Subclasses set the method, relative url and raw
 * body, and supply deserializeResult to turn the response text into T. setRootUrl derives the full
 * url and the cache key from those earlier settings, so they must be set before it runs;
 * HttpEngine calls it inside invokeAsync. The body sent wraps the raw body with a checkKey holding
 * a client id, a timestamp and their MD5 checksum, while the cache key uses only the raw body.
 */
package android.common.http;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.MD5;
import android.common.UrlUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.common.parameter.MD5Util;
import android.common.utils.SPConstant;
import android.common.utils.SpUtils;
import android.common.xutlis.Global;
import android.text.TextUtils;

import java.util.Date;

public abstract class HttpInvokeItem<T> {

	private String _relativeUrl = "";

	private String _requestBody = "";
	private String _responseBody = "";

	private String _rootUrl;
	private boolean _isHttps = false;

	private int mMethod;
	/**
	 * Appended after the client id and check time before they are hashed into checkSum.
	 */
	public static final String SKEY = "YOUR_CHECK_KEY_SALT";

	private int _timeout = 30000;

	private String _realUrl;
	private String _cacheKey;

	private boolean isCareRequestBody = true;
	private String resultError = "";


	private T result;

	/**
	 * Built once when the class loads and passed as the default value when reading USER_CODE
	 * through SpUtils.
	 */
	private static final String DEFAULT_USER_CODE = Guid.newGuid().toString();

	public final String getRelativeUrl() {
		return _relativeUrl;
	}

	public final void setRelativeUrl(String relativeUrl) {
		this._relativeUrl = relativeUrl;
	}

	public String getRootUrl() {
		return _rootUrl;
	}

	public String getCacheKey() {
		return _cacheKey;
	}

	public void setCacheKey(String _cacheKey) {
		this._cacheKey = _cacheKey;
	}

	/**
	 * Recomputes _realUrl and _cacheKey from the current relative url, method, https flag, request
	 * body and care flag; changing any of those afterwards leaves both values stale until this
	 * runs again.
	 */
	public void setRootUrl(String rootUrl) {
		this._rootUrl = rootUrl;
		this._realUrl = generateRealUrl(this._rootUrl);
		Logger.info("HttpEngine", "Url : " + this._realUrl);
		this._cacheKey = generateCacheKey(this._realUrl);
	}

	public String getRealUrl() {
		return this._realUrl;
	}

	public int getMethod() {
		return mMethod;
	}

	public void setMethod(int method) {
		this.mMethod = method;
	}

	public String getResultError() {
		return resultError;
	}

	public void setResultError(String resultError) {
		this.resultError = resultError;
	}

	public boolean isCareRequestBody() {
		return isCareRequestBody;
	}

	public void setIsCareRequestBody(boolean isCareRequestBody) {
		this.isCareRequestBody = isCareRequestBody;
	}

	/**
	 * A new checkKey with the current time is built on each call, so two calls can return
	 * different bodies; an empty raw body is sent as an empty string with no checkKey.
	 */
	public final String getRequestBody() {
		String body;
		if (TextUtils.isEmpty(_requestBody)) {
			body = "";
		} else {

			String checkKey = generateCheckKey();

			body = "context=" + _requestBody + "&checkKey=" + checkKey;
		}
		return body;
	}

	public final void setRequestBody(String requestBody) {
		this._requestBody = requestBody;
	}

	public final int getTimeout() {
		return _timeout;
	}

	public final void setTimeout(int timeout) {
		this._timeout = timeout;
	}

	public final void setResponseBody(String responseBody) {
		this._responseBody = responseBody;
	}

	public final String getResponseBody() {
		return this._responseBody;
	}

	public boolean isHttps() {
		return this._isHttps;
	}

	public void setHttps(boolean isHttps) {
		this._isHttps = isHttps;
	}

	protected abstract T deserializeResult(String s);

	/**
	 * HttpEngine calls this for both cached and network bodies; the raw text is stored first, then
	 * turned into the result object.
	 */
	protected void deliverResponse(String response) {
		setResponseBody(response);
		result = deserializeResult(response);
	}

	public T getResultObject() {
		return result;
	}

	private String generateRealUrl(String rootUrl) {
		if (TextUtils.isEmpty(rootUrl))
			throw new VerifyError("Root url is Null");
		if (TextUtils.isEmpty(this._relativeUrl))
			throw new VerifyError("Relative url is Null");
		String url = UrlUtility.combine(rootUrl, this._relativeUrl);
		if (TextUtils.isEmpty(url))
			throw new VerifyError("Url is Null");

		boolean https = false;
		if (url.startsWith("https://") || this.isHttps())
			https = true;
		if (!url.contains("://"))
			url = (https ? "https://" : "http://") + url;

		return url;
	}

	private String generateCheckKey() {

		// checkSum is the MD5Util result of clientID, checkTime and SKEY joined without
		// separators; all three go into a JSON object that getRequestBody appends as checkKey.
		String clientID = SpUtils.get(Global.getContext(), SPConstant.USER_CODE, DEFAULT_USER_CODE).toString();
		String checkTime = DateTimeUtility.getDateTimeString(new Date());
		String checkSum = MD5Util.getEncryptedStr(clientID + checkTime + SKEY);

		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("clientID").value(clientID);
		writer.name("checkTime").value(checkTime);
		writer.name("checkSum").value(checkSum);
		writer.endObject();
		return writer.close();
	}

	/**
	 * GET keys stay readable, e.g. 0_ followed by the url. Other methods join the method, the url
	 * and, when isCareRequestBody holds, the raw body with underscores, then hash the result, so a
	 * POST with body abc uses the MD5 of 1_<url>_abc. Because the per-call checkKey is left out,
	 * the same request keeps the same key.
	 */
	private String generateCacheKey(String urlString) {
		int method = this.getMethod();
		String cacheKey;
		if (method == HttpInvokeItem.Method.GET) {
			cacheKey = method + "_" + urlString;
		} else {
			StringBuilder key = new StringBuilder();
			key.append(method);
			key.append("_");
			key.append(urlString);
			if (this.isCareRequestBody && !TextUtils.isEmpty(this._requestBody)) {
				key.append("_");
				key.append(this._requestBody);
			}
			cacheKey = MD5.calculateMD5(key.toString());
		}

		return cacheKey;
	}

	/**
	 * Same numbering as Volley's Request.Method; HttpEngine passes getMethod() straight to
	 * InternalRequest.
	 */
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
		int HEAD = 4;
		int OPTIONS = 5;
		int TRACE = 6;
		int PATCH = 7;
		int DEPRECATED_GET_OR_POST = -1;
	}
}

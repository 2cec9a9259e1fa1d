/*
 * Sends requests described by HttpInvokeItem objects through one Volley queue shared by every
 * engine, with a string cache layered over that queue's Cache. invokeAsync gives the item its root
 * url, which fixes the item's real url and cache key. dealWithCache then answers from the cache
 * according to the invoke type. Otherwise an InternalRequest is queued whose listeners deserialize
 * the body into the item and report to the HttpEngineCallback. Non-empty network bodies are
 * written back under the item's cache key.
 */
package android.common.http;

import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求
 */
public final class HttpEngine {
	/**
	 * Static, so the first engine built creates the queue and every later engine reuses it,
	 * whatever Context it was given.
	 */
	private static volatile RequestQueue requestQueue;
	private String _rootUrl;

	public HttpEngine(Context context, String rootUrl) {
		initialize(context);
		this._rootUrl = rootUrl;
	}
	/**
	 * 初始化
	 * @param context
	 */
	public void initialize(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context, new TTHurlStack());
			requestQueue.start();
		}
	}

	public String getRootUrl() {
		return _rootUrl;
	}

	/**
	 * Method for Volley
	 *
	 * @param invokeItem
	 * @param invokeType
	 * @param call
	 */
	public void invokeAsync(final HttpInvokeItem invokeItem, final int invokeType, final HttpEngineCallback call) {
		if (TextUtils.isEmpty(this._rootUrl)) {
			throw new ApplicationException("Root url is Null");
		}

		if (requestQueue == null) {
			throw new ApplicationException("Request Queue is Null");
		}

		// Must come before setRootUrl, which computes the cache key at once; with the flag set,
		// the raw request body becomes part of the key for non-GET methods.
		invokeItem.setIsCareRequestBody(true);
		invokeItem.setRootUrl(this._rootUrl);

		if (dealWithCache(invokeItem, invokeType, call)) {
			return;
		}

		InternalRequest internalRequest = new InternalRequest(invokeItem.getMethod(), invokeItem.getRealUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					invokeItem.deliverResponse(response);
					// Type 4 has already reported any cached copy, so it reports success and
					// rewrites the cache only when the network body differs from the value
					// dealWithCache last loaded into cacheResponse; every other type always
					// reports and caches.
					if (4 != invokeType || !response.equals(cacheResponse)) {
						call.handleSuccess(invokeItem, false);
						putCache(invokeItem.getCacheKey(), response);
					}
				} else {
					// An empty body counts as failure and is not cached.
					call.handleFailure(invokeItem, false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				invokeItem.setResultError(error.getMessage());
				call.handleFailure(invokeItem, false);
			}

		});

		// One 30 s attempt, since the retry count is zero.
		internalRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, // 30s
				0, // maxNumRetries = 0 means no retry
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
		));
		internalRequest.setRequestBody(invokeItem.getRequestBody());
		// Volley's own HTTP caching is off; caching happens only through putCache and getCache
		// under the item's key.
		internalRequest.setShouldCache(false);

		requestQueue.add(internalRequest);
	}

	/**
	 * Delivers a cached response depending on the invoke type.
	 *
	 * @return true when no network request should be made
	 */
	private boolean dealWithCache(final HttpInvokeItem invokeItem, int invokeType, final HttpEngineCallback call) {
		// Type 1 answers from the cache when an entry exists and otherwise goes to the network.
		// Type 2 never goes to the network: it reports a cached success, or with no entry calls
		// handleFailure(item, true) and returns true. Type 3 skips the cache. Type 4 and any other
		// value report a cached copy if present and still go to the network.
		if (3 != invokeType) {

			cacheResponse = getCache(invokeItem.getCacheKey());

			if (TextUtils.isEmpty(cacheResponse)) {
				if (2 == invokeType) {
					call.handleFailure(invokeItem, true);
				}
			} else {
				invokeItem.deliverResponse(cacheResponse);
				call.handleSuccess(invokeItem, true);
				Logger.info("HttpEngine", "response from chache");
				if (1 == invokeType) {
					return true;
				}
			}

			if (2 == invokeType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds the value read by this engine's most recent dealWithCache call; onResponse compares
	 * against it for type 4.
	 */
	private String cacheResponse = "";

	/**
	 * Keeps the body string in the entry's etag, with an empty data array and zero ttl values;
	 * getCache reads the same field back, or an empty string when the key has no entry.
	 */
	private void putCache(String key, String value) {
		Cache cache = requestQueue.getCache();
		Cache.Entry entry = new Cache.Entry();
		entry.data = new byte[0];
		entry.serverDate = 0;
		entry.lastModified = 0;
		entry.ttl = 0;
		entry.softTtl = 0;
		entry.etag = value;
		cache.put(key, entry);
	}

	private String getCache(String key) {
		Cache cache = requestQueue.getCache();
		Cache.Entry entry = cache.get(key);
		return entry != null ? entry.etag : "";
	}

	/**
	 * inner TTHurlStack extends HurlStack by Volley
	 */
	public class TTHurlStack extends HurlStack {
		/**
		 * Passes each connection through to HurlStack unchanged; this is the stack handed to
		 * Volley.newRequestQueue.
		 */
		@Override
		protected HttpURLConnection createConnection(URL url) throws IOException {
			return super.createConnection(url);
		}
	}
}

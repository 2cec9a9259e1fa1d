/*
 * Contract for mapping a root url string to an HttpEngine, implemented by HttpFactory.
 */
package android.common.http.config;

import android.common.http.HttpEngine;

/**
 * 网络引擎
 */
public interface IHttpCreate {

    HttpEngine OnEngineCreated(String rootUrl);

}

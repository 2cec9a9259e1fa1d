package android.common.http;

/**
 * Result of HttpEngine.invokeAsync, called on the main thread. isFromCache tells a cached copy
 * from a network answer.
 */
public interface HttpEngineCallback<T extends HttpInvokeItem> {
    void handleSuccess(T item, boolean isFromCache);

    void handleFailure(T item, boolean isFromCache);
}

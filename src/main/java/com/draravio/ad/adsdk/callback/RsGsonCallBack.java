/*
 * Routes the two overridden methods a and b to the onResponseSucc and onResponseError that
 * subclasses implement.
 */
package com.draravio.ad.adsdk.callback;

/**
 * Request callback of the SDK: the answer read into T, or an error with its message and code. An
 * empty answer counts as an error.
 */
public abstract class RsGsonCallBack<T> extends com.tanwan.httplibs.b.a_2<T> {

    public abstract void onResponseSucc(T response);

    public abstract void onResponseError(String msg, int code);

    @Override
    public void a(T result) {
        // A null result becomes the error ("empty response", -1), so onResponseSucc never receives
        // null.
        if (result == null) {
            onResponseError("empty response", -1);
        } else {
            onResponseSucc(result);
        }
    }

    @Override
    public void b(String message, int code) {
        onResponseError(message, code);
    }
}

// Stand-in for the tanwan httplibs HTTP client (obfuscated names kept as the SDK calls them): a request's callback. a(result) gets the answer read
// into T (the type argument the subclass gives), b(message, code) an error.
package com.tanwan.httplibs.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    public abstract void a(T result);

    public abstract void b(String message, int code);

    /** T as the nearest parameterised superclass of the callback gives it. */
    public Type type() {
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}

// Stand-in for the tanwan httplibs HTTP client (obfuscated names kept as the SDK calls them): a GET request being built.
// a(url), a(params), b(header, value), a(param, value), a(tag), then a() gives the call.
package com.tanwan.httplibs.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {
    String url;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    Object tag;

    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    public a_2 a(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public a_2 a(String key, String value) {
        params.put(key, value);
        return this;
    }

    public a_2 b(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public a_2 a(Object tag) {
        this.tag = tag;
        return this;
    }

    public b_2 a() {
        return new b_2(this);
    }
}

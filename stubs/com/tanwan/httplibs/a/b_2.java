// Stand-in for the tanwan httplibs HTTP client (obfuscated names kept as the SDK calls them): a built GET request. b(callback) sends it on a
// background thread; the answer (HTTP 200: the body read by Gson into the callback's type) or the
// error comes back on the main thread.
package com.tanwan.httplibs.a;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class b_2 {
    private final a_2 request;

    b_2(a_2 request) {
        this.request = request;
    }

    public <T> void b(final com.tanwan.httplibs.b.a_2<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        com.tanwan.httplibs.a_2.a().submit(request.tag, new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        final T result = new Gson().fromJson(read(connection.getInputStream()), callback.type());
                        deliver(main, new Runnable() {
                            @Override
                            public void run() {
                                callback.a(result);
                            }
                        });
                        return;
                    }
                    message = "HTTP " + code;
                } catch (Exception e) {
                    message = String.valueOf(e);
                }
                final String msg = message;
                final int errorCode = code;
                deliver(main, new Runnable() {
                    @Override
                    public void run() {
                        callback.b(msg, errorCode);
                    }
                });
            }
        });
    }

    private void deliver(Handler main, Runnable answer) {
        if (!Thread.currentThread().isInterrupted()) {
            main.post(answer);
        }
    }

    private String url() throws Exception {
        StringBuilder url = new StringBuilder(com.tanwan.httplibs.a_2.mapHost(request.url));
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            char last = url.charAt(url.length() - 1);
            url.append(last == '?' || last == '&' ? "" : url.indexOf("?") < 0 ? "?" : "&");
            url.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return url.toString();
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

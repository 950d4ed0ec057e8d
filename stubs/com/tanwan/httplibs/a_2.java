// Stand-in for the tanwan httplibs HTTP client (obfuscated names kept as the SDK calls them): the client.
// a() is the client, c() starts a GET request, a(tag) cancels the requests made with that tag.
// Requests run for real over HTTP; hosts.properties may send a host to another address.
package com.tanwan.httplibs;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private static final Properties HOSTS = new Properties();

    static {
        try (InputStream in = a_2.class.getResourceAsStream("hosts.properties")) {
            HOSTS.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Object, List<Future<?>>> calls = new HashMap<Object, List<Future<?>>>();

    public static a_2 a() {
        return INSTANCE;
    }

    public static com.tanwan.httplibs.a.a_2 c() {
        return new com.tanwan.httplibs.a.a_2();
    }

    /** Cancels the requests made with this tag; their callbacks are not called. */
    public synchronized void a(Object tag) {
        List<Future<?>> list = calls.remove(tag);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).cancel(true);
        }
    }

    public synchronized Future<?> submit(Object tag, Runnable call) {
        Future<?> future = executor.submit(call);
        if (tag != null) {
            List<Future<?>> list = calls.get(tag);
            if (list == null) {
                list = new ArrayList<Future<?>>();
                calls.put(tag, list);
            }
            list.add(future);
        }
        return future;
    }

    /** The URL with its scheme, host and port replaced when hosts.properties names the host. */
    public static String mapHost(String url) throws Exception {
        URL parsed = new URL(url);
        String base = HOSTS.getProperty(parsed.getHost());
        if (base == null) {
            return url;
        }
        String file = parsed.getFile();
        return base + file;
    }
}

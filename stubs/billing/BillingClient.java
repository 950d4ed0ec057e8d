// Stand-in for the payment service the reward screen pays through (not rebuilt here).
// Every payment answers unpaid; only a test's own call to setPaidForTest may make it answer paid.
package billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingClient {
    public interface PayCallback {
        void onPayResult(String itemId, boolean paid);
    }

    private static boolean paid;

    private BillingClient() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /** Answers on the main thread, as the real service does after its own screen closes. */
    public static void pay(final String itemId, final PayCallback callback) {
        final boolean result = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(itemId, result);
            }
        });
    }
}

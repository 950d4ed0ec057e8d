// Stand-in data shared by the ad service stand-ins (com.google.android.gms.ads, com.xyz.mobads.sdk,
// RsSDK): the ads of each ad id, from ads.json beside this class. An id not listed has no ad.
package adstub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class AdData {
    private static JSONObject ads;

    private AdData() {
    }

    /** The ads of this id; empty when the id is unknown. */
    public static synchronized List<JSONObject> get(String id) {
        if (ads == null) {
            try (InputStream in = AdData.class.getResourceAsStream("ads.json")) {
                ads = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = id == null ? null : ads.optJSONArray(id);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The first ad of this id, or null. */
    public static JSONObject first(String id) {
        List<JSONObject> list = get(id);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int color(JSONObject ad) {
        return Color.parseColor(ad.optString("color", "#808080"));
    }

    /** Opens the ad's page the way a browser link does. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

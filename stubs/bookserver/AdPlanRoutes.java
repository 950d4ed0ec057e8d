// Stand-in for the ad platform's plan service (its host is pointed at this machine by the tanwan
// httplibs stand-in's hosts.properties). getPlan answers the plan of the pos_id from ad_plans.json
// (unknown pos_id: 404), img/NAME serves the plan's image, upload takes the SDK's showing report.
package bookserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Map;

public final class AdPlanRoutes {
    private AdPlanRoutes() {
    }

    public static void register() {
        BookServer.addRoute("/v1/developer/", AdPlanRoutes::handle);
    }

    private static BookServer.Response handle(String path, Map<String, String> query, byte[] body) throws Exception {
        if (path.equals("getPlan")) {
            JSONObject plan = new JSONObject(BookServer.readData("ad_plans.json")).optJSONObject(String.valueOf(query.get("pos_id")));
            if (plan == null) {
                return BookServer.Response.error(404);
            }
            JSONObject material = new JSONObject().put("id", plan.getString("material_id"))
                    .put("url", "http://127.0.0.1:" + BookServer.PORT + "/v1/developer/img/" + plan.getString("image"));
            JSONObject answer = new JSONObject().put("plan_id", plan.getInt("plan_id")).put("ads_type", plan.getInt("ads_type"))
                    .put("display_time", plan.getInt("display_time")).put("click_url", plan.getString("click_url"))
                    .put("material_list", new JSONArray().put(material));
            return BookServer.Response.json(new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("plan_data", new JSONArray().put(answer))).toString());
        }
        if (path.startsWith("img/") && path.indexOf('/', 4) < 0) {
            try (InputStream in = BookServer.class.getResourceAsStream(path.substring(4))) {
                return in == null ? null : new BookServer.Response(200, "image/png", BookServer.readAll(in));
            }
        }
        if (path.equals("upload") && query.containsKey("pos_id")) {
            return BookServer.Response.json("{\"code\":0}");
        }
        return null;
    }
}

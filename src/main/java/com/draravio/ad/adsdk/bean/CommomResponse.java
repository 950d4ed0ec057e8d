/*
 * Holds the plan answer as nested read-only objects: Data wraps the list of Plan, and each Plan
 * carries its id, ad type, display time, click URL and list of Material (id and image URL). The
 * snake_case field names are the answer's keys and there are no setters, so values come only from
 * reading the answer. Anything the answer lacks stays null or 0.
 */
package com.draravio.ad.adsdk.bean;

import java.util.List;

/**
 * Answer of the plan request: data.plan_data[] with each plan's materials.
 */
public class CommomResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Plan> plan_data;

        public List<Plan> getPlan_data() {
            return plan_data;
        }
    }

    public static class Plan {
        private int plan_id;
        private int ads_type;
        private int display_time;
        private String click_url;
        private List<Material> material_list;

        public int getPlan_id() {
            return plan_id;
        }

        public int getAds_type() {
            return ads_type;
        }

        public int getDisplay_time() {
            return display_time;
        }

        public String getClick_url() {
            return click_url;
        }

        public List<Material> getMaterial_list() {
            return material_list;
        }
    }

    public static class Material {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}

// Stand-in for Google Analytics v4's HitBuilders (com.google.android.gms.analytics.HitBuilders),
// written because play-services-analytics-impl is not served. Builders produce plain field maps.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builders for the hit maps passed to Tracker.send. */
public class HitBuilders {

    /**
     * Keys here are plain names; the real builders use Measurement Protocol parameters such as &t,
     * &ec, &ea and &el.
     */
    static final String HIT_TYPE = "hitType";

    /** A screen-view hit: only the hit type "screenview". */
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }

    /** An event hit: hit type "event" plus category, action and label. */
    public static class EventBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public EventBuilder() {
            fields.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }
}

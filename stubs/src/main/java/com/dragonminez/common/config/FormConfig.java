// Stand-in for DragonMineZ's FormConfig (one group of transformation forms of a race; DMZ not available here); only what the mod calls.
package com.dragonminez.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormConfig {
    private final String groupName;
    private final Map<String, FormData> forms = new LinkedHashMap<>();

    FormConfig(String groupName, FormData... forms) {
        this.groupName = groupName;
        for (FormData f : forms) this.forms.put(f.getId(), f);
    }

    public String getGroupName() { return groupName; }
    /** Form id → form, in configured order (the live map: a test may change the configuration). */
    public Map<String, FormData> getForms() { return forms; }

    public static class FormData {
        private final String id, animation;
        private final int trainingCost;

        FormData(String id, int trainingCost, String animation) {
            this.id = id; this.trainingCost = trainingCost; this.animation = animation;
        }

        public String getId() { return id; }
        public int getTrainingCost() { return trainingCost; }
        /** Animation played when transforming; null when the form has none. */
        public String getAnimation() { return animation; }
    }
}

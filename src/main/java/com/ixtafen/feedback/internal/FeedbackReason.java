/*
 * Holds the feedback choice tree: a reason holds scenes and each scene holds subtypes, each with
 * an id, a flag and a descriptions map. The getters return the live map and lists, so loaders fill
 * them directly. The controller reads the flags to route the user: allowsCustom and customizable
 * lead to the custom step, and needsInput does the same for a subtype. The controller passes the
 * descriptions to resolveLocalized with its locale list to pick button text.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {

    /**
     * Text by key, matched by resolveLocalized against the controller's locale list; ArrayMap
     * keeps small maps compact.
     */
    private final Map<String, String> descriptions = new ArrayMap<>();

    private final List<Scene> scenes;
    private final String id;
    private final boolean allowsCustom;

    FeedbackReason(@NonNull String id, boolean allowsCustom) {
        this.scenes = new ArrayList<>();
        this.id = id;
        this.allowsCustom = allowsCustom;
    }

    @NonNull
    Map<String, String> getDescriptions() {
        return descriptions;
    }

    @NonNull
    String getId() {
        return id;
    }

    @NonNull
    List<Scene> getScenes() {
        return scenes;
    }

    /**
     * True only when there are no scenes and custom input is not allowed.
     */
    public boolean isLeaf() {
        return scenes.isEmpty() && !allowsCustom;
    }

    public boolean isCustomAllowed() {
        return allowsCustom;
    }

    public boolean isOtherReason() {
        // Compared with a fixed id, the same one SubtypeItem checks for a subtype.
        return "xd45kd8jfn661jqa".equals(id);
    }

    static final class Scene {

        private final Map<String, String> descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes;
        private final String id;
        private final boolean customizable;

        Scene(@NonNull String id, boolean customizable) {
            this.subtypes = new ArrayList<>();
            this.id = id;
            this.customizable = customizable;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        public String getId() {
            return id;
        }

        @NonNull
        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public boolean isCustomizable() {
            return customizable;
        }

        public boolean isOtherScene() {
            // Compared with a fixed id; the controller sends any subtype of this scene to the
            // custom step.
            return "i75prmjxx42t7mya".equals(id);
        }

        @Override
        @NonNull
        public String toString() {
            // Subtypes are printed through their own toString.
            return "Scene{" +
                    "id=" + id +
                    ", descriptions=" + descriptions +
                    ", subtypes=" + subtypes +
                    '}';
        }
    }

    static final class Subtype {

        private final Map<String, String> descriptions = new ArrayMap<>();
        private final String id;
        private final boolean needsInput;

        Subtype(@NonNull String id, boolean needsInput) {
            this.id = id;
            this.needsInput = needsInput;
        }

        @NonNull
        Map<String, String> getDescriptions() {
            return descriptions;
        }

        @NonNull
        String getId() {
            return id;
        }

        public boolean isNeedsInput() {
            return needsInput;
        }

        @Override
        @NonNull
        public String toString() {
            // Gives the id and the descriptions map.
            return "Subtype{" +
                    "id=" + id +
                    ", descriptions=" + descriptions +
                    '}';
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the whole tree, since each nested list prints its scenes and subtypes.
        return "FeedbackReason{" +
                "id=" + id +
                ", descriptions=" + descriptions +
                ", scenes=" + scenes +
                '}';
    }
}

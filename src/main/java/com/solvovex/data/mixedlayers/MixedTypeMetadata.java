package com.solvovex.data.mixedlayers;

import com.solvovex.data.Layer;
import com.solvovex.data.VideoMetadata;
import com.solvovex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * New-format content metadata: global flags (0 or 1) and, per language code or "default", the
 * artwork info and the typed layers. Localised values come from the device language's entry,
 * else from "default".
 */
public class MixedTypeMetadata {
    private int useHeadphones;
    private int minContentVersion;
    private int extendedTracking;
    private Map<String, Language> languages;

    static class Language {
        int hasInfo;
        Info info;
        TypedVideo3D layers;
    }

    /** The artwork info shown in the metadata view. */
    public static class Info {
        public String title;
        public String artist;
        public String description;
    }

    /**
     * Converts old-format metadata: when this object came from no new-format JSON, the old layers
     * become its "default" layers. New-format content is left as it is.
     */
    public void setOldFormatMetadata(VideoMetadata old) {
        if (languages == null && old != null && old.getLocalizedVideo3D() != null) {
            Language language = new Language();
            language.layers = new TypedVideo3D();
            language.layers.addAll(old.getLocalizedVideo3D());
            languages = new HashMap<>();
            languages.put("default", language);
        }
    }

    private Language localized() {
        if (languages == null) {
            return null;
        }
        Language language = languages.get(Utils.getDeviceLanguageCode());
        return language != null ? language : languages.get("default");
    }

    public TypedVideo3D getLocalizedVideo3D() {
        Language language = localized();
        return language == null ? null : language.layers;
    }

    /** Null when the content has no info for the device language (or "default"). */
    public Info getLocalizedInfo() {
        Language language = localized();
        return language == null || language.hasInfo != 1 ? null : language.info;
    }

    public int getMinContentVersion() {
        return minContentVersion;
    }

    /** True when a localised layer asks for no fade-in. */
    public boolean getNoFading() {
        TypedVideo3D layers = getLocalizedVideo3D();
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer.getNoFading() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isExtendedTracking() {
        return extendedTracking == 1;
    }

    public boolean isUseHeadPhones() {
        return useHeadphones == 1;
    }
}

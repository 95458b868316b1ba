package com.solvovex.utils;

import com.solvovex.data.VideoMetadata;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;
import com.google.gson.Gson;

/** Builds the new-format metadata object from a target's metadata string. */
public class MetadataUtils {

    /**
     * Parses new-format JSON; anything else (old format, not JSON, null) becomes the old-format
     * metadata converted to the new format.
     */
    public static MixedTypeMetadata createMixedVideoObject(String raw, VideoMetadata old) {
        MixedTypeMetadata metadata = null;
        try {
            metadata = new Gson().fromJson(raw, MixedTypeMetadata.class);
        } catch (RuntimeException e) {
            LogService.log("MetadataUtils", "not new-format metadata: " + e);
        }
        if (metadata == null) {
            metadata = new MixedTypeMetadata();
        }
        metadata.setOldFormatMetadata(old);
        return metadata;
    }
}

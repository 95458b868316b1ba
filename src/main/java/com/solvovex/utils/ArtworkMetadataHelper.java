/*
 * Fills the overlay's metadata_layout with a target's localized title, artist and description and
 * makes it visible. hideArtworkMetadata hides it again with GONE, so it takes no space in the
 * layout.
 */
package com.solvovex.utils;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.data.mixedlayers.MixedTypeMetadata;

/** Shows and hides the artwork info view (metadata_layout) of the scanner overlay. */
public class ArtworkMetadataHelper {

    public static void showArtworkMetadata(ConstraintLayout layout, MixedTypeMetadata metadata, Activity activity) {
        // The shown text comes from the localized info, not from the raw metadata fields.
        MixedTypeMetadata.Info info = metadata.getLocalizedInfo();
        View view = layout.findViewById(R.id.metadata_layout);
        ((TextView) view.findViewById(R.id.metadata_title)).setText(info.title);
        ((TextView) view.findViewById(R.id.metadata_artist)).setText(info.artist);
        ((TextView) view.findViewById(R.id.metadata_description)).setText(info.description);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the view; the old texts stay in place until the next showArtworkMetadata
     * overwrites them.
     */
    public static void hideArtworkMetadata(ConstraintLayout layout) {
        layout.findViewById(R.id.metadata_layout).setVisibility(View.GONE);
    }
}

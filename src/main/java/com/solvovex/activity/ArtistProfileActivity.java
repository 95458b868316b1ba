package com.solvovex.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.solvovex.R;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.artistprofiledata.ArtistProfileResponse;
import com.solvovex.data.artistprofiledata.Datum;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.videolist.ArtistProfileAdapter;
import com.solvovex.videolist.GlideApp;

import java.util.ArrayList;

/**
 * One artist's shared artworks (intent extra "artistId"), paged and played like the feed. The
 * first page also brings the artist's name and picture for the header.
 */
public class ArtistProfileActivity extends BaseVideoListActivity {

    private static final int PAGE_SIZE = 10;

    private final ArrayList<Datum> mDataset = new ArrayList<>();
    private ArtistProfileAdapter mAdapter;
    private String artistId;
    /**
     * Goes false once a page comes back empty; no further pages are requested then.
     */
    private boolean canFetchData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_profile);
        artistId = getIntent().getStringExtra("artistId");
        findViewById(R.id.artist_profile_close_button).setOnClickListener(v -> stopVideoAndClose());

        mRecyclerView = (RecyclerView) findViewById(R.id.artist_profile_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ArtistProfileAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                videoPaused = false;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) startVideoInList();
            }
        });
        mAdapter.setDataset(mDataset);
    }

    @Override
    public void fetchNextPage() {
        if (!canFetchData) return;
        final boolean details = mDataset.isEmpty();
        // The answer arrives off the main thread.
        NetworkUtils.callArtistProfileApi(artistId, mDataset.size(), PAGE_SIZE, details,
                data -> runOnUiThread(() -> showPage(data, details)));
    }

    private void showPage(ArtistProfileResponse data, boolean details) {
        if (details && data.getArtist() != null) {
            ((TextView) findViewById(R.id.artist_profile_name)).setText(data.getArtist().getDisplayName());
            GlideApp.with(this)
                    .load(APIConstants.BASE_URL + data.getArtist().getFilename())
                    .apply(RequestOptions.circleCropTransform())
                    .error(R.drawable.generic_user)
                    .into((ImageView) findViewById(R.id.artist_profile_image));
        }
        // An error answer (e.g. an unknown artist) has no data and ends the list like an empty page.
        LogService.log("artistProfile", "page size=" + (data.getData() == null ? 0 : data.getData().size()));
        if (data.getData() == null || data.getData().isEmpty()) {
            canFetchData = false;
            return;
        }
        mDataset.addAll(data.getData());
        mAdapter.notifyDataSetChanged();
        // Lets the list lay out the new rows before the row in view is picked.
        new Handler().postDelayed(this::startVideoInList, 500);
    }

    public void startVideoInList() {
        mAdapter.scrollStopped(getCurrentItem(headerHeight));
    }

    /**
     * A tapped row has been made the playing one: it plays even if the previous video was paused.
     */
    public void listItemClicked(Datum data) {
        LogService.log("artistProfile", "clicked " + data.getId());
        videoPaused = false;
    }

    private void stopVideoAndClose() {
        mAdapter.stopVideo();
        finish();
    }

    @Override
    public void onBackPressed() {
        stopVideoAndClose();
    }
}

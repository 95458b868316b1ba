/*
 * Shows a vertically scrolling feed of shared artwork videos that plays the item under the header
 * and shows that item's artist in the header. fetchNextPage asks for PAGE_SIZE items starting at
 * the current list size, appends them to mDataset (which the adapter shares), and then starts a
 * video after 500 ms. Settling a scroll also calls startVideoInList, which asks the adapter for
 * the current item and redraws the header from it. The STANDBY_FLAG extra turns on standby mode:
 * the first loaded page does not autoplay, and the first scroll or tap switches the header once to
 * a compact standby form. Paging stops for good after an empty page.
 */
package com.solvovex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.sharedartworkdata.SharedArtworkData;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.interfaces.SharedArtworkCallback;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.StringUtils;
import com.solvovex.videolist.GlideApp;
import com.solvovex.videolist.VideoListAdapter;
import com.bumptech.glide.request.RequestOptions;

public class VideoListActivity extends BaseVideoListActivity {

    /**
     * Key of the boolean intent extra that turns on standby mode.
     */
    public static String STANDBY_FLAG = "standby_flag";
    /**
     * The next offset is the current size, so after one full page the request is offset 10, count
     * 10.
     */
    private static final int PAGE_SIZE = 10;


    /**
     * The adapter receives this same object, so appended pages appear after notifyDataSetChanged
     * without being set again.
     */
    private SharedArtworkResponse mDataset = new SharedArtworkResponse();
    private RecyclerView.LayoutManager mLayoutManager;
    private VideoListAdapter mAdapter;
    private View header, standByHeader;
    private ImageView headerBackButton, headerStandbyBackButton;
    private TextView wakeUpButton,standByHeaderRow1,standByHeaderRow2;
    private TextView headerArtistFirstName, headerArtistLastName,headerArtistProfileButton;

    private ImageView headerArtistImage;
    /**
     * Set to false by the first empty page. It is private, and nothing here sets it back.
     */
    private boolean canFetchData = true;
    private boolean isStandby = false;
    /**
     * Makes changeStandbyHeader run only once. In normal mode it stays false.
     */
    private boolean isTouched = false;
    /**
     * In standby it stays true until the first loaded page, which then skips autoplay. In normal
     * mode onCreate clears it at once.
     */
    private boolean blockFirstPlay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);



        isStandby = getIntent().getBooleanExtra(STANDBY_FLAG, false);
        headerBackButton = (ImageView) findViewById(R.id.back_button_video_list);
        headerStandbyBackButton = (ImageView) findViewById(R.id.back_button_video_list_standby);
        wakeUpButton = (TextView) findViewById(R.id.wake_up_button_video_list);
        headerArtistImage = (ImageView) findViewById(R.id.artist_image_video_list);
        headerArtistFirstName = (TextView) findViewById(R.id.artist_first_name_video_list);
        headerArtistLastName = (TextView) findViewById(R.id.artist_last_name_video_list);
        headerArtistProfileButton = (TextView) findViewById(R.id.profile_button_video_list);
        header = findViewById(R.id.video_list_header);
        standByHeader = findViewById(R.id.video_list_standby_ui);
        standByHeaderRow1 = (TextView) findViewById(R.id.video_list_standby_ui_row_1);
        standByHeaderRow2 = (TextView) findViewById(R.id.video_list_standby_ui_row_2);

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });
        wakeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });
        headerStandbyBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideoAndClose();
            }
        });

        // mRecyclerView, headerHeight and videoPaused are inherited fields, not declared here.
        mRecyclerView = (RecyclerView) findViewById(R.id.video_list);

        // The standby UI is set before initAdapter, so the header state is in place before any
        // page loads.
        if(isStandby) {
            showStandbyUi();
        } else {
            hideStandbyUi();
            blockFirstPlay = false;
        }
        initAdapter();
    }

    /**
     * The wake-up button keeps whatever visibility the layout gives it.
     */
    private void showStandbyUi() {
        headerBackButton.setVisibility(View.GONE);
        headerStandbyBackButton.setVisibility(View.GONE);
        standByHeader.setVisibility(View.VISIBLE);
    }

    private void hideStandbyUi() {
        headerBackButton.setVisibility(View.VISIBLE);
        headerStandbyBackButton.setVisibility(View.VISIBLE);
        standByHeader.setVisibility(View.GONE);
        wakeUpButton.setVisibility(View.GONE);
    }

    @Override
    public void fetchNextPage() {
        // Returns without a request once an empty page has been seen.
        if (!canFetchData) return;

        NetworkUtils.callSharedArtworksApi(mDataset.size(), PAGE_SIZE, new SharedArtworkCallback() {
            @Override
            public void onResponseReceived(final SharedArtworkResponse data) {
                // The list and views are changed only inside runOnUiThread, so these updates run
                // on the main thread.
                VideoListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogService.log("onResponseReceived", "data.size=" + data.size());
                        if (data.size() > 0) {
                            // The profile button appears only once some data exists for the header
                            // to point at.
                            VideoListActivity.this.findViewById(R.id.profile_button_video_list).setVisibility(View.VISIBLE);
                            mDataset.addAll(data);
                            mAdapter.notifyDataSetChanged();

                            // The Handler is created on the main thread, so its delayed run also
                            // executes there, after the rows from notifyDataSetChanged have been
                            // laid out.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Each page delivery queues this run. In standby the first one
                                    // clears the flag and skips playback, and every later one
                                    // plays.
                                    if (blockFirstPlay) {
                                        blockFirstPlay = false;
                                    } else {
                                        startVideoInList();
                                    }
                                }
                            }, 500);
                        } else {
                            canFetchData = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Any artist file name not ending in .jpeg, .jpg or .png, such as "a.gif" or one with no
     * extension, shows the generic drawable instead. Both images are circle-cropped. Each call
     * replaces the profile listener, so it opens the artist from the most recent data.
     */
    private void updateHeader(final SharedArtworkData data) {
        String url = APIConstants.BASE_URL + data.getArtist().getFilename();
        if(!url.endsWith(".jpeg") && !url.endsWith(".jpg") && !url.endsWith(".png")) {
            GlideApp.with(VideoListActivity.this)
                    .load(R.drawable.generic_user)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headerArtistImage);
        } else {
            GlideApp.with(VideoListActivity.this)
                    .load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(headerArtistImage);
        }
        headerArtistFirstName.setText(StringUtils.getFirstName(data.getArtist().getDisplayName()));
        headerArtistLastName.setText(StringUtils.getLastName(data.getArtist().getDisplayName()));
        headerArtistProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoListActivity.this, ArtistProfileActivity.class);
                intent.putExtra("artistId",data.getArtist().getId());
                startActivity(intent);
            }
        });
    }

    private void stopVideoAndClose() {
        // The adapter's video is stopped before finishing, so playback does not outlive the
        // screen.
        mAdapter.stopVideo();
        finish();
    }

    public void startVideoInList() {
        try {
            // The header's measured height is the offset for picking the current item.
            // headerHeight then becomes the sum of both headers for later picks.
            SharedArtworkData data = mAdapter.scrollStopped(getCurrentItem(header.getMeasuredHeight()));
            //fix header
            headerHeight = header.getMeasuredHeight() +standByHeader.getMeasuredHeight();
            updateHeader(data);
        } catch (IllegalArgumentException e) {
            // mostly a non-fatal exception
        }
    }

    /**
     * A tap updates the header directly and also applies the one-time standby header change.
     */
    public void listItemClicked(final SharedArtworkData data) {
        updateHeader(data);
        animateStandbyHeader();
    }

    private void initAdapter() {
        // Returning false stops the RecyclerView from scrolling by itself to bring a focused child
        // on screen.
        mLayoutManager = new LinearLayoutManager(this){
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new VideoListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // initAdapter runs again on configuration changes. Clearing first keeps scroll listeners
        // from piling up.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                videoPaused = false;
                // Only slow drags, under 10 px per event, raise the header above the rows. Faster
                // flings wait for a scroll state change.
                if (Math.abs(dy) < 10 && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    header.bringToFront();
                    if(isStandby) {
                        standByHeader.bringToFront();
                        wakeUpButton.bringToFront();
                    }

                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LogService.log("videoListAdapter","onScrollStateChanged");
                super.onScrollStateChanged(recyclerView, newState);
                videoPaused = false;
                header.bringToFront();
                if(isStandby) {
                    standByHeader.bringToFront();
                    wakeUpButton.bringToFront();
                }
                // A video starts only when scrolling settles.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startVideoInList();
                }
                // Every scroll state change calls this, but after its first run in standby it
                // returns at once.
                animateStandbyHeader();
            }
        });

        mAdapter.setDataset(mDataset);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        initAdapter();
        mAdapter.setDataset(mDataset);

    }

    @Override
    void checkNetwork() {
        super.checkNetwork();
        // The profile button's visibility follows the network state.
        super.setButtonVisibilityByNetworkState(findViewById(R.id.profile_button_video_list));

    }
    private void animateStandbyHeader() {
        changeStandbyHeader();
    }

    /**
     * In standby, the first call hides the second row, the wake-up button and the main back
     * button, right-aligns the new first-row text and shows the standby back button. Outside
     * standby it does nothing and leaves isTouched false.
     */
    private void changeStandbyHeader() {
        if(isTouched) return;
        if(isStandby) {
            isTouched = true;
            headerBackButton.setVisibility(View.GONE);
            standByHeaderRow2.setVisibility(View.GONE);
            wakeUpButton.setVisibility(View.GONE);


            standByHeaderRow1.setText("the app is in standby.");
            standByHeaderRow1.setGravity(Gravity.RIGHT);

            headerStandbyBackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same stop-then-finish path as the header buttons.
        stopVideoAndClose();
    }

    public VideoListAdapter getmAdapter() {
        return mAdapter;
    }
}

/*
 * Shows a feed of shared artworks as rows with a title and thumbnail, and moves a single shared
 * video player between those rows. When the host activity reports the row where scrolling stopped,
 * or a play button is tapped on a row that isn't playing, scrollStopped takes the player from its
 * old container, attaches it to that row, loads the row's compressed video and dims the other
 * known rows. Prepared, info and completion callbacks then switch the row's progress bar, dark
 * cover and title colour, post an analytics event and report back to the activity, which shares
 * its videoPaused flag with this adapter. mLastPlayingItem, lastPosition and justCompleted record
 * which row owns the player, so a repeat call for the same row does nothing. Binding the
 * second-to-last row asks the activity for the next page.
 */
package com.solvovex.videolist;

import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvovex.R;
import com.solvovex.activity.VideoListActivity;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.sharedartworkdata.SharedArtworkData;
import com.solvovex.data.sharedartworkdata.SharedArtworkResponse;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    /**
     * Artwork entries in display order; the position stored in each holder indexes into this list,
     * and setDataset replaces it whole.
     */
    private ArrayList<SharedArtworkData> mDataset = new ArrayList<>();
    /**
     * Row root that currently hosts the shared player, compared by identity in scrollStopped and
     * in the play button handler.
     */
    private LinearLayout mLastPlayingItem;
    /**
     * Every row view inflated so far, used to reset all rows when the player moves; entries are
     * only ever added.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    /**
     * Position the player was last aimed at; the prepared callback compares it with the row's
     * current position before starting playback there.
     */
    private int lastPosition;
    private VideoListActivity mParentActivity;
    /**
     * Screen width in pixels, taken as the width each thumbnail fills when its height is derived.
     */
    private int screenWidth;
    /**
     * The one video view shared by all rows; it is re-parented instead of being created per row.
     */
    private CustomVideoView mSingleVideoView;
    /**
     * Set on completion so the next scrollStopped call runs setup again even for the same row.
     */
    private boolean justCompleted = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Adapter position from the last bind, read back by scrollStopped through the row's tag to
         * find the dataset entry.
         */
        private int position;
        public View mParent;
        public TextView mTextView;
        public ImageView mImageView;
        public ConstraintLayout mImageViewContainer;
        public View mPlayButton;
        public LinearLayout mVideoViewContainer;
        public View mDarkCover;
        public ProgressBar mProgressBar;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.video_title);
            mParent = v.findViewById(R.id.parent);
            mImageView = (ImageView) v.findViewById(R.id.video_thumbnail);
            mImageViewContainer = (ConstraintLayout) v.findViewById(R.id.video_thumbnail_container);
            mVideoViewContainer = (LinearLayout) v.findViewById(R.id.item_video_view_container);
            mPlayButton = v.findViewById(R.id.play_button);
            mDarkCover = v.findViewById(R.id.dark_cover);
            mProgressBar = v.findViewById(R.id.item_progressbar);
        }
    }

    public VideoListAdapter(VideoListActivity activity) {
        super();
        mParentActivity = activity;
        mSingleVideoView = new CustomVideoView(activity);
        screenWidth = UiUtils.getScreenWidth(mParentActivity);
        // Errors go to whichever completion listener scrollStopped last installed, so a failed
        // video takes the same path as a finished one; returning true reports the error as
        // handled.
        mSingleVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mSingleVideoView.getOnCompletionListener().onCompletion(mediaPlayer);
                return true;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);

        // Kept so scrollStopped can reset every row, not only the visible ones.
        mViewList.add(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataset.get(position).getArtwork().getName());
        holder.position = position;
        // The tag lets scrollStopped recover this holder from the row view it is given.
        holder.mParent.setTag(holder);
        // A rebound row may still hold the shared player from its previous item, so hiding and
        // stopping it keeps the old video from showing under the new title.
        if (holder.mVideoViewContainer.getChildCount() != 0) {
            holder.mVideoViewContainer.setVisibility(View.INVISIBLE);
            ((VideoView) holder.mVideoViewContainer.getChildAt(0)).stopPlayback();
        }
        holder.mProgressBar.setVisibility(View.INVISIBLE);
        // The thumbnail URL is the compressed image path appended to the API base URL.
        String url = APIConstants.BASE_URL + mDataset.get(position).getCompressImageUrl();
        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button sits three levels below the row root; if that root already hosts
                // the player, the tap resumes the paused video in place and logs the play.
                if (holder.mPlayButton.getParent().getParent().getParent() == mLastPlayingItem) {
                    NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(position).getId());
                    LogService.log("postAnalyticsData", "click event = newsFeedVideoPlayed   communityId = " + mDataset.get(position).getId());
                    mParentActivity.videoPaused = false;
                    mSingleVideoView.start();
                    holder.mDarkCover.setVisibility(View.INVISIBLE);
                } else {
                    mParentActivity.videoPaused = false;
                    // Otherwise the tapped row takes over the player through scrollStopped, and
                    // the activity is told which item was chosen.
                    View item = (View) holder.mPlayButton.getParent().getParent().getParent();
                    SharedArtworkData data = scrollStopped((LinearLayout) item);
                    mParentActivity.listItemClicked(data);
                }
            }
        });
        int videoWidth, videoHeight;
        // The thumbnail height keeps the video's aspect ratio at full screen width: for 1280 by
        // 720 on a 1080 pixel screen the proportion is about 1.78 and the height 607. If either
        // size is missing, the container keeps its layout height.
        if (mDataset.get(position).getVideoMeta().getCompressedWidth() != null && mDataset.get(position).getVideoMeta().getCompressedHeight() != null) {
            videoWidth = mDataset.get(position).getVideoMeta().getCompressedWidth();
            videoHeight = mDataset.get(position).getVideoMeta().getCompressedHeight();
            float videoProportion = ((float) videoWidth) / videoHeight;
            int newHeight = (int) (screenWidth / videoProportion);
            holder.mImageViewContainer.getLayoutParams().height = newHeight;
            LogService.log("imageRatio", "ratio=" + videoProportion + "   newHeight=" + newHeight + "   oldwidth=" + holder.mParent.getLayoutParams().width + "  screenWidth=" + screenWidth);
        } else {
            LogService.log("imageRatio", "NULLVALUE  width=" + mDataset.get(position).getVideoMeta().getCompressedWidth() + "   height =" + mDataset.get(position).getVideoMeta().getCompressedHeight());
        }

        GlideApp
                .with(mParentActivity)
                .load(url)
                .transform(new FillSpace())
                .into(holder.mImageView);

        // With 10 items this fires when position 8 is bound; with a single item the target is -1,
        // so it never fires.
        if (position == mDataset.size() - 2) {
            mParentActivity.fetchNextPage();
        }
    }

    /**
     * Moves the shared player onto the given row, starts loading its video and returns that row's
     * artwork. For a null row it only resets the other rows and returns the first entry, which
     * needs a non-empty dataset.
     */
    public SharedArtworkData scrollStopped(LinearLayout item) {
        LogService.log("videoListAdapter", "scrollStopped");
        ViewHolder holder = null;
        if (item != null) {
            holder = (ViewHolder) item.getTag();
        }

        // Setup is skipped when this row already owns the player, unless the last video just
        // finished.
        if (mLastPlayingItem != item || justCompleted) {
            justCompleted = false;
            mLastPlayingItem = item;

            // Unless paused, every row is dimmed, greyed and stripped of its spinner before the
            // chosen row is lit up again.
            if (!mParentActivity.videoPaused) {
                for (int i = 0; i < mViewList.size(); i++) {
                    mViewList.get(i).findViewById(R.id.item_progressbar).setVisibility(View.INVISIBLE);
                    mViewList.get(i).findViewById(R.id.dark_cover).setVisibility(View.VISIBLE);
                    TextView view = mViewList.get(i).findViewById(R.id.video_title);
                    view.setTextColor(Color.argb(255, 165, 164, 165));
                }
            }
            if (item != null && holder != null) {
                if (!mParentActivity.videoPaused) {
                    item.findViewById(R.id.item_progressbar).setVisibility(View.VISIBLE);
                }
                // A view can have only one parent, so the player must leave its old container
                // before addView; clearing the URI first drops the old stream.
                LinearLayout viewGroup = (LinearLayout) mSingleVideoView.getParent();
                if (viewGroup != null) {
                    mSingleVideoView.setVideoURI(null);
                    viewGroup.removeAllViews();
                }
                ((ViewHolder) item.getTag()).mVideoViewContainer.addView(mSingleVideoView.getVideoView());
                // Stopping and suspending releases the previous playback before the new URI is
                // set.
                mSingleVideoView.stopPlayback();
                mSingleVideoView.suspend();
                String url = APIConstants.BASE_URL + mDataset.get(holder.position).getCompressVideoUrl();

                // Recorded before the asynchronous prepare so the callback can tell whether this
                // row is still the target.
                lastPosition = holder.position;
                try {
                    if (!mSingleVideoView.isPlaying()) {
                        mSingleVideoView.setVideoURI(Uri.parse(url));
                    }

                    ((ViewHolder) item.getTag()).mVideoViewContainer.setVisibility(View.INVISIBLE);
                    ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.INVISIBLE);
                    // Final copy so the listeners below can reach this row's holder.
                    final ViewHolder finalHolder = holder;
                    mSingleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // A fresh info listener is installed on each prepare, bound to this
                            // row.
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                                    // On the first rendered frame the spinner hides and the
                                    // container, kept invisible until now so the thumbnail shows,
                                    // appears; the cover returns if playback is paused.
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { //video rendering started
                                        ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                        ((ViewHolder) item.getTag()).mVideoViewContainer.setVisibility(View.VISIBLE);
                                        if (mParentActivity.videoPaused) ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                                    }
                                    // Buffering start and end toggle the spinner, posted to the UI
                                    // thread.
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { //buffering starts
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { //buffering ends
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                    // Returning false leaves the info event unconsumed.
                                    return false;
                                }
                            }); //check if video starts or is buffering
                            // The player takes the thumbnail's current size so the video covers it
                            // exactly.
                            mSingleVideoView.setLayoutParams(new LinearLayout.LayoutParams(((ViewHolder) item.getTag()).mImageView.getWidth(), ((ViewHolder) item.getTag()).mImageView.getHeight()));
                            // Playback starts only if the row still shows the position this setup
                            // was made for; otherwise the activity is asked to pick the video
                            // again.
                            if (lastPosition == ((ViewHolder) item.getTag()).position) {


                                TextView textView = item.findViewById(R.id.video_title);
                                textView.setTextColor(Color.WHITE);

                                NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(finalHolder.position).getId());
                                LogService.log("postAnalyticsData", "  event = newsFeedVideoPlayed   communityId = " + mDataset.get(finalHolder.position).getId());


                                // In the paused state the video is started, the flag cleared and
                                // playback paused at once, so the row holds a paused video.
                                if (mParentActivity.videoPaused) {
                                    mSingleVideoView.start();
                                    mParentActivity.videoPaused = false;
                                    mSingleVideoView.pause();
                                } else {
                                    mSingleVideoView.start();
                                }

                                ((LinearLayout) mSingleVideoView.getParent()).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Tapping the container pauses only when its single child
                                        // is the player, then marks the activity paused and shows
                                        // the cover.
                                        if (((LinearLayout) view).getChildCount() == 1) {
                                            mSingleVideoView.pause();
                                            mParentActivity.videoPaused = true;
                                            ((ViewHolder) (item.getTag())).mDarkCover.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                mParentActivity.startVideoInList();
                            }

                        }
                    });
                    mSingleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // Lets the next scrollStopped call set up this same row again.
                            justCompleted = true;

                            // The thumbnail's visible on-screen bounds and the row's heights let
                            // the activity decide where to scroll next.
                            Rect imageScreen = new Rect();
                            finalHolder.mImageView.getGlobalVisibleRect(imageScreen);
                            mParentActivity.playCompleted(finalHolder.mImageView.getHeight(), finalHolder.mTextView.getHeight(), imageScreen.top, imageScreen.bottom);
                            ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.VISIBLE);

                        }
                    });
                } catch (java.lang.IllegalStateException e) {
                    // A player call that fails in the wrong state is logged and the rest of the
                    // setup is dropped.
                    LogService.log("ERROR", "IllegalStateException e=" + e);
                }
            }
        }
        // The row's own item is returned; a null row falls back to the first entry.
        if (holder != null) {
            return mDataset.get(holder.position);
        } else {
            return mDataset.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setDataset(SharedArtworkResponse sharedArtworkResponse) {
        // The response is assigned directly as the list, so it is a list of artwork entries;
        // notifyDataSetChanged rebinds every row.
        mDataset = sharedArtworkResponse;
        notifyDataSetChanged();
    }

    /**
     * Stops the player if it is playing, then suspends it to release its media resources.
     */
    public void stopVideo() {
        if (mSingleVideoView != null) {
            if (mSingleVideoView.isPlaying()) {
                mSingleVideoView.stopPlayback();
            }
        }
        mSingleVideoView.suspend();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // A reused row is no longer the playing one, so scrollStopped sets it up again.
        if (holder.mParent == mLastPlayingItem) mLastPlayingItem = null;
        // The URI is cleared only when the recycled row's container still holds the player; any
        // exception from the player is logged rather than thrown.
        try {
            boolean hasChildren = holder.mVideoViewContainer.getChildCount() > 0;
            if (hasChildren) {
                mSingleVideoView.setVideoURI(null);
            }
        } catch (Exception e) {
            LogService.log("ERROR", "onViewRecycled e=" + e);
        }

        super.onViewRecycled(holder);
    }

    /**
     * Gives the activity direct access to the shared player.
     */
    public CustomVideoView getmSingleVideoView() {
        return mSingleVideoView;
    }
}

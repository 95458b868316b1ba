/*
 * Shows an artist's videos as rows with a thumbnail, a title and a play button, and plays video
 * through one shared CustomVideoView. That player is moved into whichever row scrollStopped
 * selects. Each row's parent view is tagged with its ViewHolder, and the holder stores its adapter
 * position, so a row view can be mapped back to its Datum. The adapter and ArtistProfileActivity
 * share the activity's videoPaused flag, and the adapter calls back into the activity through
 * listItemClicked, fetchNextPage, startVideoInList and playCompleted. Player callbacks are rebuilt
 * on every scrollStopped call and capture the selected row, so they always act on the most
 * recently selected item.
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
import com.solvovex.activity.ArtistProfileActivity;
import com.solvovex.constant.APIConstants;
import com.solvovex.data.artistprofiledata.Datum;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;

import java.util.ArrayList;

public class ArtistProfileAdapter extends RecyclerView.Adapter<ArtistProfileAdapter.ViewHolder> {

    private ArtistProfileActivity mParentActivity;

    /**
     * The one player shared by all rows; scrollStopped detaches its view from the previous row
     * before adding it to a new one.
     */
    private CustomVideoView mSingleVideoView;

    /**
     * The row parent view (the one tagged with a ViewHolder) that currently holds the shared
     * player, or null when none is selected.
     */
    private LinearLayout mLastPlayingItem;

    /**
     * The screen width is read once, in the constructor, and used to scale every row's height to
     * its video's aspect ratio.
     */
    private int screenWidth;

    /**
     * The adapter position of the row that scrollStopped most recently loaded. onPrepared compares
     * against it to detect a preparation that belongs to an older selection.
     */
    private int lastPosition;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;

        public View mParent;

        public ImageView mImageView;

        public ConstraintLayout mImageViewContainer;

        public LinearLayout mVideoViewContainer;

        public View mPlayButton;

        public View mDarkCover;

        public ProgressBar mProgressBar;

        /**
         * This is the adapter position from the last bind; scrollStopped uses it to look up the
         * Datum and the video URL for a row view.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.video_title);
            mParent = itemView.findViewById(R.id.parent);
            mImageView = itemView.findViewById(R.id.video_thumbnail);
            mImageViewContainer = itemView.findViewById(R.id.video_thumbnail_container);
            mVideoViewContainer = itemView.findViewById(R.id.item_video_view_container);
            mPlayButton = itemView.findViewById(R.id.play_button);
            mDarkCover = itemView.findViewById(R.id.dark_cover);
            mProgressBar = itemView.findViewById(R.id.item_progressbar);
        }
    }

    private ArrayList<Datum> mDataset = new ArrayList<>();

    /**
     * Every inflated row view is added here and never removed; scrollStopped walks the list to
     * reset progress bars, covers and title colours on all rows.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    private ArrayList<ViewHolder> mViewHolderList = new ArrayList<>();

    /**
     * This is set when a video finishes, so the next scrollStopped reloads the row even when it is
     * the same row that was already playing.
     */
    private boolean justCompleted = false;

    public ArtistProfileAdapter(ArtistProfileActivity parentActivity) {
        this.mParentActivity = parentActivity;

        mSingleVideoView = new CustomVideoView(mParentActivity);

        screenWidth = UiUtils.getScreenWidth(mParentActivity);

        // A playback error is routed into the completion listener set in scrollStopped, so the
        // activity's playCompleted handling also runs after an error.
        mSingleVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                mSingleVideoView.getOnCompletionListener().onCompletion(player);
                return true;
            }
        });
    }

    @Override
    @NonNull
    public ArtistProfileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        mViewList.add(itemView);
        mViewHolderList.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mTextView.setText(mDataset.get(position).getName());

        // Storing the position here and tagging the parent with the holder is what lets
        // scrollStopped map a row view back to its data.
        holder.position = position;

        holder.mParent.setTag(holder);

        // A recycled row may still hold the shared player's view; that playback is stopped and the
        // container hidden, so the new item shows only its thumbnail.
        if(holder.mVideoViewContainer.getChildCount() != 0){
            ((VideoView) holder.mVideoViewContainer.getChildAt(0)).stopPlayback();
            holder.mVideoViewContainer.setVisibility(View.INVISIBLE);
        }

        holder.mProgressBar.setVisibility(View.INVISIBLE);

        String imageUrl = APIConstants.BASE_URL +mDataset.get(position).getCompressImageUrl();

        holder.mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button's third ancestor is compared with the currently selected row. A
                // match means the video is already loaded here, so playback resumes, which also
                // clears the paused state and hides the cover. Otherwise this row is selected and
                // the activity is told about the item.
                if (holder.mPlayButton.getParent().getParent().getParent() == mLastPlayingItem) {
                    NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(position).getId());
                    LogService.log("postAnalyticsData", "click event = newsFeedVideoPlayed   communityId = " + mDataset.get(position).getId());
                    mParentActivity.videoPaused = false;
                    mSingleVideoView.start();
                    holder.mDarkCover.setVisibility(View.INVISIBLE);
                } else {
                    Datum dataItem = scrollStopped((LinearLayout)holder.mPlayButton.getParent().getParent().getParent());
                    mParentActivity.listItemClicked(dataItem);
                }
            }
        });

        // The thumbnail container is resized to the compressed video's aspect ratio. Example:
        // 1280x720 gives a ratio of about 1.778, so a 1080-pixel-wide screen gets a height of 607.
        // When either dimension is missing, the layout's own height is left unchanged.
        if(mDataset.get(position).getVideoMeta().getCompressedWidth() != null && mDataset.get(position).getVideoMeta().getCompressedHeight() != null) {
            float currentRatio = (float) mDataset.get(position).getVideoMeta().getCompressedWidth() / mDataset.get(position).getVideoMeta().getCompressedHeight();
            int newHeight = (int) (screenWidth / currentRatio);
            holder.mImageViewContainer.getLayoutParams().height = newHeight;
            LogService.log("imageRatio", "ratio=" + currentRatio + "   newHeight=" + newHeight + "   oldwidth=" + holder.mParent.getLayoutParams().width + "  screenwidth=" + screenWidth);
        }else{
            LogService.log("imageRatio", "NULLVALUE  width=" + mDataset.get(position).getVideoMeta().getCompressedWidth() + "   height =" + mDataset.get(position).getVideoMeta().getCompressedHeight());
        }

        GlideApp.with(mParentActivity).load(imageUrl).transform(new FillSpace()).into(holder.mImageView);

        // Binding the second-to-last row asks the activity for the next page. Example: with 20
        // items, binding position 18 triggers the fetch.
        if(position == mDataset.size()-2){
            mParentActivity.fetchNextPage();
        }
    }

    /**
     * Selects the given row as the playing one and returns its Datum, or the first Datum when item
     * is null. When the row is already selected and no video has just completed, nothing is
     * reloaded and only the Datum is returned.
     */
    public Datum scrollStopped(LinearLayout item) {

        ViewHolder holder;

        if(item != null){
            holder = (ViewHolder) item.getTag();
        }else{
            holder = null;
        }

        if (mLastPlayingItem != item || justCompleted) {

            justCompleted = false;

            mLastPlayingItem = item;

            // Unless the user has paused, every known row is reset to its idle look: spinner
            // hidden, dark cover shown and the title greyed.
            if (!mParentActivity.videoPaused) {
                for (int i = 0; i < mViewList.size(); i++) {
                    View progressBar = mViewList.get(i).findViewById(R.id.item_progressbar);
                    progressBar.setVisibility(View.INVISIBLE);

                    View cover = mViewList.get(i).findViewById(R.id.dark_cover);
                    cover.setVisibility(View.VISIBLE);

                    TextView text = mViewList.get(i).findViewById(R.id.video_title);
                    text.setTextColor(Color.argb(255, 165, 164, 165));
                }
            }

            if (item != null && holder != null) {

                if (!mParentActivity.videoPaused) {
                    View progressBar = item.findViewById(R.id.item_progressbar);
                    progressBar.setVisibility(View.VISIBLE);
                }


                // The shared view may still sit in another row's container; its URI is cleared and
                // it is detached first, because a view can have only one parent.
                LinearLayout parentVideoView = (LinearLayout) mSingleVideoView.getParent();
                if (parentVideoView != null) {
                    mSingleVideoView.setVideoURI(null);
                    parentVideoView.removeAllViews();
                }

                LinearLayout videoViewContainer = ((ViewHolder) item.getTag()).mVideoViewContainer;
                videoViewContainer.addView(mSingleVideoView.getVideoView());

                // The player is reset before the new URL is set, so callbacks from the previous
                // video don't carry over.
                mSingleVideoView.stopPlayback();
                mSingleVideoView.suspend();

                // The video URL always uses BASE_URL plus the item's compressed video path.
                String videoUrl = APIConstants.BASE_URL + mDataset.get(holder.position).getCompressVideoUrl();

                lastPosition = holder.position;

                try {
                    if (!mSingleVideoView.isPlaying()) {
                        Uri videoUri = Uri.parse(videoUrl);
                        mSingleVideoView.setVideoURI(videoUri);
                    }

                    ((ViewHolder) item.getTag()).mVideoViewContainer.setVisibility(View.INVISIBLE);
                    ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.INVISIBLE);

                    ViewHolder finalHolder = holder;

                    mSingleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {

                            // Registered on each preparation: it reveals the video once its first
                            // frame renders and toggles the spinner while buffering.
                            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer player, int what, int extra) {

                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                        ((ViewHolder) item.getTag()).mVideoViewContainer.setVisibility(View.VISIBLE);

                                        if (mParentActivity.videoPaused) {
                                            ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                        mParentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ViewHolder) item.getTag()).mProgressBar.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }

                                    return false;
                                }
                            });

                            // After preparation the thumbnail container is resized again, this
                            // time from the real video dimensions, and the player is sized to the
                            // thumbnail image's current size.
                            float currentRatio = (float)player.getVideoWidth() / player.getVideoHeight();
                            int newHeight = (int)(screenWidth / currentRatio);

                            ((ViewHolder) item.getTag()).mImageViewContainer.getLayoutParams().height = newHeight;

                            mSingleVideoView.setLayoutParams(new LinearLayout.LayoutParams(((ViewHolder) item.getTag()).mImageView.getWidth(), ((ViewHolder) item.getTag()).mImageView.getHeight()));

                            // Playback starts only if this row is still the latest selection; a
                            // preparation for an older selection calls startVideoInList instead.
                            if (lastPosition == ((ViewHolder) item.getTag()).position) {

                                TextView title = item.findViewById(R.id.video_title);
                                title.setTextColor(Color.WHITE);

                                NetworkUtils.postAnalyticsData(mParentActivity, "newsFeedVideoPlayed", mDataset.get(finalHolder.position).getId());
                                LogService.log("postAnalyticsData", "event = newsFeedVideoPlayed   communityId = " + mDataset.get(finalHolder.position).getId());

                                // In the paused state the video is started and immediately paused
                                // again, and the shared flag is cleared.
                                if (mParentActivity.videoPaused) {
                                    mSingleVideoView.start();
                                    mParentActivity.videoPaused = false;
                                    mSingleVideoView.pause();
                                } else {
                                    mSingleVideoView.start();
                                }

                                LinearLayout parentVideoView = (LinearLayout) mSingleVideoView.getParent();
                                // Tapping the video container pauses playback and shows the cover,
                                // but only while the container holds exactly one child, the shared
                                // video view.
                                parentVideoView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (((LinearLayout) view).getChildCount() == 1) {
                                            mSingleVideoView.pause();
                                            mParentActivity.videoPaused = true;
                                            ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.VISIBLE);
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
                        public void onCompletion(MediaPlayer mp) {

                            // The flag makes the next scrollStopped reload even the same row.
                            justCompleted = true;

                            // The thumbnail's on-screen bounds and the heights of the image and
                            // the title go to the activity, which decides what to do after
                            // playback.
                            final Rect imageScreen = new Rect();
                            ImageView imageView = finalHolder.mImageView;
                            TextView textView = finalHolder.mTextView;
                            imageView.getGlobalVisibleRect(imageScreen);

                            mParentActivity.playCompleted(imageView.getHeight(), textView.getHeight(), imageScreen.top, imageScreen.bottom);

                            ((ViewHolder) item.getTag()).mDarkCover.setVisibility(View.VISIBLE);

                        }

                    });

                } catch (IllegalStateException e) {
                    LogService.log("ERROR", "IllegalStateException e="+e);
                }

            }
        }

        // When the item is null, the first Datum is returned.
        if(holder != null){
            return mDataset.get(holder.position);
        } else {
            return mDataset.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The caller's list is kept as the dataset itself, and every row is rebound.
     */
    public void setDataset(ArrayList<Datum> dataset){
        mDataset = dataset;
        notifyDataSetChanged();
    }

    /**
     * The player is stopped only while playing but always suspended, which releases it in both
     * cases.
     */
    public void stopVideo(){
        if(mSingleVideoView != null && mSingleVideoView.isPlaying()){
            mSingleVideoView.stopPlayback();
        }
        mSingleVideoView.suspend();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // A reused row is no longer the playing one, so scrollStopped sets it up again.
        if (holder.mParent == mLastPlayingItem) mLastPlayingItem = null;
        try {
            // Only the shared player's view is ever added to this container, so a child here means
            // this row held the video, and its source is cleared.
            boolean hasChild = holder.mVideoViewContainer.getChildCount() > 0;
            if (hasChild) {
                mSingleVideoView.setVideoURI(null);
            }
        } catch (Exception e) {
            LogService.log("ERROR", "onViewRecycled e=" + e);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Gives the activity direct access to the shared player, for example to pause or stop it.
     */
    public CustomVideoView getmSingleVideoView() {
        return mSingleVideoView;
    }
}

/*
 * Loops the recorded clip from app storage and handles the share, save, upload and back buttons.
 * onCreate binds the views, hides the community upload row when APIConstants.isIviveApp is set and
 * starts playback through initMediaPlayer, which onResume runs again. Each button except upload
 * first sends the same event name to NetworkUtils.sendFirebaseEvent and postAnalyticsData. Upload
 * runs once at a time through the uploadingToSolvovex flag, which the OkHttp callbacks clear. Save
 * and upload success both give feedback on mSaveDoneIcon.
 */
package com.solvovex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solvovex.R;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.constant.APIConstants;
import com.solvovex.utils.LogService;
import com.solvovex.utils.NetworkUtils;
import com.solvovex.utils.UiUtils;
import com.solvovex.utils.fileutils.FileHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Plays the recorded clip "solvovexClip.mp4" from the app's files dir in a loop and offers share,
 * save to device and upload to the community feed. Every action works on that one fixed file name.
 */
public class ShareActivityGlobal extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ShareActivityGlobal";
    private VideoView mVideoView;
    /**
     * Taken from the "imageId" intent extra. It is sent with every analytics event and as the id
     * of the upload, and it is null when the extra is absent.
     */
    private String recordedImageId;
    private ImageView mSaveButton, mShareButton, mAddToSolvovexButton, mCancelButton1;
    private ImageView mSaveDoneIcon;
    private LinearLayout mButtons1, mAddToSolvovexLayout;
    /**
     * True from the start of addToSolvovex until either OkHttp callback clears it. The click
     * handler skips new uploads while it is set. It is written on OkHttp's thread and read on the
     * UI thread.
     */
    private boolean uploadingToSolvovex = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video_global);

        mVideoView = (VideoView)findViewById(R.id.video_view);
        // Returning false leaves the error unhandled, so VideoView's own error handling still runs
        // after the log line.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogService.log("Error", "Video player error, error type: "+what + "  code: "+extra);
                return false;
            }
        });

        mButtons1 = (LinearLayout) findViewById(R.id.buttons1);
        mShareButton = (ImageView) findViewById(R.id.share_button);
        mCancelButton1 = (ImageView) findViewById(R.id.cancel_button1);
        mSaveButton = (ImageView) findViewById(R.id.save_button);
        mAddToSolvovexButton = (ImageView) findViewById(R.id.share_on_solvovex_button);
        mAddToSolvovexLayout = (LinearLayout) findViewById(R.id.share_on_solvovex_layout);
        mSaveDoneIcon = (ImageView) findViewById(R.id.save_done_global);

        // The null check allows a layout that has no community row.
        if(APIConstants.isIviveApp && mAddToSolvovexLayout != null){
            mAddToSolvovexLayout.setVisibility(View.GONE);
        }

        initMediaPlayer();

        // The extra is read after playback has started, because playback does not depend on it.
        recordedImageId = this.getIntent().getStringExtra("imageId");

        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this, "shareButton", "shareButton");
                NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "shareButton", recordedImageId);
                shareVideo();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this, "saveButton", "saveButton");
                NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "saveButton", recordedImageId);
                // The copy gets mSaveDoneIcon, the same icon a successful upload animates.
                FileHelper.copyRecordedFile(ShareActivityGlobal.this, mSaveDoneIcon);
            }
        });
        mAddToSolvovexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!uploadingToSolvovex) {
                    addToSolvovex();
                }
            }
        });
        mCancelButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.sendFirebaseEvent(ShareActivityGlobal.this,"shareScreenBackButton","shareScreenBackButton");
                NetworkUtils.postAnalyticsData(ShareActivityGlobal.this, "shareScreenBackButton", recordedImageId);
                finish();
            }
        });

        // Finishes the screen if the application object is not an SolvovexApplication, since the
        // cast then throws.
        try {
            SolvovexApplication application = (SolvovexApplication)this.getApplication();
        }
        catch (Exception e){
            finish();
        }

    }

    /**
     * Builds the path filesDir/solvovexClip.mp4. On any exception from setVideoPath it falls back
     * to setVideoURI with a Uri parsed from that same path string. Both onCreate and onResume call
     * this, so a fresh screen sets the path and starts twice.
     */
    private void initMediaPlayer() {
        Uri video = Uri.parse(getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator + "solvovexClip.mp4");
        try{
            mVideoView.setVideoPath(getApplicationContext().getFilesDir().getAbsolutePath()+ File.separator + "solvovexClip.mp4");
        }
        catch (Exception e){
            LogService.log("Error", "Video player error, error: "+e);
            mVideoView.setVideoURI(video);
        }

        // Restarting on every completion makes the clip loop until the screen leaves.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                    mVideoView.start();
            }
        });
        mVideoView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        initMediaPlayer();
    }

    private void shareVideo() {
        // FileProvider maps the private file to a content Uri under the authority from resources.
        // The file must lie under a path that provider is configured to expose, or getUriForFile
        // throws.
        File file = new File(getApplicationContext().getFilesDir(), "solvovexClip.mp4");
        Uri pathUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getString(R.string.file_provider_authority), file );


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Intent chooser = null;

        if (pathUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
            // Without the read grant, the app picked in the chooser could not open the content Uri
            // of this private file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("video/mp4");

            // The chooser has an empty title. Sharing is skipped when no Uri was produced.
            chooser = Intent.createChooser(shareIntent, "");
        }

        if (chooser != null)
            startActivity(chooser);
    }

    /**
     * Sends the clip and recordedImageId as a multipart POST to BASE_API_URL +
     * "/public/community/share". The flag is set before the call so that a second tap during the
     * request does nothing.
     */
    private void addToSolvovex() {
        uploadingToSolvovex = true;
        File file = new File(getApplicationContext().getFilesDir() + File.separator + "solvovexClip.mp4");
        LogService.log("addToSolvovex", "start, filename"+file+"  artworkId="+recordedImageId);
        NetworkUtils.uploadMultipart(ShareActivityGlobal.this, APIConstants.BASE_API_URL+ "/public/community/share", "POST", null, recordedImageId, file, new Callback() {
            @Override
            public void onFailure(Call call, IOException ioException) {
                LogService.log("addToSolvovex", "call = "+call+"  ioexception = "+ioException);
                // Clearing the flag on failure lets the user tap again to retry.
                uploadingToSolvovex = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Runs on OkHttp's worker thread. body().string() consumes the body, so it can be
                // read only once here. UI work is posted to the main thread below, and only for an
                // accepted upload.
                uploadingToSolvovex = false;
                LogService.log("addToSolvovex", "call = "+call.request()+"   response.body = "+response.body().string());
                // A non-2xx response ends after the log line with the flag already cleared, so the
                // user gets no visible feedback.
                if (!response.isSuccessful()) return;
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception from the animation is logged, so the feedback step
                                // cannot crash the app.
                                UiUtils.animateAlpha(mSaveDoneIcon);
                            }
                            catch (Exception e){
                                LogService.log("ERROR", "Can not show share feedback.");
                            }
                        }
                    });

            }
        });

    }

    /**
     * Treats results for every request code alike. When the first entry is granted, the save copy
     * runs again. An empty result array, as on a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileHelper.copyRecordedFile(this, mSaveDoneIcon);
        }
    }

}

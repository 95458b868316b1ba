/*
 * Runs one VideoPlayerHelper per content layer and fans each playback call out to them.
 * initPlayerList fills the caller's array with fresh players that share one status callback, so it
 * must run before load or any other call. load records in videoLayers which layer indexes hold a
 * video. getStatus, the other queries, and continuePlay, pause and stop look only at those
 * indexes. unload and the setters walk the whole array.
 */
package com.solvovex.utils.arutils.video;

import com.solvovex.activity.ScannerActivity;
import com.solvovex.application.SolvovexApplication;
import com.solvovex.data.Layer;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.interfaces.MediaBufferingStateChangeListener;
import com.solvovex.interfaces.MediaBufferingUpdateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives one VideoPlayerHelper per content layer: players[i] plays layer i when it is a video.
 * A player starts as soon as it is READY while a target is tracked, so its muted pre-play run and
 * rewind happen before the content shows.
 */
public class MultiVideoPlayerHelper {
    /**
     * This is the array the caller passed in, not a copy; initPlayerList replaces its elements in
     * place, so the caller sees the same players. Its length caps how many layers can hold a
     * video.
     */
    private final VideoPlayerHelper[] players;
    /** Indexes of the loaded video layers. */
    private final List<Integer> videoLayers = new CopyOnWriteArrayList<>();

    public MultiVideoPlayerHelper(VideoPlayerHelper[] players) {
        this.players = players;
    }

    public void initPlayerList(final ScannerActivity activity) {
        // One callback serves every player, and layerId picks the player back out of the array. A
        // READY player is started only while the activity tracks at least one image; otherwise it
        // stays READY. PLAYING shows the recording layout.
        VideoPlayerHelper.StatusCallback callback = (parent, layerId, state, targetName) -> {
            if (state == VideoPlayerHelper.MEDIA_STATE.READY && activity.getTrackedImages() > 0) {
                players[layerId].play();
            } else if (state == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                activity.showmRecLayout();
            }
        };
        // The country is read once here; later answers arrive through setCountry.
        String country = ((SolvovexApplication) activity.getApplication()).getDetectedCountry();
        for (int i = 0; i < players.length; i++) {
            // Each player's init index equals its array slot, which the callback relies on when it
            // indexes players[layerId].
            players[i] = new VideoPlayerHelper();
            players[i].init(i);
            players[i].setActivity(activity);
            players[i].setStatusCallback(callback);
            players[i].setCountry(country);
        }
    }

    /** Loads every "video" layer into its player; image layers are left to the renderer. */
    public void load(TypedVideo3D video, String targetId, String targetName) {
        // The index list is rebuilt on every load, so indexes from earlier content never linger.
        // Being copy-on-write, the loops in the other methods iterate a snapshot even if load
        // changes the list meanwhile.
        videoLayers.clear();
        // Stops at the shorter of the two counts. For example, 5 layers with 3 players considers
        // only layers 0 to 2.
        for (int i = 0; i < video.size() && i < players.length; i++) {
            Layer layer = video.get(i);
            // players are null once the activity is destroyed
            if ("video".equalsIgnoreCase(layer.getType()) && players[i] != null) {
                videoLayers.add(i);
                // Every video layer loads for texture playback from position 0, with the player's
                // target id, target name and the layer's transformation parameters.
                players[i].load(layer.getFilename(), VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE, true, 0,
                        targetId, targetName, layer.getTransformationParams());
            }
        }
    }

    public int getLayerCount() {
        return videoLayers.size();
    }

    /** PLAYING while any video layer plays, else the first video layer's state (NOT_READY for none). */
    public VideoPlayerHelper.MEDIA_STATE getStatus() {
        // Worked example: with layers 0 and 2 loaded, layer 0 READY and layer 2 PLAYING, status
        // keeps READY from layer 0, then PLAYING at layer 2 is returned.
        VideoPlayerHelper.MEDIA_STATE status = null;
        for (int i : videoLayers) {
            VideoPlayerHelper.MEDIA_STATE state = players[i].getStatus();
            if (state == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                return state;
            }
            if (status == null) {
                status = state;
            }
        }
        return status != null ? status : VideoPlayerHelper.MEDIA_STATE.NOT_READY;
    }

    public boolean allPlayersAreReadyOrPaused() {
        for (int i : videoLayers) {
            VideoPlayerHelper.MEDIA_STATE state = players[i].getStatus();
            if (state != VideoPlayerHelper.MEDIA_STATE.READY && state != VideoPlayerHelper.MEDIA_STATE.PAUSED) {
                return false;
            }
        }
        // With no video layers the loop passes, but this returns false, so an empty load never
        // counts as ready.
        return !videoLayers.isEmpty();
    }

    public boolean isPlayableOnTexture() {
        for (int i : videoLayers) {
            // Any single video layer that can play on a texture makes the whole set count as
            // playable.
            if (players[i].isPlayableOnTexture()) {
                return true;
            }
        }
        return false;
    }

    public boolean isVideoBuffering() {
        for (int i : videoLayers) {
            if (players[i].isVideoBuffering()) {
                return true;
            }
        }
        return false;
    }

    /** Writes each video layer's playing position (ms) into positions[layer]. */
    public void getSeekPosition(int[] positions) {
        // Slots of non-video layers are left untouched. The array must be longer than the highest
        // video index, or the write throws.
        for (int i : videoLayers) {
            positions[i] = players[i].getCurrentPosition();
        }
    }

    public void continuePlay() {
        for (int i : videoLayers) {
            players[i].continuePlay();
        }
    }

    public void pause() {
        for (int i : videoLayers) {
            players[i].pause();
        }
    }

    public void stop() {
        for (int i : videoLayers) {
            players[i].stop();
        }
    }

    public void unload() {
        // Clearing first makes getLayerCount return 0 and getStatus return NOT_READY afterwards.
        // Every player is then unloaded, not only the video ones.
        videoLayers.clear();
        for (VideoPlayerHelper player : players) {
            player.unload();
        }
    }

    public void setPrePlay(boolean prePlay) {
        for (VideoPlayerHelper player : players) {
            player.setPrePlay(prePlay);
        }
    }

    /** Also called by the country lookup, which may answer after the activity is destroyed. */
    public void setCountry(String country) {
        for (VideoPlayerHelper player : players) {
            if (player != null) {
                player.setCountry(country);
            }
        }
    }

    /**
     * Applied to every player, so a layer that only later becomes a video already carries the
     * setting.
     */
    public void setUseHeadPhones(boolean useHeadPhones) {
        for (VideoPlayerHelper player : players) {
            player.setUseHeadphones(useHeadPhones);
        }
    }

    public void cancelHeadphoneAlerts() {
        for (VideoPlayerHelper player : players) {
            player.cancelHeadphoneAlert();
        }
    }

    public void setBufferingListener(MediaBufferingUpdateListener listener) {
        for (VideoPlayerHelper player : players) {
            player.setBufferingListener(listener);
        }
    }

    public void setBufferingStateChangeListener(MediaBufferingStateChangeListener listener) {
        for (VideoPlayerHelper player : players) {
            player.setBufferingStateChangeListener(listener);
        }
    }
}

package com.solvovex.utils.arutils;

import com.vuforia.State;

/** What the AR session asks of its activity: the tracker steps, init result and per-frame update. */
public interface SolvoVexApplicationControl {

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    /** Called on the main thread when AR init has finished; e is null on success. */
    void onInitARDone(SolvoVexApplicationException e);

    void onVuforiaUpdate(State state);

    /** Called on the main thread with each camera frame's state. */
    void onVuforiaUpdate2(State state);

    void showNoNetworkPopup();

    void setRotationAngle(float angle);
}

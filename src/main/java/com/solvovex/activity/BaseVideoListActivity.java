package com.solvovex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solvovex.R;
import com.solvovex.utils.NetworkUtils;

/**
 * Common part of the paged video lists (feed and artist profile): the list, the row in view below
 * the header, moving on after a video ends and reacting to connectivity changes.
 */
public abstract class BaseVideoListActivity extends AppCompatActivity {

    protected RecyclerView mRecyclerView;
    /**
     * Set by the adapters when the user pauses the video; scrolling clears it.
     */
    public boolean videoPaused = false;
    /**
     * Height of the header drawn over the top of the list, in list coordinates.
     */
    protected int headerHeight;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registering is the current state, not a change.
            if (!isInitialStickyBroadcast()) checkNetwork();
        }
    };

    /**
     * Requests the next page of the list. The first page is requested once the screen is created.
     */
    public abstract void fetchNextPage();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        fetchNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mNetworkReceiver);
        super.onPause();
    }

    /**
     * Runs when connectivity changes: a list that could not load while offline loads now.
     */
    void checkNetwork() {
        if (NetworkUtils.hasNetworkConnection(this) && mRecyclerView.getAdapter().getItemCount() == 0) {
            fetchNextPage();
        }
    }

    /**
     * A button that needs the network is hidden while there is none.
     */
    void setButtonVisibilityByNetworkState(View button) {
        button.setVisibility(NetworkUtils.hasNetworkConnection(this) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the row (the view with id parent) that shows most of itself below the header, or
     * null when no row does.
     */
    LinearLayout getCurrentItem(int headerHeight) {
        View best = null;
        int bestVisible = 0;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            int visible = Math.min(child.getBottom(), mRecyclerView.getHeight()) - Math.max(child.getTop(), headerHeight);
            if (visible > bestVisible) {
                bestVisible = visible;
                best = child;
            }
        }
        return best == null ? null : (LinearLayout) best.findViewById(R.id.parent);
    }

    /**
     * Called when a video has ended: scrolls until the next thumbnail, which starts one title
     * below the ended one (bottom is the ended thumbnail's bottom on screen), sits right under the
     * header. The list then comes to rest and its scroll listener starts that row's video.
     */
    public void playCompleted(int imageHeight, int titleHeight, int top, int bottom) {
        int[] list = new int[2];
        mRecyclerView.getLocationInWindow(list);
        mRecyclerView.smoothScrollBy(0, bottom + titleHeight - list[1] - headerHeight);
    }
}

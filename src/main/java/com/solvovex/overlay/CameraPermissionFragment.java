/*
 * Inflates the camera-permission overlay and forwards each press of its single button to an
 * OverlayCallback as that button's view id. With no callback set, presses do nothing.
 */
package com.solvovex.overlay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvovex.R;
import com.solvovex.interfaces.OverlayCallback;

/**
 * Overlay that explains why the camera is needed; its button is reported to the callback.
 */
public class CameraPermissionFragment extends Fragment {

    /**
     * The click listener reads this field at click time, so a callback set after the view was
     * created still receives presses.
     */
    private OverlayCallback mCallback;

    public void setCallback(OverlayCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_permission, container, false);
        view.findViewById(R.id.camera_permission_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // v is the clicked button, so the id passed is always
                    // camera_permission_button.
                    mCallback.OverlayButtonClicked(v.getId());
                }
            }
        });
        return view;
    }
}

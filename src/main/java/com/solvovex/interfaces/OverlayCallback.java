package com.solvovex.interfaces;

/**
 * Reports a press on an overlay's button, with the button's view id.
 */
public interface OverlayCallback {
    void OverlayButtonClicked(int id);
}

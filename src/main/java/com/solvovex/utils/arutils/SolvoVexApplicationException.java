package com.solvovex.utils.arutils;

/** An AR session failure: a code for the step that failed and a readable message. */
public class SolvoVexApplicationException extends Exception {
    private final int mCode;

    public SolvoVexApplicationException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public String getString() {
        return getMessage();
    }
}

// Stand-in for the download library's error codes (not the real library).
package com.tonyodev.fetch2;

public enum Error {
    /** Another queued download already writes this file. */
    FILE_ALREADY_QUEUED,
    /** The server answered with a status other than 2xx. */
    HTTP_ERROR,
    /** Connecting, reading or writing failed. */
    IO_ERROR
}

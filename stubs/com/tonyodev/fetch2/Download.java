// Stand-in for the download library's download record (not the real library).
package com.tonyodev.fetch2;

public interface Download {
    /** Path of the file the download writes. */
    String getFile();
}

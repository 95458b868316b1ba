// Stand-in for the download library's download part type (not the real library). Downloads here
// run as one block, so no block details exist.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}

// Stand-in for the download library's configuration (not the real library).
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final int concurrentLimit;

    private FetchConfiguration(int concurrentLimit) {
        this.concurrentLimit = concurrentLimit;
    }

    public static class Builder {

        private int concurrentLimit = 1;

        /**
         * The context is ignored here; the library uses it for its database.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit);
        }
    }
}

// Stand-in for the download library's request (not the real library): a URL and the file it is
// written to. It is also the Download record the listeners get.
package com.tonyodev.fetch2;

import okhttp3.Call;

public class Request implements Download {

    final String url;
    private final String file;
    Call call;
    boolean cancelled, finished;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    // Fetch runs one queue on any network, which is what the only values the app sets (HIGH,
    // ALL) ask for, so these need no state.
    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    @Override
    public String getFile() {
        return file;
    }
}

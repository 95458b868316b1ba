// Stand-in for the download library's result callback (not the real library).
package com.tonyodev.fetch2core;

public interface Func<T> {
    void call(T result);
}

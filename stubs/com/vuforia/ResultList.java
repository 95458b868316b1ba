// Stand-in for the AR engine's result lists (not the real engine): tracked targets of a State,
// search results of the target finder.
package com.vuforia;

import java.util.List;

public class ResultList<T> {
    private final List<T> mItems;

    ResultList(List<T> items) {
        mItems = items;
    }

    public int size() {
        return mItems.size();
    }

    public T at(int index) {
        return mItems.get(index);
    }

    public boolean empty() {
        return mItems.isEmpty();
    }
}

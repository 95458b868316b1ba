// Stand-in for the AR engine's result lists (not the real engine): tracked targets of a State,
// search results of the target finder.
package com.vuforia;

import java.util.Collections;
import java.util.List;

public class ResultList<T> {
    private final List<T> mItems;

    /** The list of the one item, or an empty list for null. */
    ResultList(T item) {
        mItems = item == null ? Collections.<T>emptyList() : Collections.singletonList(item);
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

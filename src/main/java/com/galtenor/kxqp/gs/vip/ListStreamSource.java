/*
 * Walks a list of StreamEntry objects as a StreamSource and consumes the given list itself.
 * advance removes the head and makes it current, and the getters delegate to that entry, so
 * advance must return true before any getter is called.
 */
package com.galtenor.kxqp.gs.vip;

import java.io.InputStream;
import java.util.List;

public class ListStreamSource implements StreamSource {

    private StreamEntry current;
    private List<StreamEntry> entries;

    public ListStreamSource(List<StreamEntry> entries) {
        this.entries = entries;
    }

    @Override
    public boolean advance() {
        if (entries.size() == 0) {
            return false;
        }

        current = entries.remove(0);
        return true;
    }

    @Override
    public InputStream openStream() throws Exception {
        return current.openStream();
    }

    @Override
    public long getLength() throws Exception {
        return current.getLength();
    }

    @Override
    public String getName() throws Exception {
        return current.getName();
    }
}

package com.galtenor.kxqp.gs.view.freeaccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel's items, handed out one after another in a loop: after the last item comes the
 * first again.
 */
public class CarouselData {
    private final List<CarouselItem> items = new ArrayList<>();
    private int position;

    public void setItems(List<CarouselItem> items) {
        this.items.addAll(items);
    }

    public void clear() {
        items.clear();
        position = 0;
    }

    public int count() {
        return items.size();
    }

    /**
     * The next item, or null when there are none.
     */
    public CarouselItem next() {
        if (items.isEmpty()) {
            return null;
        }
        if (position >= items.size()) {
            position = 0;
        }
        return items.get(position++);
    }
}

package com.galtenor.kxqp.gs.ui.googlecard.bean;

import java.util.List;

/** A Google Play region and the cards on sale for it. */
public class CardReginBean {
    public int id;
    public String name;
    public List<CardBean> cards;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CardBean> getCards() {
        return cards;
    }

    @Override
    public String toString() {
        return name == null ? String.valueOf(id) : name;
    }
}

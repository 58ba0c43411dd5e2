/*
 * Holds three id lists, game, content and node, each kept to at most one BiChildItem, and marks
 * type transient so serialization skips it. addId and getId dispatch on the exact strings "game",
 * "content" and "node". Any other type is ignored on add and yields null on get. Each add replaces
 * the list's single entry. Each get returns the first entry's id, or null when the list is
 * missing, empty or holds null.
 */
package com.mibelor.bytedancebi.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含 game、content、node 三个数组的元素
 */
public class BiItem {

    //类型
    public transient String type;

    /**
     * Stays null until the first addGameId, and the content and node lists work the same way.
     */
    public List<BiChildItem> game;

    public List<BiChildItem> content;

    public List<BiChildItem> node;

    public BiItem(String type) {
        this.type = type;
    }

    public void addId(String type, String id) {
        // An empty id or type returns before any list is created, so a later getId still returns
        // null.
        if (TextUtils.isEmpty(id)) return;
        if (TextUtils.isEmpty(type)) return;

        if (TextUtils.equals(type, "game")) {
            addGameId(id);
        }
        else if (TextUtils.equals(type, "content")) {
            addContentId(id);
        }
        else if (TextUtils.equals(type, "node")){
            addNodeId(id);
        }
    }

    public String getId(String type) {
        if (TextUtils.isEmpty(type)) return null;

        if (TextUtils.equals(type, "game")) {
            return getGameId();
        }
        else if (TextUtils.equals(type, "content")) {
            return getContentId();
        }
        else if (TextUtils.equals(type, "node")){
            return getNodeId();
        }

        return null;
    }

    public void addGameId(String id) {
        if(game == null) {
            game = new ArrayList<>();
        }

        // Clearing first keeps one entry. addGameId("1") then addGameId("2") leaves a single item
        // "2", which getGameId returns.
        if(game.size() > 0) {
            game.clear();
        }

        BiChildItem item = new BiChildItem();
        item.id = id;
        game.add(item);
    }

    public void addContentId(String id) {
        if(content == null) {
            content = new ArrayList<>();
        }

        if(content.size() > 0) {
            content.clear();
        }

        BiChildItem item = new BiChildItem();
        item.id = id;
        content.add(item);
    }

    public void addNodeId(String id) {
        if(node == null) {
            node = new ArrayList<>();
        }

        if(node.size() > 0) {
            node.clear();
        }

        BiChildItem item = new BiChildItem();
        item.id = id;
        node.add(item);
    }


    public String getNodeId() {
        if(node == null) return null;

        if(node.size() <= 0) return null;

        BiChildItem item = node.get(0);
        if(item == null) {
            return null;
        }

        return item.id;
    }

    public String getContentId() {
        if(content == null) return null;

        if(content.size() <= 0) return null;

        BiChildItem item = content.get(0);
        if(item == null) {
            return null;
        }

        return item.id;
    }

    public String getGameId() {
        if(game == null) return null;

        if(game.size() <= 0) return null;

        BiChildItem item = game.get(0);
        if(item == null) {
            return null;
        }

        return item.id;
    }
}

/*
 * Wraps response text so that JsonResponseConverter returns it without JSON parsing; toString
 * gives that text back.
 */
package com.zero.support.core.api;

/** 保持接口的原始返回值，不做任何内容解析 */
public final class RawContent {
    private final String content;

    public RawContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}

package com.github.pelvivex;

/** Stand-in for the pinyin library's word dictionary type; PinyinConverter only declares a field of it. */
public interface PinyinDict {
}

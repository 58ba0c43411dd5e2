package com.github.pelvivex;

/** Stand-in: the first of PinyinData's three tables (chars U+4E00 + 0 onwards), as PinyinConverter reads them. */
final class PinyinCodeHead {
    static final byte[] highBits = PinyinData.highBits[0];
    static final byte[] lowBytes = PinyinData.lowBytes[0];
}

package com.github.pelvivex;

/** Stand-in: the second of PinyinData's three tables (chars U+4E00 + 7000 onwards), as PinyinConverter reads them. */
final class PinyinCodeMiddle {
    static final byte[] highBits = PinyinData.highBits[1];
    static final byte[] lowBytes = PinyinData.lowBytes[1];
}

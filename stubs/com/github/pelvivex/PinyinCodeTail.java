package com.github.pelvivex;

/** Stand-in: the third of PinyinData's three tables (chars U+4E00 + 14000 onwards), as PinyinConverter reads them. */
final class PinyinCodeTail {
    static final byte[] highBits = PinyinData.highBits[2];
    static final byte[] lowBytes = PinyinData.lowBytes[2];
}

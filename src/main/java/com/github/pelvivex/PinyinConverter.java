/*
 * Converts one character to its pinyin by turning it into an index into PinyinData.pinyins;
 * non-Chinese characters come back unchanged. Each index is 9 bits: a low byte per character plus
 * one packed high bit, stored in three tables by code-point range.
 */
package com.github.pelvivex;

import java.util.List;

import org.ahocorasick.trie.Trie;

/**
 * 汉字转拼音工具
 */
public final class PinyinConverter {

    static Trie trie;
    static PinyinDict charIndex;
    static List<Object> pinyinTable;

    /**
     * 获得字符的拼音，非汉字原样返回
     */
    public static String toPinyin(char ch) {
        //0.如果字符为汉字
        if (isChinese(ch)) {
            //1.特殊字符（零）
            if('〇' == ch){
                // '〇' lies outside the 一 to 龥 range, so it gets a fixed reading.
                return "LING";
            //2.匹配正常字符
            }else{
                return PinyinData.pinyins[getPinyinIndex(ch)];
            }
        }
        //3.非汉字直接返回
        return String.valueOf(ch);
    }

    /**
     * 判断字符是不是汉字
     */
    public static boolean isChinese(char ch) {
        // An index of 0 means no reading, so such characters are not treated as Chinese.
        return ('一' <= ch && ch <= '龥' && getPinyinIndex(ch) > 0) || '〇' == ch;
    }

    /**
     * 获得汉字的读音索引
     */
    private static int getPinyinIndex(char ch) {
        int ch_int = ch;
        // The offset from U+4E00 picks the table. 0 to 6999 use Head, 7000 to 13999 use Middle
        // rebased, so offset 7005 reads Middle entry 5, and the rest use Tail.
        int bit_location = ch_int - 0x4e00;
        if (bit_location >= 0 && bit_location < 7000) {
            return lookupPinyinBits(PinyinCodeHead.highBits, PinyinCodeHead.lowBytes, bit_location);
        } else if (bit_location >= 7000 && bit_location < 14000) {
            bit_location -= 7000;
            return lookupPinyinBits(PinyinCodeMiddle.highBits, PinyinCodeMiddle.lowBytes, bit_location);
        } else {
            bit_location -= 14000;
            return lookupPinyinBits(PinyinCodeTail.highBits, PinyinCodeTail.lowBytes, bit_location);
        }
    }

    // 低8位取自lowBytes，highBits中对应位为1时加上第9位
    private static short lookupPinyinBits(byte[] highBits, byte[] lowBytes, int p) {
        // For p = 13, the low byte is lowBytes[13] and the high bit is bitMasks[5] of highBits[1].
        // When that bit is set, a low byte of 0x2A becomes 0x12A, which is 298.
        int byte_location = p / 8;
        int bit_location = p % 8;
        short result = (short) (lowBytes[p] & 0xFF);
        if ((highBits[byte_location] & PinyinData.bitMasks[bit_location]) != 0) {
            result = (short) (result | 0x100);
        }
        return result;
    }
}

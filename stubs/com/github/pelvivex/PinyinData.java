package com.github.pelvivex;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the pinyin tables of the library PinyinConverter comes from (not served by any registry): built once
 * from pinyin4j (Maven Central) in the layout PinyinConverter reads. Each char from U+4E00 to U+9FA5 gets the
 * 9-bit index of its first reading (upper case, no tone) in {@link #pinyins}, in three tables of 7000 chars:
 * the low 8 bits in lowBytes, the 9th in highBits. Index 0 means no reading.
 */
final class PinyinData {
    static final byte[] bitMasks = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};
    static final String[] pinyins;
    static final byte[][] highBits = new byte[3][7000 / 8 + 1];
    static final byte[][] lowBytes = new byte[3][7000];

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<String> list = new ArrayList<>();
        list.add("");
        Map<String, Integer> indexes = new HashMap<>();
        for (int p = 0; p <= 0x9FA5 - 0x4E00; p++) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray((char) (0x4E00 + p), format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                continue;
            }
            Integer index = indexes.get(readings[0]);
            if (index == null) {
                index = list.size();
                list.add(readings[0]);
                indexes.put(readings[0], index);
            }
            int q = p % 7000;
            lowBytes[p / 7000][q] = (byte) (int) index;
            if (index > 0xFF) {
                highBits[p / 7000][q / 8] |= bitMasks[q % 8];
            }
        }
        pinyins = list.toArray(new String[0]);
    }
}

package com.galtenor.kxqp.filter;

import com.zero.support.core.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sensitive-word check of the publish screens (SensitiveWordCheckViewModel). The words come
 * from assets/filter/sensitive_words.txt (one per line, "#" starts a comment), loaded on the first
 * check and dropped again by release().
 */
public class VoiceRoomSessionHelper {
    private static final String WORDS_ASSET = "filter/sensitive_words.txt";
    private static List<String> words;

    public static synchronized boolean containsSensitiveWords(String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return false;
        }
        if (words == null) {
            words = load();
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void release() {
        words = null;
    }

    private static List<String> load() throws IOException {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppContext.getApplication().getAssets().open(WORDS_ASSET), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    list.add(line.toLowerCase(Locale.ROOT));
                }
            }
        }
        return list;
    }
}

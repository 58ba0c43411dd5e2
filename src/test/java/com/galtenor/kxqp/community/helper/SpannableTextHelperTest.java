package com.galtenor.kxqp.community.helper;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class SpannableTextHelperTest {

    @Test
    public void tagsAndColoredTextStyleOnlyWhatTheyAppend() {
        SpannableStringBuilder text = new SpannableStringBuilder("abc");
        SpannableTextHelper.appendAuthorTag(text, 4f);
        SpannableTextHelper.appendColoredText(text, "xy", 0xFF112233);

        assertEquals("abc 作者 xy", text.toString());
        RelativeSizeSpan[] sizes = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(3, text.getSpanStart(sizes[0]));
        assertEquals(7, text.getSpanEnd(sizes[0]));
        assertEquals(0.7f, sizes[0].getSizeChange(), 0.0001f);
        ForegroundColorSpan[] colors = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals(7, text.getSpanStart(colors[0]));
        assertEquals(0xFF112233, colors[0].getForegroundColor());
    }
}

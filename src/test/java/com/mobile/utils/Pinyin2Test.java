/*
 * Robolectric test of the initial pinyin letters that Pinyin2 gives for Chinese text.
 */
package com.mobile.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Pinyin2Test {

    @Test
    public void headLettersOfChineseText() {
        // Outer spaces are dropped, Latin letters come out upper case, the digit becomes # and 〇
        // becomes L; getPinYinHeadChar keeps only the first letter.
        assertEquals("ZGRMAB#L", Pinyin2.getPinYinHeadLetters(" 中国人民ab9〇 "));
        assertEquals("L", Pinyin2.getPinYinHeadChar("绿色"));
    }

    @Test
    public void othersAndEmptyAreHash() {
        assertEquals("#", Pinyin2.getPinYinHeadLetters("   "));
        assertEquals("#", Pinyin2.getPinYinHeadLetters(null));
        assertEquals("#", Pinyin2.getPinYinHeadChar("，"));
        // Even a character in the CJK block can give #.
        assertEquals("#", Pinyin2.getPinYinHeadChar("\u4E06"));
    }
}

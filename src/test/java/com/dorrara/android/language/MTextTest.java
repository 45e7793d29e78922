/*
 * Checks that building a DorraraBase with a locale switches MText's table: Taiwan and China each
 * get their own text, US and Hong Kong both get the English text, and a key with no entry comes
 * back unchanged. MText.getText is static, so the most recently built DorraraBase decides the
 * answer.
 */
package com.dorrara.android.language;

import static org.junit.Assert.assertEquals;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.SdkTestCase;

import java.util.Locale;

import org.junit.Test;

public class MTextTest extends SdkTestCase {

    private String textIn(Locale locale, String key) {
        // The instance is thrown away; only its effect on MText's static state is used.
        new DorraraBase(activity, "app", "key", "secret", "public", false, locale);
        return MText.getText(key);
    }

    @Test
    public void theSdkLocalePicksTheTableAndAnUnknownKeyShowsItself() {
        assertEquals("網絡錯誤", textIn(Locale.TAIWAN, "Internet Error"));
        assertEquals("网络出错", textIn(Locale.CHINA, "Internet Error"));
        assertEquals("Unfinished Transactions", textIn(Locale.US, "Check unfinish transaction"));
        assertEquals("Unfinished Transactions", textIn(new Locale("zh", "HK"), "Check unfinish transaction"));
        assertEquals("no such key", textIn(Locale.TAIWAN, "no such key"));
    }
}

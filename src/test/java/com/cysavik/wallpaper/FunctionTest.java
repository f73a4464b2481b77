/*
 * Checks Function.getRusToInternet against UTF-8 percent-encoding, letter by letter and on mixed
 * text.
 */
package com.cysavik.wallpaper;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;
import org.junit.Test;

public class FunctionTest {
    /** The typed search text goes into the search address percent-encoded as UTF-8. */
    @Test
    public void getRusToInternetEncodesCyrillicAndSpacesAsUtf8() throws Exception {
        String letters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        for (char c : letters.toCharArray()) {
            String s = String.valueOf(c);
            assertEquals(s, URLEncoder.encode(s, "UTF-8"), Function.getRusToInternet(s));
        }
        // Each Cyrillic letter becomes two UTF-8 bytes, and a space becomes %20, where URLEncoder
        // would give "+".
        assertEquals("%D0%BA%D0%BE%D1%82%20cat%201", Function.getRusToInternet("кот cat 1"));
    }
}

/*
 * Percent-escapes Russian text for use in a web search or URL: each uppercase and lowercase
 * Cyrillic letter, including Ё and ё, is replaced by a fixed two-byte %XX%XX sequence, and each
 * space by %20. Every other character, such as Latin letters, digits, punctuation or a literal
 * '%', passes through unchanged.
 */
package com.cysavik.wallpaper;

public class Function {
    /*
    получить строку, русские слова которой заменены так, словно они в поисковой строке для Интернет
    */
    static public String getRusToInternet(String s){

        // The replacements run one after another on the growing result. Later steps can't disturb
        // earlier output because every inserted sequence holds only '%', digits and A–F, and no
        // later pattern matches those. A null s throws NullPointerException at the first replace.
        String stemp = s;
        stemp = stemp.replace("Й","%D0%99");
        stemp = stemp.replace("Ц","%D0%A6");
        stemp = stemp.replace("У","%D0%A3");
        stemp = stemp.replace("К","%D0%9A");
        stemp = stemp.replace("Е","%D0%95");
        stemp = stemp.replace("Н","%D0%9D");
        stemp = stemp.replace("Г","%D0%93");
        stemp = stemp.replace("Ш","%D0%A8");
        stemp = stemp.replace("Щ","%D0%A9");
        stemp = stemp.replace("З","%D0%97");
        stemp = stemp.replace("Х","%D0%A5");
        stemp = stemp.replace("Ъ","%D0%AA");
        stemp = stemp.replace("Ф","%D0%A4");
        stemp = stemp.replace("Ы","%D0%AB");
        stemp = stemp.replace("В","%D0%92");
        stemp = stemp.replace("А","%D0%90");
        stemp = stemp.replace("П","%D0%9F");
        stemp = stemp.replace("Р","%D0%A0");
        stemp = stemp.replace("О","%D0%9E");
        stemp = stemp.replace("Л","%D0%9B");
        stemp = stemp.replace("Д","%D0%94");
        stemp = stemp.replace("Ж","%D0%96");
        stemp = stemp.replace("Э","%D0%AD");
        stemp = stemp.replace("Я","%D0%AF");
        stemp = stemp.replace("Ч","%D0%A7");
        stemp = stemp.replace("С","%D0%A1");
        stemp = stemp.replace("М","%D0%9C");
        stemp = stemp.replace("И","%D0%98");
        stemp = stemp.replace("Т","%D0%A2");
        stemp = stemp.replace("Ь","%D0%AC");
        stemp = stemp.replace("Б","%D0%91");
        stemp = stemp.replace("Ю","%D0%AE");
        stemp = stemp.replace("Ё","%D0%81");
        //маленькие
        stemp = stemp.replace("й","%D0%B9");
        stemp = stemp.replace("ц","%D1%86");
        stemp = stemp.replace("у","%D1%83");
        stemp = stemp.replace("к","%D0%BA");
        stemp = stemp.replace("е","%D0%B5");
        stemp = stemp.replace("н","%D0%BD");
        stemp = stemp.replace("г","%D0%B3");
        stemp = stemp.replace("ш","%D1%88");
        stemp = stemp.replace("щ","%D1%89");
        stemp = stemp.replace("з","%D0%B7");
        stemp = stemp.replace("х","%D1%85");
        stemp = stemp.replace("ъ","%D1%8A");
        stemp = stemp.replace("ф","%D1%84");
        stemp = stemp.replace("ы","%D1%8B");
        stemp = stemp.replace("в","%D0%B2");
        stemp = stemp.replace("а","%D0%B0");
        stemp = stemp.replace("п","%D0%BF");
        stemp = stemp.replace("р","%D1%80");
        stemp = stemp.replace("о","%D0%BE");
        stemp = stemp.replace("л","%D0%BB");
        stemp = stemp.replace("д","%D0%B4");
        stemp = stemp.replace("ж","%D0%B6");
        stemp = stemp.replace("э","%D1%8D");
        stemp = stemp.replace("я","%D1%8F");
        stemp = stemp.replace("ч","%D1%87");
        stemp = stemp.replace("с","%D1%81");
        stemp = stemp.replace("м","%D0%BC");
        stemp = stemp.replace("и","%D0%B8");
        stemp = stemp.replace("т","%D1%82");
        stemp = stemp.replace("ь","%D1%8C");
        stemp = stemp.replace("б","%D0%B1");
        stemp = stemp.replace("ю","%D1%8E");
        stemp = stemp.replace("ё","%D1%91");

        // Spaces are escaped last; no escape sequence contains a space, so this step cannot touch
        // earlier output.
        stemp = stemp.replace(" ","%20");

        // Example: "Кот 1" becomes "%D0%9A%D0%BE%D1%82%201". К, о and т come from the two tables,
        // the space becomes %20, and 1 stays as is.
        return stemp;
    }
}

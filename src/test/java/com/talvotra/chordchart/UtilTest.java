/*
 * Checks Util's key conversion. getType picks sharp or flat spelling from a key and scale,
 * changeKey turns a Roman-numeral chart into letter chords, and changeKeyRoman does the reverse. A
 * round trip through both must give back the chart unchanged. Each chart has a Key line, a Beat
 * line and one row, each ended by BR.
 */
package com.talvotra.chordchart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
    private static final String BR = Util.BR;

    /**
     * The key given here is the key and scale joined, so a minor chart heads with a line such as
     * Key:Dm.
     */
    private static String chart(String key, String row) {
        return "Key:" + key + BR + "Beat:4" + BR + row + BR;
    }

    @Test
    public void typeFollowsTheAccidentalThenTheFlatKeys() {
        assertEquals("b", Util.getType("Bb", ""));
        assertEquals("#", Util.getType("F#", "m"));
        // With no accidental in the name, F major and A minor spell in flats, while G major and E
        // minor spell in sharps.
        assertEquals("b", Util.getType("F", ""));
        assertEquals("#", Util.getType("G", ""));
        assertEquals("b", Util.getType("A", "m"));
        assertEquals("#", Util.getType("E", "m"));
    }

    @Test
    public void numeralsBecomeLettersInASharpKey() {
        assertEquals(chart("E", "    |E|G#m|A|D#m7(b5)|"),
                Util.changeKey(chart("E", "    |\u2160|\u2162m|\u2163|\u2166m7(b5)|"), "E", ""));
        // A flat numeral in a sharp key cancels or is respelled in sharps.
        assertEquals(chart("D", "    |C|F7|A#|"),
                Util.changeKey(chart("D", "    |\u2166b|\u2162b7|\u2165b|"), "D", ""));
    }

    @Test
    public void numeralsBecomeLettersInAFlatKey() {
        assertEquals(chart("Bb", "[Ａ]|Bb|Edim|F7|Ab|"),
                Util.changeKey(chart("Bb", "[Ａ]|\u2160|\u2163#dim|\u21647|\u2166b|"), "Bb", ""));
        // Ⅵb in Db is Bbb, respelled A.
        assertEquals(chart("Db", "    |A|Db/F|"), Util.changeKey(chart("Db", "    |\u2165b|\u2160/\u2162|"), "Db", ""));
    }

    @Test
    public void lettersBecomeNumeralsInASharpAndAFlatKey() {
        // Cb sounds the same as B, the sixth degree of D, so it becomes Ⅵ with no accidental.
        assertEquals(chart("D", "    |\u2160|\u2162m|\u2163/\u2164|\u2165|"),
                Util.changeKeyRoman(chart("D", "    |D|F#m|G/A|Cb|"), "D", ""));
        assertEquals(chart("Eb", "    |\u2160|\u2163|\u21647|\u2162m|"),
                Util.changeKeyRoman(chart("Eb", "    |Eb|Ab|Bb7|Gm|"), "Eb", ""));
    }

    @Test
    public void chartsComeBackUnchangedThroughNumerals() {
        String[][] charts = {
                {"A", "", "    |A|C#m|D|E7/G#|F#m|"},
                {"Eb", "", "    |Eb|Ab|Bb7|Gm|Db|"},
                {"D", "m", "[In]|Dm|Gm7|A7|Bb|"},
        };
        for (String[] c : charts) {
            String data = chart(c[0] + c[1], c[2]);
            assertEquals(data, Util.changeKey(Util.changeKeyRoman(data, c[0], c[1]), c[0], c[1]));
        }
    }
}

/*
 * Drives the chart text screen in the two modes chosen by the mode extra. DATA edits one chart,
 * seeded from the showData preference; ALL DATA imports several titled songs as files. The reflect
 * helper types text and presses the reflect button. A passing check finishes the screen with
 * RESULT_REFLECT, and a failing one keeps it open with a dialog naming the first format error
 * found. Expected messages are built from the same string resources and ordinal arguments, so the
 * checks compare exact text.
 */
package com.talvotra.chordchart;

import static com.talvotra.chordchart.TestSupport.BR;
import static com.talvotra.chordchart.TestSupport.click;
import static com.talvotra.chordchart.TestSupport.dialogMessage;
import static com.talvotra.chordchart.TestSupport.pref;
import static com.talvotra.chordchart.TestSupport.readSong;
import static com.talvotra.chordchart.TestSupport.saveSong;
import static com.talvotra.chordchart.TestSupport.setPref;
import static com.talvotra.chordchart.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    /**
     * Replaced by each open call, so the helpers act on the newest screen.
     */
    private DataActivity activity;

    private DataActivity open(String mode) {
        // The mode extra picks single-chart or all-songs behaviour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataActivity.class).putExtra("mode", mode);
        activity = Robolectric.buildActivity(DataActivity.class, intent).setup().get();
        return activity;
    }

    private EditText editText() {
        // The first EditText in view order holds the chart text.
        return views(activity, EditText.class).get(0);
    }

    /** Reflects the text and returns the format error shown, or "" when there is none. */
    private String reflect(String text) {
        editText().setText(text);
        click(activity, activity.getString(R.string.button_reflect));
        // Finishing is the sign of success; otherwise a format error dialog is expected and its
        // message is returned.
        return activity.isFinishing() ? "" : dialogMessage();
    }

    @Test
    public void oneSongReflectStoresTheCheckedText() {
        setPref("showData", "Key:C" + BR + "Beat:4" + BR + "    |C|" + BR);
        open("DATA");
        assertEquals("Key:C" + BR + "Beat:4" + BR + "    |C|" + BR, editText().getText().toString());
        // A minor key with a flat, beat 3, a marked row and a row whose first bar is empty with an
        // empty chord slot are all accepted as written.
        String chart = "Key:Bbm" + BR + "Beat:3" + BR + "[Ａ]|Bbm7/F,Eb|" + BR + "    ||C,,G|" + BR;
        assertEquals("", reflect(chart));
        assertEquals(chart, pref(activity, "changeData"));
        assertEquals(DataActivity.RESULT_REFLECT, shadowOf(activity).getResultCode());

        // Spaces and carriage returns that the check passes over are not stored.
        open("DATA");
        assertEquals("", reflect(" Key:D\r" + BR + "Beat:4 " + BR + "    |D|G|\r" + BR));
        assertEquals("Key:D" + BR + "Beat:4" + BR + "    |D|G|" + BR, pref(activity, "changeData"));
    }

    @Test
    public void oneSongCheckNamesEachFormatError() {
        open("DATA");
        String head = "Key:C" + BR + "Beat:4" + BR;
        // Each case holds one fault, and the message names the first the check meets.
        assertEquals(error(R.string.format_error_not_exists_key_info), reflect("Beat:4" + BR + "    |C|"));
        assertEquals(error(R.string.format_error_incorrect_key_info), reflect("Key:H" + BR + "Beat:4"));
        assertEquals(error(R.string.format_error_not_exists_beat_info), reflect("Key:C" + BR + "Tempo:4"));
        assertEquals(error(R.string.format_error_incorrect_beat_info), reflect("Key:C" + BR + "Beat:7"));
        // In one-song mode row and mark errors count lines from the key line, so the first chart
        // row is the 3rd and an unclosed row fails there.
        assertEquals(error(R.string.format_error_incorrect_row_info, "3rd"), reflect(head + "    |C"));
        // [X] is not an accepted mark; it stands on the 4th line.
        assertEquals(error(R.string.format_error_incorrect_mark_info, "4th"), reflect(head + "    |C|" + BR + "[X]|C|"));
        // Chord errors count bars across the chart instead: Hm is the 2nd bar, and H is no note
        // name, as root or as bass.
        assertEquals(error(R.string.format_error_incorrect_chord_info, "2nd"), reflect(head + "    |C|Hm|"));
        assertEquals(error(R.string.format_error_incorrect_chord_info, "1st"), reflect(head + "    |C9|"));
        assertEquals(error(R.string.format_error_incorrect_chord_info, "1st"), reflect(head + "    |C/H|"));
        // None of the failing reflects has finished the screen.
        assertFalse(activity.isFinishing());
    }

    /**
     * Formats the resource with the same ordinal and song-name arguments the screen passes.
     */
    private String error(int id, Object... args) {
        return activity.getString(id, args);
    }

    @Test
    public void allDataReflectImportsEachSongInNumerals() throws Exception {
        open("ALL DATA");
        // Each song starts at its Title line, and songs may be separated by a blank line.
        assertEquals("", reflect("Title:one" + BR + "Key:D" + BR + "Beat:4" + BR + "    |D|G|" + BR + BR
                + "Title:two" + BR + "Key:Am" + BR + "Beat:3" + BR + "[Ａ]|Am|E7|" + BR));
        // Each song is written to a file named by its title, without the Title line and with
        // chords as degree numerals of its key: in D, D is Ⅰ and G is Ⅳ; in Am, Am is Ⅰm and E7 is
        // Ⅴ7.
        assertEquals("Key:D" + BR + "Beat:4" + BR + "    |\u2160|\u2163|" + BR, readSong("one"));
        assertEquals("Key:Am" + BR + "Beat:3" + BR + "[Ａ]|\u2160m|\u21647|" + BR, readSong("two"));
        assertEquals(DataActivity.RESULT_REFLECT, shadowOf(activity).getResultCode());

        // Spaces, blank lines and carriage returns are read as the check reads them.
        open("ALL DATA");
        assertEquals("", reflect("  Title:three\r" + BR + " Key:D\r" + BR + "Beat:4" + BR + "   " + BR + "    |D|G|\r" + BR));
        assertEquals("Key:D" + BR + "Beat:4" + BR + "    |\u2160|\u2163|" + BR, readSong("three"));
    }

    @Test
    public void allDataCheckNamesEachFormatError() {
        // A stored song named saved makes that title clash.
        saveSong("saved", "C", "", "Key:C" + BR + "Beat:4" + BR + "    |C|" + BR);
        open("ALL DATA");
        String head = "Title:x" + BR + "Key:C" + BR + "Beat:4" + BR;
        // Without a Title line, the key error has no song name to show.
        assertEquals(error(R.string.format_error_not_exists_key_info), reflect("Key:C" + BR + "Beat:4"));
        // The clash is reported before the missing Beat line of that song.
        assertEquals(error(R.string.format_error_same_data, "saved"), reflect("Title:saved" + BR + "Key:C"));
        assertEquals(error(R.string.format_error_not_exists_key_info_song, "x"), reflect("Title:x" + BR + "Beat:4"));
        // A space after the colon makes the key unreadable.
        assertEquals(error(R.string.format_error_incorrect_key_info_song, "x"), reflect("Title:x" + BR + "Key: C"));
        // A second Key line where Beat should be counts as Beat missing.
        assertEquals(error(R.string.format_error_not_exists_beat_info_song, "x"), reflect("Title:x" + BR + "Key:C" + BR + "Key:C"));
        assertEquals(error(R.string.format_error_incorrect_beat_info_song, "x"), reflect("Title:x" + BR + "Key:C" + BR + "Beat:2"));
        // In this mode row and mark ordinals count chart rows only, not the title, key and beat
        // lines, and chord ordinals count bars, so Gsus is the 3rd.
        assertEquals(error(R.string.format_error_incorrect_row_info_song, "1st", "x"), reflect(head + "    |C"));
        assertEquals(error(R.string.format_error_incorrect_mark_info_song, "2nd", "x"), reflect(head + "    |C|" + BR + "[Z]|C|"));
        assertEquals(error(R.string.format_error_incorrect_chord_info_song, "3rd", "x"),
                reflect(head + "    |C|F|" + BR + "    |Gsus|"));
        // The second song is checked as well.
        assertEquals(error(R.string.format_error_incorrect_key_info_song, "y"), reflect(head + "    |C|" + BR + "Title:y" + BR + "Key:X"));
        // Song x passed its checks in the last case, yet no file exists, so a failure anywhere
        // stops every song from being written.
        assertFalse(new File(activity.getFilesDir(), "x").exists());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndClearEmptiesIt() {
        setPref("showData", "Key:C" + BR + "Beat:4" + BR + "    |C|" + BR);
        open("DATA");
        // Copy puts the edit text on the system clipboard as the first item of the primary clip.
        click(activity, activity.getString(R.string.button_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Key:C" + BR + "Beat:4" + BR + "    |C|" + BR, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, activity.getString(R.string.button_clear));
        // Clear empties the edit text.
        assertTrue(editText().getText().toString().isEmpty());
    }
}

/*
 * Drives the chart screen. Most tests store a song name and chart with openChart, build
 * ShowActivity and work its options menu, dialogs and chord labels. Results are read from drawn
 * texts and label colours, and from preferences named by a setting plus the song name. Song files
 * and MIDI files are also checked; the MIDI files are written to mounted storage and parsed back
 * with javax.sound.midi. Changes from other screens come back through receiveResult, after which
 * the screen reloads changeData. Black marks a plain chord label, dark grey a bar whose chord
 * count does not divide the beat, and blue a sounding chord.
 */
package com.talvotra.chordchart;

import static com.talvotra.chordchart.TestSupport.BR;
import static com.talvotra.chordchart.TestSupport.answer;
import static com.talvotra.chordchart.TestSupport.chooseItem;
import static com.talvotra.chordchart.TestSupport.click;
import static com.talvotra.chordchart.TestSupport.clickMenu;
import static com.talvotra.chordchart.TestSupport.dialog;
import static com.talvotra.chordchart.TestSupport.dialogMessage;
import static com.talvotra.chordchart.TestSupport.dialogView;
import static com.talvotra.chordchart.TestSupport.menu;
import static com.talvotra.chordchart.TestSupport.mountStorage;
import static com.talvotra.chordchart.TestSupport.notes;
import static com.talvotra.chordchart.TestSupport.openChart;
import static com.talvotra.chordchart.TestSupport.pref;
import static com.talvotra.chordchart.TestSupport.readSong;
import static com.talvotra.chordchart.TestSupport.saveSong;
import static com.talvotra.chordchart.TestSupport.setPref;
import static com.talvotra.chordchart.TestSupport.started;
import static com.talvotra.chordchart.TestSupport.text;
import static com.talvotra.chordchart.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private static final String C_CHART = "Key:C" + BR + "Beat:4" + BR + "    |C|F|G|C|" + BR;
    /**
     * C_CHART as stored in a file: chords as degree numerals of C, so C is Ⅰ, F is Ⅳ and G is Ⅴ.
     */
    private static final String C_NUMERALS = "Key:C" + BR + "Beat:4" + BR + "    |\u2160|\u2163|\u2164|\u2160|" + BR;

    private ShowActivity activity;

    /**
     * Stores the name and chart, then builds a new screen; a second call in one test replaces the
     * field, so later helpers act on the newest screen.
     */
    private ShowActivity show(String songName, String chart) {
        openChart(songName, chart);
        activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        return activity;
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Labels are expected to carry a plain colour background; any other drawable fails the cast.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void showsKeyBeatTempoAndTheExpandedPaddedRows() {
        show("", "Key:C" + BR + "Beat:4" + BR + "[In]|C|F,G|Am,F,G|" + BR);
        // Labels read "Key: C" and "Beat: 4", the tempo label shows 120 with no stored tempo, and
        // the mark [In] is drawn as [Intro].
        assertTrue(texts(activity).containsAll(Arrays.asList("Key: C", "Beat: 4", "= 120", "[Intro]", "C", "F", "G", "Am")));
        assertEquals(Color.BLACK, background(text(activity, "C")));
        // Three chords do not divide four beats.
        assertEquals(Color.DKGRAY, background(text(activity, "Am")));
        // Three bars and one filler make the row four bars wide.
        ViewGroup row = (ViewGroup) text(activity, "C").getParent().getParent();
        assertEquals(4, row.getChildCount());
    }

    @Test
    public void tappingAChordWritesItsMidiFileAndPlaysIt() throws Exception {
        // Mounts a storage directory for MIDI output and returns it, so files can be looked for
        // there.
        File dir = mountStorage();
        show("", "Key:C" + BR + "Beat:4" + BR + "    |Am7|" + BR);
        click(activity, "Am7");
        File file = new File(dir, "Am7.mid");
        // Tapping a chord writes a one-track file named after it.
        assertEquals(1, MidiSystem.getSequence(file).getTracks().length);
        // Am7 sounds its root A3 first, then C3, E3 and G3: MIDI notes 57, 48, 52 and 55.
        assertEquals(Arrays.asList(57, 48, 52, 55), notes(file, 0));
        // The tapped label turns blue, the colour of a sounding chord.
        assertEquals(Color.BLUE, background(text(activity, "Am7")));
    }

    @Test
    public void changeKeyRedrawsTheChartTransposedAndStoresTheKey() {
        show("song", C_CHART);
        clickMenu(activity, R.id.action_change_key);
        // Seventeen key choices; item 1 is C#, a semitone above C.
        assertEquals(17, shadowOf(dialog()).getItems().length);
        chooseItem(1);
        // The key label shows the old and new key, and every chord moves up a semitone, F to F#
        // and G to G#, so no plain F is left.
        assertTrue(texts(activity).containsAll(Arrays.asList("Key: C → C#", "C#", "F#", "G#")));
        assertFalse(texts(activity).contains("F"));
        // The stored key keeps its "#".
        assertEquals("C#", pref(activity, "changeKey_song"));
    }

    @Test
    public void changeTempoSetsTheLabelAndTheSongsTempo() {
        show("song", C_CHART);
        clickMenu(activity, R.id.action_change_tempo);
        NumberPicker picker = dialogView(NumberPicker.class);
        // The tempo picker spans 30 to 300; the positive answer stores the value as an int under
        // tempo_ plus the song name.
        assertEquals(30, picker.getMinValue());
        assertEquals(300, picker.getMaxValue());
        picker.setValue(200);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(texts(activity).contains("= 200"));
        assertEquals(200, Util.loadDataInt(activity, "ChordChart", "tempo_song", 0));
    }

    @Test
    public void playWritesTheSongAsMidiAndOnlyStopWorksWhilePlaying() throws Exception {
        File dir = mountStorage();
        show("", C_CHART);
        clickMenu(activity, R.id.action_play);
        NumberPicker picker = dialogView(NumberPicker.class);
        // Play first shows a picker from 1 to 10, answered here with its preset value.
        assertEquals(1, picker.getMinValue());
        assertEquals(10, picker.getMaxValue());
        answer(AlertDialog.BUTTON_POSITIVE);

        File file = new File(dir, "PlayMidiFile.mid");
        // The song is written as a type 1 file of three tracks at 480 ticks per quarter note, and
        // the first track carries the tempo.
        assertEquals(1, MidiSystem.getMidiFileFormat(file).getType());
        Sequence sequence = MidiSystem.getSequence(file);
        assertEquals(3, sequence.getTracks().length);
        assertEquals(480, sequence.getResolution());
        assertEquals(120, tempo(sequence.getTracks()[0]));
        // Each chord of the bar sounds on all four beats: C, then F from the fifth beat on.
        assertEquals(Arrays.asList(48, 52, 55), notes(file, 0).subList(0, 3));
        // Three notes per beat put the fifth beat at index 12, where F sounds as 53 and 57 with 48
        // below.
        assertEquals(Arrays.asList(53, 57, 48), notes(file, 0).subList(12, 15));

        // At 2.5 s and 120 BPM the second beat after the one-bar count-in sounds: the first C.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // At 500 ms a beat, the four-beat count-in covers 0 to 2000 ms, and the chart's second
        // beat starts at 2500 ms.
        TextView firstChord = text(activity, "C");
        // The highlight thread hands the colour to the main thread, which shows it when it runs.
        for (int wait = 0; wait < 100 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            Thread.sleep(50);
        }
        // Until the looper runs, the label stays black; running the posted work turns it blue.
        assertEquals(Color.BLACK, background(firstChord));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.BLUE, background(firstChord));

        Menu menu = menu(activity);
        // While playing, the menu holds eleven items and only Stop is enabled.
        assertEquals(11, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(menu.getItem(i).getItemId() == R.id.action_stop, menu.getItem(i).isEnabled());
        }
        clickMenu(activity, R.id.action_stop);
        menu = menu(activity);
        // Stopping turns Play back on and Stop off.
        assertTrue(menu.findItem(R.id.action_play).isEnabled());
        assertFalse(menu.findItem(R.id.action_stop).isEnabled());
    }

    @Test
    public void aMidiFileWrittenTwiceUnderOneNameHoldsTheLastWriteOnly() throws Exception {
        File dir = mountStorage();
        for (int i = 0; i < 2; i++) {
            MidiFileWriter writer = new MidiFileWriter(TestSupport.context());
            writer.createMidiFile(1, 480);
            // Each pass writes a single note-on under the same name, 60 the first time and 61 the
            // second.
            writer.addNoteOn((byte) 0, 0, (byte) (60 + i), (byte) 64);
            writer.closeTrackData();
            writer.saveFile("twice.mid");
        }
        File file = new File(dir, "twice.mid");
        // Only the second write remains: a 14-byte header, an 8-byte track header, a 4-byte
        // note-on and a 4-byte end of track, with note 61.
        assertEquals(14 + 8 + 4 + 4, file.length());
        assertEquals(Arrays.asList(61), notes(file, 0));
    }

    /**
     * Finds the first set-tempo meta event (type 0x51) and turns its 3-byte microseconds per
     * quarter note into BPM, so 500000 gives 60000000 / 500000 = 120; returns -1 when the track
     * has none.
     */
    private static int tempo(Track track) {
        for (int i = 0; i < track.size(); i++) {
            if (track.get(i).getMessage() instanceof MetaMessage) {
                MetaMessage message = (MetaMessage) track.get(i).getMessage();
                if (message.getType() == 0x51) {
                    byte[] data = message.getData();
                    int microseconds = ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
                    return 60000000 / microseconds;
                }
            }
        }
        return -1;
    }

    @Test
    public void playStyleOffersTheStylesOfTheBeatAndStoresTheChoice() {
        show("song", "Key:C" + BR + "Beat:3" + BR + "    |C|F|" + BR);
        clickMenu(activity, R.id.action_change_play_style);
        // A 3-beat chart is offered only the three waltz styles.
        assertEquals(Arrays.asList("Waltz type1", "Waltz type2", "Waltz type3"), Arrays.asList(shadowOf(dialog()).getItems()));
        chooseItem(2);
        // The choice is stored by name under play_style_ plus the song name.
        assertEquals("Waltz type3", pref(activity, "play_style_song"));
    }

    @Test
    public void editOpensTheEditorAndTheChangedChartReloadsOnReturn() {
        show("song", C_CHART);
        clickMenu(activity, R.id.action_edit);
        Intent intent = started(activity);
        assertEquals(ChangeActivity.class.getName(), intent.getComponent().getClassName());

        setPref("changeData", "Key:F" + BR + "Beat:4" + BR + "    |Am|A#|" + BR);
        // RESULT_CLOSE from the editor reloads changeData and stars the title as unsaved.
        shadowOf(activity).receiveResult(intent, ChangeActivity.RESULT_CLOSE, null);
        assertEquals("*song", title());
        // The chart is spelled in its key, as when it is opened: A# is Bb in F.
        assertTrue(texts(activity).containsAll(Arrays.asList("Key: F", "Am", "Bb")));
        assertFalse(texts(activity).contains("A#"));
        assertFalse(texts(activity).contains("F"));
    }

    @Test
    public void aTransposedChartAsksBeforeEditShowDataAndShare() {
        String inD = "Key:D" + BR + "Beat:4" + BR + "    |D|G|A|D|" + BR;
        // A stored key of D for this song makes the screen draw the C chart transposed to D.
        setPref("changeKey_song", "D");
        show("song", C_CHART);

        clickMenu(activity, R.id.action_edit);
        // Edit asks first when the chart is transposed; the positive answer hands the editor the
        // transposed chart as changeData.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ChangeActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(inD, pref(activity, "changeData"));

        show("song", C_CHART);
        clickMenu(activity, R.id.action_show_data);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(DataActivity.class.getName(), started(activity).getComponent().getClassName());
        // The positive answer does the same for show data, which gets the chart in D.
        assertEquals(inD, pref(activity, "showData"));

        clickMenu(activity, R.id.action_share_application);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // A negative answer to the same question for share sends the chart in its original key.
        assertEquals(C_CHART, started(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void overwriteSaveWritesTheChangedSongInNumerals() throws Exception {
        openChart("song", C_CHART);
        // A beforeData that differs from the chart marks it changed, which with a song name
        // enables overwrite save.
        setPref("beforeData", "Key:C" + BR + "Beat:4" + BR);
        activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        assertTrue(menu(activity).findItem(R.id.action_overwrite_save).isEnabled());

        clickMenu(activity, R.id.action_overwrite_save);
        assertEquals(activity.getString(R.string.confirm_overwrite_save_message, "song"), dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The file gets the chart in numerals; the title then loses its star and overwrite save
        // turns off again.
        assertEquals(C_NUMERALS, readSong("song"));
        assertEquals("song", title());
        assertFalse(menu(activity).findItem(R.id.action_overwrite_save).isEnabled());
    }

    @Test
    public void overwriteSaveNeedsALoadedChangedSong() {
        show("song", C_CHART);
        // Opened unchanged, overwrite save is off.
        assertFalse(menu(activity).findItem(R.id.action_overwrite_save).isEnabled());
        openChart("", C_CHART);
        setPref("beforeData", "");
        activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        // A changed chart with no song name has no file to overwrite, so overwrite save stays off
        // as well.
        assertFalse(menu(activity).findItem(R.id.action_overwrite_save).isEnabled());
    }

    @Test
    public void saveAsNewWritesTheSongAndItReopensInItsKey() throws Exception {
        String inD = "Key:D" + BR + "Beat:4" + BR + "    |D|G|A|D|" + BR;
        show("", inD);
        clickMenu(activity, R.id.action_save_new_data);
        dialogView(EditText.class).setText("new song");
        answer(AlertDialog.BUTTON_POSITIVE);
        // Save as new writes the chart in numerals to a file named by the dialog text, then takes
        // that name as title and songName.
        assertEquals("Key:D" + BR + "Beat:4" + BR + "    |\u2160|\u2163|\u2164|\u2160|" + BR,
                readSong("new song"));
        assertEquals("new song", title());
        assertEquals("new song", pref(activity, "songName"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "new song");
        // Opening the new file from the list brings back letter chords in D, the key saved with
        // it.
        assertEquals(inD, pref(activity, "changeData"));
    }

    @Test
    public void saveAsNewIgnoresAnEmptyNameAndRefusesATakenOne() {
        saveSong("taken", "C", "", C_CHART);
        show("", C_CHART);
        clickMenu(activity, R.id.action_save_new_data);
        dialogView(EditText.class).setText(" \n ");
        answer(AlertDialog.BUTTON_POSITIVE);
        // A name of only spaces and a line break is ignored: no file besides the existing one and
        // no songName.
        assertEquals(Arrays.asList("taken"), Arrays.asList(activity.getFilesDir().list()));
        assertEquals("", pref(activity, "songName"));

        clickMenu(activity, R.id.action_save_new_data);
        dialogView(EditText.class).setText("taken");
        answer(AlertDialog.BUTTON_POSITIVE);
        // A name already taken is refused with a dialog and changes nothing.
        assertEquals(activity.getString(R.string.save_failed_same_message), dialogMessage());
        assertEquals("", pref(activity, "songName"));
    }

    @Test
    public void deleteRemovesTheSongAndItsSettingsAndCloses() {
        saveSong("song", "C", "", C_CHART);
        setPref("changeKey_song", "D");
        show("song", C_CHART);
        clickMenu(activity, R.id.action_change_tempo);
        // Accepting the tempo dialog stores tempo_song, so deletion has a tempo setting to remove.
        answer(AlertDialog.BUTTON_POSITIVE);

        clickMenu(activity, R.id.action_delete_data);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(activity.getFilesDir(), "song").exists());
        SharedPreferences prefs = activity.getSharedPreferences("ChordChart", Context.MODE_PRIVATE);
        // Delete removes the file and the song's key and tempo settings, then closes with
        // RESULT_CLOSE.
        assertFalse(prefs.contains("changeKey_song"));
        assertFalse(prefs.contains("tempo_song"));
        assertTrue(activity.isFinishing());
        assertEquals(ShowActivity.RESULT_CLOSE, shadowOf(activity).getResultCode());
    }

    @Test
    public void showDataOpensTheChartTextAndReflectReloadsIt() {
        show("song", C_CHART);
        clickMenu(activity, R.id.action_show_data);
        Intent intent = started(activity);
        assertEquals("DATA", intent.getStringExtra("mode"));
        assertEquals(C_CHART, pref(activity, "showData"));

        setPref("changeData", "Key:C" + BR + "Beat:4" + BR + "    |Am|" + BR);
        shadowOf(activity).receiveResult(intent, DataActivity.RESULT_CLOSE, null);
        // RESULT_CLOSE from the data screen keeps the drawn chart; only RESULT_REFLECT reloads
        // changeData.
        assertFalse(texts(activity).contains("Am"));
        shadowOf(activity).receiveResult(intent, DataActivity.RESULT_REFLECT, null);
        assertTrue(texts(activity).contains("Am"));
    }

    @Test
    public void shareSendsTheChartText() {
        show("song", C_CHART);
        clickMenu(activity, R.id.action_share_application);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(C_CHART, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWithUnsavedChangesAsksBeforeClosing() {
        openChart("song", C_CHART);
        setPref("beforeData", "");
        activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // An empty beforeData makes the chart count as changed, so back asks first and closes only
        // after the positive answer.
        assertFalse(activity.isFinishing());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        show("song", C_CHART);
        // Opened unchanged, back closes at once; the dialog record is reset first so the earlier
        // dialog is not found.
        ShadowAlertDialog.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(dialog());
        assertTrue(activity.isFinishing());
    }
}

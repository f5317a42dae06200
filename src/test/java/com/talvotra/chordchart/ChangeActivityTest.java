/*
 * Drives the chart editor screen under Robolectric. Each test stores a song name and chart with
 * openChart and builds a fresh editor. It then works the editor's spinners and buttons and
 * compares the chart text the editor writes back under the changeData preference. Screen zero
 * edits key, minor suffix and beat, and each next screen edits one bar. Spinners are found by
 * their order in the view tree, so the index given to select depends on the screen as currently
 * drawn.
 */
package com.talvotra.chordchart;

import static com.talvotra.chordchart.TestSupport.BR;
import static com.talvotra.chordchart.TestSupport.answer;
import static com.talvotra.chordchart.TestSupport.click;
import static com.talvotra.chordchart.TestSupport.openChart;
import static com.talvotra.chordchart.TestSupport.pref;
import static com.talvotra.chordchart.TestSupport.texts;
import static com.talvotra.chordchart.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {
    /**
     * Set by edit; select and assertRowsShowWhole read the screen from it, so edit must run first
     * in each test.
     */
    private ChangeActivity activity;

    /**
     * Puts the song name and chart where the editor reads them, then creates, starts and resumes a
     * new editor, replacing any earlier one held in the field.
     */
    private ChangeActivity edit(String chart) {
        openChart("song", chart);
        activity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        return activity;
    }

    /** Chooses an item of the n-th spinner on the screen as now drawn. */
    private void select(int spinner, String item) {
        // The index counts spinners in view-tree order on the current screen, so it shifts when a
        // screen redraws with a different number of chord rows.
        Spinner view = views(activity, Spinner.class).get(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i).equals(item)) {
                // Calls the listener directly rather than waiting for the spinner to report the
                // change, then drains the main looper so posted work such as a redraw has run
                // before the caller asserts.
                view.setSelection(i);
                view.getOnItemSelectedListener().onItemSelected(view, null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no item equals the text, which points to a wrong spinner index or a
        // screen that has changed.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void screenZeroSetsKeyMinorAndBeat() {
        edit("Key:C" + BR + "Beat:4" + BR + "    |C|F|" + BR);
        select(0, "D");
        select(1, "m");
        select(2, "3");
        // Key D plus the minor suffix m gives Dm, and the beat becomes 3; the bar row is left as
        // it was.
        assertEquals("Key:Dm" + BR + "Beat:3" + BR + "    |C|F|" + BR, pref(activity, "changeData"));
        // The leading star in the title marks the chart as changed and unsaved.
        assertEquals("*song", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aButtonTextSizeGivenInPixelsIsMeasuredInPixels() {
        // The editor only supplies a context here; xhdpi sets density 2, so a size read as dp or
        // sp would come back as 40 rather than 20.
        CustomButton button = new CustomButton(edit("Key:C" + BR + "Beat:4" + BR));
        button.setTextSize(20f);
        assertEquals(20f, button.getTextSize(), 0f);
    }

    @Test
    public void barScreensEditMarkSplitAndChordsAndAddBarsPastTheEnd() {
        edit("Key:C" + BR + "Beat:4" + BR + "    |C|" + BR);
        // Next leaves screen zero for the first bar.
        click(activity, activity.getString(R.string.button_next));
        assertTrue(texts(activity).contains("1st bar"));
        // Spinners of a bar screen: mark, split count, then root, type and bass of each chord.
        select(0, "[In]");
        // A split of three shows the split error message, yet the bar still takes three chord
        // slots, as the stored C,G7/B, shows.
        select(1, "3");
        assertTrue(texts(activity).contains(activity.getString(R.string.split_error_dialog_message)));
        // Indexes 2 to 4 are the first chord's root, type and bass and 5 to 7 the second chord's;
        // the third slot stays empty and leaves a trailing comma.
        select(5, "G");
        select(6, "7");
        select(7, "B");
        // The mark [In] takes the place of the four spaces that start an unmarked row.
        assertEquals("Key:C" + BR + "Beat:4" + BR + "[In]|C,G7/B,|" + BR, pref(activity, "changeData"));
        // The bar preview shows the mark and each chord.
        assertTrue(texts(activity).containsAll(Arrays.asList("[Intro]", "C", "G7/B")));

        click(activity, activity.getString(R.string.button_next));
        // Moving past the last bar asks first; the positive answer adds a new empty bar and shows
        // it.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(texts(activity).contains("2nd bar"));
        // Index 2 is the root of the new bar's first chord.
        select(2, "F");
        assertEquals("Key:C" + BR + "Beat:4" + BR + "[In]|C,G7/B,|F|" + BR, pref(activity, "changeData"));

        // Back on a bar screen finishes the editor with RESULT_CLOSE, which the chart screen
        // handles by reloading changeData.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(ChangeActivity.RESULT_CLOSE, shadowOf(activity).getResultCode());
    }

    @Test
    public void rowsHoldFourBarsAndAMarkStartsANewRow() {
        edit("Key:C" + BR + "Beat:4" + BR + "    |C|F|G|C|Am|" + BR);
        // Opening the editor already rewrites the chart: a row holds at most four bars, so the
        // fifth bar, Am, moves to a new unmarked row.
        assertEquals("Key:C" + BR + "Beat:4" + BR + "    |C|F|G|C|" + BR + "    |Am|" + BR, pref(activity, "changeData"));
        click(activity, activity.getString(R.string.button_next));
        click(activity, activity.getString(R.string.button_next));
        click(activity, activity.getString(R.string.button_next));
        // Three presses from screen zero reach the third bar, G; marking it ends the row before it
        // and regroups G, C and Am under the new mark.
        select(0, "[Ｂ]");
        assertEquals("Key:C" + BR + "Beat:4" + BR + "    |C|F|" + BR + "[Ｂ]|G|C|Am|" + BR, pref(activity, "changeData"));
    }

    @Test
    public void addClearAndDeleteKeepEachMarkWithItsBar() {
        edit("Key:C" + BR + "Beat:4" + BR + "[Ａ]|C|F|" + BR + "[Ｂ]|G|C|" + BR);
        click(activity, activity.getString(R.string.button_next));
        click(activity, activity.getString(R.string.button_next));
        // Two presses reach the second bar, F; add inserts an empty bar in its place, pushes F
        // right and stays on the new bar.
        click(activity, activity.getString(R.string.button_add));
        assertEquals("Key:C" + BR + "Beat:4" + BR + "[Ａ]|C||F|" + BR + "[Ｂ]|G|C|" + BR, pref(activity, "changeData"));

        click(activity, activity.getString(R.string.button_next));
        // Next reaches F, now the third bar; clear empties its chords but keeps the bar.
        click(activity, activity.getString(R.string.button_clear));
        assertEquals("Key:C" + BR + "Beat:4" + BR + "[Ａ]|C|||" + BR + "[Ｂ]|G|C|" + BR, pref(activity, "changeData"));

        // Delete removes the emptied bar itself; the [Ｂ] row and its mark are untouched by all
        // three actions.
        click(activity, activity.getString(R.string.button_delete));
        assertEquals("Key:C" + BR + "Beat:4" + BR + "[Ａ]|C||" + BR + "[Ｂ]|G|C|" + BR, pref(activity, "changeData"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spinnersAndLabelsShowWholeInTheirRowsOnAPhoneScreen() {
        // The qualifiers give a phone-sized xxhdpi screen, and native graphics make the text
        // widths and line heights real measurements.
        edit("Key:Em" + BR + "Beat:3" + BR + "[In]|Em|B7/D#|" + BR);
        // Screen zero: key root, minor suffix and beat.
        assertRowsShowWhole("E", "m", "3");
        click(activity, activity.getString(R.string.button_next));
        click(activity, activity.getString(R.string.button_next));
        // Two presses reach the second bar, B7/D#, which has no mark, so the mark spinner shows an
        // empty item and the split shows 1.
        assertRowsShowWhole("", "1", "B", "7", "D#");
    }

    /**
     * Checks the first values.length spinners in order: each must show its expected text, be at
     * least as wide as that text measures and as tall as one line, and every label in the same
     * parent must end within the parent's height.
     */
    private void assertRowsShowWhole(String... values) {
        List<Spinner> spinners = views(activity, Spinner.class);
        for (int i = 0; i < values.length; i++) {
            TextView shown = (TextView) spinners.get(i).getSelectedView();
            assertEquals(values[i], shown.getText().toString());
            assertTrue(shown.getWidth() >= shown.getPaint().measureText(values[i]));
            assertTrue(shown.getHeight() >= shown.getLineHeight());
            for (TextView view : views((View) spinners.get(i).getParent(), TextView.class)) {
                assertTrue(view.getBottom() <= ((View) view.getParent()).getHeight());
            }
        }
    }
}

/*
 * Drives the song list screen. setUp writes two songs to app storage with saveSong, in reverse
 * title order, and builds the list. Tests then check its entries, options menu and banner. Opening
 * a song copies its chart into the changeData and beforeData preferences and starts the chart
 * screen. The menu actions start the data, info and share targets, and two of them send every song
 * joined into one text.
 */
package com.talvotra.chordchart;

import static com.talvotra.chordchart.TestSupport.BR;
import static com.talvotra.chordchart.TestSupport.answer;
import static com.talvotra.chordchart.TestSupport.click;
import static com.talvotra.chordchart.TestSupport.clickMenu;
import static com.talvotra.chordchart.TestSupport.dialog;
import static com.talvotra.chordchart.TestSupport.menu;
import static com.talvotra.chordchart.TestSupport.pref;
import static com.talvotra.chordchart.TestSupport.saveSong;
import static com.talvotra.chordchart.TestSupport.started;
import static com.talvotra.chordchart.TestSupport.texts;
import static com.talvotra.chordchart.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String D_SONG = "Key:D" + BR + "Beat:4" + BR + "    |D|G|A|D|" + BR;
    private static final String AM_SONG = "Key:Am" + BR + "Beat:4" + BR + "    |Am|Dm|E7|Am|" + BR;
    /**
     * Every chart with its Title line in front, in title order and with no blank line between
     * songs; both the data screen text and the shared text must match it exactly.
     */
    private static final String ALL_DATA = "Title:a song in D" + BR + D_SONG + "Title:b song in Am" + BR + AM_SONG;

    private MainActivity activity;

    @Before
    public void setUp() {
        // Saved in reverse title order so the list's sorting is exercised.
        saveSong("b song in Am", "A", "m", AM_SONG);
        saveSong("a song in D", "D", "", D_SONG);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsSongsSortedAndOpensEachInItsOwnKey() {
        List<String> texts = texts(activity);
        assertTrue(texts.indexOf("a song in D") >= 0);
        assertTrue(texts.indexOf("a song in D") < texts.indexOf("b song in Am"));

        click(activity, "a song in D");
        assertEquals(ShowActivity.class.getName(), started(activity).getComponent().getClassName());
        // changeData and beforeData start equal, so the chart opens as unchanged, and songName
        // records which file it came from.
        assertEquals(D_SONG, pref(activity, "changeData"));
        assertEquals(D_SONG, pref(activity, "beforeData"));
        assertEquals("a song in D", pref(activity, "songName"));

        click(activity, "b song in Am");
        assertEquals(AM_SONG, pref(activity, "changeData"));

        // The list is read again when the chart screen returns.
        new File(activity.getFilesDir(), "a song in D").delete();
        // A RESULT_CLOSE from the chart screen makes the list read the files again, so the deleted
        // song drops out.
        shadowOf(activity).receiveResult(started(activity), ShowActivity.RESULT_CLOSE, null);
        assertFalse(texts(activity).contains("a song in D"));
    }

    @Test
    public void createOpensAnEmptyChart() {
        // The list's options menu holds five items.
        assertEquals(5, menu(activity).size());
        clickMenu(activity, R.id.action_create);
        assertEquals(ShowActivity.class.getName(), started(activity).getComponent().getClassName());
        // A new chart is just the default key and beat lines, C and 4, with no rows; an empty
        // songName marks it as never saved.
        assertEquals("Key:C" + BR + "Beat:4" + BR, pref(activity, "changeData"));
        assertEquals("", pref(activity, "songName"));
    }

    @Test
    public void showAllDataOpensEverySongAsText() {
        clickMenu(activity, R.id.action_show_all_data);
        Intent intent = started(activity);
        assertEquals(DataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ALL DATA", intent.getStringExtra("mode"));
        // The text goes through a preference rather than the intent; the data screen in ALL DATA
        // mode reads it from there.
        assertEquals(ALL_DATA, pref(activity, "showAllData"));
    }

    @Test
    public void shareAllSendsEverySong() {
        clickMenu(activity, R.id.action_share_application_all);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(ALL_DATA, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAllWithNoAppToTakeItSaysSo() {
        // With activity checking on, no app is found for the share intent, so a failure dialog
        // appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickMenu(activity, R.id.action_share_application_all);
        assertEquals(activity.getString(R.string.share_application_failed_title), shadowOf(dialog()).getTitle());
    }

    @Test
    public void infoAndSampleDataOpenTheirTargets() {
        clickMenu(activity, R.id.action_info);
        assertEquals(InfoActivity.class.getName(), started(activity).getComponent().getClassName());

        clickMenu(activity, R.id.action_sample_data);
        // The sample data page opens only after the positive answer.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.sample_data_url)), intent.getData());
    }

    @Test
    public void adBannerSitsAtTheBottom() {
        AdView adView = views(activity, AdView.class).get(0);
        ViewGroup parent = (ViewGroup) adView.getParent();
        assertSame(adView, parent.getChildAt(parent.getChildCount() - 1));
        // The banner is its parent's last child and has a fixed pixel height rather than a wrap or
        // match value.
        assertTrue(adView.getLayoutParams().height > 0);
    }
}

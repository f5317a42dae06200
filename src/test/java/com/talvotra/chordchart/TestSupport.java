package com.talvotra.chordchart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Shared steps of the tests: the app's state, its views, menus and dialogs. */
final class TestSupport {
    static final String BR = Util.BR;

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a working value the way Util.saveDataString does, before any screen exists. */
    static void setPref(String key, String value) {
        context().getSharedPreferences("ChordChart", Context.MODE_PRIVATE).edit().putString(key, value + "#").commit();
    }

    /** Reads a working value the way the screens do. */
    static String pref(Activity activity, String key) {
        return Util.loadDataString(activity, "ChordChart", key, "");
    }

    /** The intent of the last screen or app that the activity started. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Puts a chart into the working state as the song list does when a song is opened. */
    static void openChart(String songName, String chart) {
        setPref("songName", songName);
        setPref("beforeData", chart);
        setPref("changeData", chart);
    }

    /** Saves a song file as the chart screen does: in Roman numerals. */
    static void saveSong(String name, String key, String scale, String chart) {
        Util.saveData(context().getFilesDir(), name, Util.changeKeyRoman(chart, key, scale));
    }

    static String readSong(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Lets chord taps and Play write their files and play them. */
    static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return context().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(activity, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    static TextView text(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text + " in " + texts(activity));
    }

    static void click(Activity activity, String text) {
        text(activity, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /** The options menu as the action bar holds it now. */
    static Menu menu(Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static <T extends View> T dialogView(Class<T> type) {
        return views(dialog().getWindow().getDecorView(), type).get(0);
    }

    static void answer(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** The notes of a MIDI file's track that sound (velocity above 0), in order. */
    static List<Integer> notes(File file, int track) throws Exception {
        Track midiTrack = MidiSystem.getSequence(file).getTracks()[track];
        List<Integer> notes = new ArrayList<>();
        for (int i = 0; i < midiTrack.size(); i++) {
            MidiEvent event = midiTrack.get(i);
            if (event.getMessage() instanceof ShortMessage) {
                ShortMessage message = (ShortMessage) event.getMessage();
                if (message.getCommand() == ShortMessage.NOTE_ON && message.getData2() > 0) {
                    notes.add(message.getData1());
                }
            }
        }
        return notes;
    }
}

/*
 * Gives static helpers for a chord-chart screen: transposing chart text between letter-name chords
 * and Roman-numeral degrees, fitting chord text to a width, storing and reading SharedPreferences
 * values, writing a file, showing a simple dialog and giving views a pressed highlight. Chart data
 * is BR-separated text. Its first two lines are a header passed through unchanged, and the
 * remaining lines are rewritten by chained string replacements. getType picks sharp or flat
 * spelling for a target key, and both key-change methods use it to choose their note table and
 * their final spelling pass. String preferences are saved with a trailing marker that
 * loadDataString removes, so the two must be used as a pair; isChangeData reads through that
 * loader.
 */
package com.talvotra.chordchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class Util {

    /**
     * Platform line separator, used both to split chart data into lines and to end every line the
     * key-change methods rebuild; it is not final, so reassigning it changes how all later data is
     * split and joined.
     */
    public static String BR = System.getProperty("line.separator");

    /**
     * キーからタイプ（♯・♭）を取得する
     *
     * @param key       キー名
     * @param keyScale 調号
     * @return タイプ
     */
    public static String getType(String key, String keyScale) {
        String type;
        // An explicit accidental in the key name decides the type directly, so "Bb" yields "b" and
        // "F#" yields "#" whatever keyScale is.
        if (key.endsWith("b")) {
            type = "b";
        } else if (key.endsWith("#")) {
            type = "#";
        } else if ((key.equals("C") || key.equals("F")) && keyScale.equals("")) {
            type = "b";
        } else if ((key.equals("C") || key.equals("D") || key.equals("F") || key.equals("G") || key.equals("A")) && keyScale.equals("m")) {
            type = "b";
        } else {
            type = "#";
        }
        return type;
    }

    /**
     * キーを変更する
     *
     * @param data      変更前のデータ
     * @param key       キー名
     * @param keyScale 調号
     * @return 変更後のデータ
     */
    public static String changeKey(String data, String key, String keyScale) {
        // Splitting drops trailing empty strings, so blank lines at the end of data are lost; each
        // kept line is re-terminated with BR below.
        String[] separationData = data.split(BR);

        // With no lines beyond the two header lines, the input is discarded and a default header
        // (Key:C, Beat:4) is returned instead.
        if (separationData.length <= 2) {
            return "Key:C" + BR + "Beat:4" + BR;
        }

        // The first two lines are kept verbatim as the header; only the lines after them are
        // transposed.
        StringBuilder header = new StringBuilder();
        for (int i = 0; i < 2 ; i++) {
            header.append(separationData[i]).append(BR);
        }
        StringBuilder chart = new StringBuilder();
        for (int i = 2; i < separationData.length ; i++) {
            chart.append(separationData[i]).append(BR);
        }

        // 変更先キーのタイプを取得
        String type = getType(key, keyScale);
        List<String> key_a_list;
        if (type.equals("b")) {
            key_a_list = Arrays.asList("C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B");
        } else {
            key_a_list = Arrays.asList("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B");
        }

        // _key becomes the semitone index of key in the chosen table; a key not found leaves it at
        // 12, which the modulo below treats exactly like C.
        int _key = 0;
        for (String a_key : key_a_list) {
            if (key.equals(a_key)) {
                break;
            }
            _key ++;
        }

        // Each Roman numeral character Ⅰ to Ⅶ becomes the note 0, 2, 4, 5, 7, 9 or 11 semitones
        // above the key. For key D (sharp type, _key 2), Ⅴ becomes get(9) = "A" and Ⅶ becomes
        // get(13 % 12) = "C#". An accidental written after the numeral stays attached to the new
        // note.
        chart = new StringBuilder(chart.toString().replace("\u2160", key_a_list.get((_key + 0) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2161", key_a_list.get((_key + 2) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2162", key_a_list.get((_key + 4) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2163", key_a_list.get((_key + 5) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2164", key_a_list.get((_key + 7) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2165", key_a_list.get((_key + 9) % 12)));
        chart = new StringBuilder(chart.toString().replace("\u2166", key_a_list.get((_key + 11) % 12)));

        // A sharp note followed by a flat, or the reverse, cancels out: in key D, "Ⅶb" becomes
        // "C#b" and then "C". This has to run before the enharmonic rules below.
        chart = new StringBuilder(chart.toString().replace("#b", ""));
        chart = new StringBuilder(chart.toString().replace("b#", ""));
        // Spellings absent from the tables are folded onto natural notes: E#, Fb, B#, Cb, then
        // double flats and double sharps, e.g. "Ebb" to "D" and "F##" to "G".
        chart = new StringBuilder(chart.toString().replace("E#", "F"));
        chart = new StringBuilder(chart.toString().replace("Fb", "E"));
        chart = new StringBuilder(chart.toString().replace("B#", "C"));
        chart = new StringBuilder(chart.toString().replace("Cb", "B"));
        chart = new StringBuilder(chart.toString().replace("Dbb", "C"));
        chart = new StringBuilder(chart.toString().replace("Ebb", "D"));
        chart = new StringBuilder(chart.toString().replace("Gbb", "F"));
        chart = new StringBuilder(chart.toString().replace("Abb", "G"));
        chart = new StringBuilder(chart.toString().replace("Bbb", "A"));
        chart = new StringBuilder(chart.toString().replace("C##", "D"));
        chart = new StringBuilder(chart.toString().replace("D##", "E"));
        chart = new StringBuilder(chart.toString().replace("F##", "G"));
        chart = new StringBuilder(chart.toString().replace("G##", "A"));
        chart = new StringBuilder(chart.toString().replace("A##", "B"));

        // Remaining single accidentals are respelled to the key's type, so in flat key F an "A#"
        // becomes "Bb", and a sharp key turns "Db" into "C#". Running this after the
        // double-accidental rules keeps "Dbb" from first becoming "C#b".
        if (type.equals("b")) {
            chart = new StringBuilder(chart.toString().replace("C#", "Db"));
            chart = new StringBuilder(chart.toString().replace("D#", "Eb"));
            chart = new StringBuilder(chart.toString().replace("F#", "Gb"));
            chart = new StringBuilder(chart.toString().replace("G#", "Ab"));
            chart = new StringBuilder(chart.toString().replace("A#", "Bb"));
        } else {
            chart = new StringBuilder(chart.toString().replace("Db", "C#"));
            chart = new StringBuilder(chart.toString().replace("Eb", "D#"));
            chart = new StringBuilder(chart.toString().replace("Gb", "F#"));
            chart = new StringBuilder(chart.toString().replace("Ab", "G#"));
            chart = new StringBuilder(chart.toString().replace("Bb", "A#"));
        }

        // The result always ends with BR, since every chart line was re-terminated.
        return header.toString() + chart;
    }

    /**
     * キーを変更する（ローマ数字）
     *
     * @param data      変更前のデータ
     * @param key       キー名
     * @param keyScale 調号
     * @return 変更後のデータ
     */
    public static String changeKeyRoman(String data, String key, String keyScale) {
        String[] separationData = data.split(BR);

        // Same header handling and default result as changeKey.
        if (separationData.length <= 2) {
            return "Key:C" + BR + "Beat:4" + BR;
        }

        StringBuilder header = new StringBuilder();
        for (int i = 0; i < 2 ; i++) {
            header.append(separationData[i]).append(BR);
        }
        StringBuilder chart = new StringBuilder();
        for (int i = 2; i < separationData.length ; i++) {
            chart.append(separationData[i]).append(BR);
        }

        // 変更先キーのタイプを取得
        String type = getType(key, keyScale);
        // key_c_list finds the key's semitone index; key_a_list holds, for each semitone above the
        // key, its numeral spelled with the key type's accidental.
        List<String> key_a_list;
        List<String> key_c_list;
        if (type.equals("b")) {
            key_c_list = Arrays.asList("C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B");
            key_a_list = Arrays.asList("\u2160", "\u2161b", "\u2161", "\u2162b", "\u2162", "\u2163", "\u2164b", "\u2164", "\u2165b", "\u2165", "\u2166b", "\u2166");
        } else {
            key_c_list = Arrays.asList("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B");
            key_a_list = Arrays.asList("\u2160", "\u2160#", "\u2161", "\u2161#", "\u2162", "\u2163", "\u2163#", "\u2164", "\u2164#", "\u2165", "\u2165#", "\u2166");
        }

        // As in changeKey, an unknown key leaves _key at 12, which the (n - _key) % 12 indexing
        // treats the same as C.
        int _key = 0;
        for (String aKey : key_c_list) {
            if (key.equals(aKey)) {
                break;
            }
            _key ++;
        }

        // Each letter A to G anywhere in the chart lines is replaced by the numeral for its
        // distance above the key, (noteIndex + 12 - _key) % 12, kept non-negative. For key G (_key
        // 7), "D" gives (14 - 7) % 12 = 7, "Ⅴ", and "C" gives 5, "Ⅳ". Numerals contain no letters,
        // so later steps in this chain never touch them.
        chart = new StringBuilder(chart.toString().replace("C", key_a_list.get((12 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("D", key_a_list.get((14 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("E", key_a_list.get((16 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("F", key_a_list.get((17 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("G", key_a_list.get((19 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("A", key_a_list.get((21 - _key) % 12)));
        chart = new StringBuilder(chart.toString().replace("B", key_a_list.get((23 - _key) % 12)));

        // An accidental added by the table cancels an opposite one written in the chord: in key A
        // (_key 9), "Cb" becomes "Ⅱ#b" and then "Ⅱ".
        chart = new StringBuilder(chart.toString().replace("#b", ""));
        chart = new StringBuilder(chart.toString().replace("b#", ""));

        // Only a semitone lies between Ⅲ and Ⅳ and between Ⅶ and Ⅰ, so an accidental across that
        // gap becomes the neighbouring plain numeral; in key Db (_key 1), "C#" gives "Ⅶ#" and then
        // "Ⅰ".
        chart = new StringBuilder(chart.toString().replace("\u2162#", "\u2163"));
        chart = new StringBuilder(chart.toString().replace("\u2163b", "\u2162"));
        chart = new StringBuilder(chart.toString().replace("\u2166#", "\u2160"));
        chart = new StringBuilder(chart.toString().replace("\u2160b", "\u2166"));

        // Doubled accidentals fold onto the whole-tone neighbour; in key Eb (_key 3), "Eb" becomes
        // "Ⅱbb" and then "Ⅰ". These run before the final pass so that pass never sees a doubled
        // accidental.
        chart = new StringBuilder(chart.toString().replace("\u2161bb", "\u2160"));
        chart = new StringBuilder(chart.toString().replace("\u2162bb", "\u2161"));
        chart = new StringBuilder(chart.toString().replace("\u2164bb", "\u2163"));
        chart = new StringBuilder(chart.toString().replace("\u2165bb", "\u2164"));
        chart = new StringBuilder(chart.toString().replace("\u2166bb", "\u2165"));

        chart = new StringBuilder(chart.toString().replace("\u2160##", "\u2161"));
        chart = new StringBuilder(chart.toString().replace("\u2161##", "\u2162"));
        chart = new StringBuilder(chart.toString().replace("\u2163##", "\u2164"));
        chart = new StringBuilder(chart.toString().replace("\u2164##", "\u2165"));
        chart = new StringBuilder(chart.toString().replace("\u2165##", "\u2166"));

        // Remaining single accidentals are respelled to the key's type; in key D (sharp type),
        // "Bb" first becomes "Ⅵb" and here "Ⅴ#".
        if (type.equals("b")) {
            chart = new StringBuilder(chart.toString().replace("\u2160#", "\u2161b"));
            chart = new StringBuilder(chart.toString().replace("\u2161#", "\u2162b"));
            chart = new StringBuilder(chart.toString().replace("\u2163#", "\u2164b"));
            chart = new StringBuilder(chart.toString().replace("\u2164#", "\u2165b"));
            chart = new StringBuilder(chart.toString().replace("\u2165#", "\u2166b"));
        } else {
            chart = new StringBuilder(chart.toString().replace("\u2161b", "\u2160#"));
            chart = new StringBuilder(chart.toString().replace("\u2162b", "\u2161#"));
            chart = new StringBuilder(chart.toString().replace("\u2164b", "\u2163#"));
            chart = new StringBuilder(chart.toString().replace("\u2165b", "\u2164#"));
            chart = new StringBuilder(chart.toString().replace("\u2166b", "\u2165#"));
        }

        return header.toString() + chart;
    }

    /**
     * 楽譜データが変更されているかを返す
     *
     * @param context コンテキスト
     * @return true 変更されている false 変更されていない
     */
    public static boolean isChangeData(Activity context) {
        // Both values go through loadDataString, so the saved marker is stripped before comparing;
        // if neither key was ever stored, both read as "" and the result is false.
        String befData = Util.loadDataString(context, "ChordChart", "beforeData", "");
        String chrData = Util.loadDataString(context, "ChordChart", "changeData", "");
        return !befData.equals(chrData);
    }

    /**
     * デバイス依存の問題に対処するため値を補正したDensityを返す
     *
     * @param context コンテキスト
     * @return 補正したDensity
     */
    public static float getDensity(Activity context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 1.3312501の問題に対処
        if (density == 1.3312501f) {
            density = 2.222222f;
        }
        return density;
    }

    /**
     * 端末の画面サイズを取得
     *
     * @param context コンテキスト
     * @return 画面のサイズ
     */
    public static Point getDisplaySize(Activity context) {
        Display disp = context.getWindowManager().getDefaultDisplay();
        Point sizePoint = new Point();
        // Display.getSize fills the Point with the default display's width and height in pixels.
        disp.getSize(sizePoint);
        return sizePoint;
    }

    /**
     * コードの配列が指定幅に収まるフォントサイズを算出する（空のコードは"--"として計測）
     *
     * @param item          項目
     * @param nowFontSize  フォントサイズ
     * @param parentWidth 親ビューの横幅
     * @param chords        コードの配列
     * @return サイズ
     */
    public static float getFontSize(TextView item, float nowFontSize, float parentWidth,
                                          String[] chords) {
        // テキストサイズを設定
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, nowFontSize);
        // 全てのコードのサイズを算出
        float fontTotalSize = 0;
        // The candidate size was set on item first, so its paint measures with it, and the
        // TextView is left at the size finally returned.
        for (String chord : chords) {
            TextPaint paint = item.getPaint();
            // An empty chord is measured as "--" so it still takes up width in the total.
            fontTotalSize += (paint.measureText((chord.equals("")) ? "--" : chord));
        }
        // 親の幅がコードの幅より小さい場合
        if (parentWidth < fontTotalSize) {
            // 超過しているコードの幅でフォントサイズの縮小幅を決定
            float marginWidth = 1;
            // The overflow sets the shrink step: over 100 px by 5, over 50 by 3, under 10 by 0.5,
            // otherwise by 1. With a total of 180 and a parent of 100, edge is 80 and the next try
            // is nowFontSize - 3.
            float edge = (fontTotalSize - parentWidth);
            if (edge > 100) {
                marginWidth = 5;
            } else if (edge > 50) {
                marginWidth = 3;
            } else if (edge < 10) {
                marginWidth = 0.5f;
            }
            // Each recursive call re-sets and re-measures, repeating until the summed width is no
            // greater than parentWidth.
            return getFontSize(item, nowFontSize - marginWidth, parentWidth, chords);
            // 親の幅がコードの幅以上の場合
        } else {
            return nowFontSize;
        }
    }

    /**
     * 保存
     *
     * @param context コンテキスト
     * @param saveName   ファイル名
     * @param keyName  キー名
     * @param value  値
     */
    public static void saveDataInt(Activity context, String saveName, String keyName, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(saveName, Context.MODE_PRIVATE).edit();
        editor.putInt(keyName, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load in this process already sees the value.
        editor.apply();
    }

    /**
     * 保存
     *
     * @param context コンテキスト
     * @param saveName ファイル名
     * @param keyName キー名
     * @param value  値
     */
    public static void saveDataString(Activity context, String saveName, String keyName, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(saveName, Context.MODE_PRIVATE).edit();
        // The "#" marker lets values that themselves end in "#" survive a round trip: "C#" is
        // stored as "C##" and loadDataString strips only the last character, giving "C#".
        value += "#";
        editor.putString(keyName, value);
        editor.apply();
    }

    /**
     * 取得
     *
     * @param context コンテキスト
     * @param saveName   ファイル名
     * @param keyName  キー名
     * @param initValue 初期値
     * @return 値
     */
    public static int loadDataInt(Activity context, String saveName, String keyName, int initValue) {
        SharedPreferences pref = context.getSharedPreferences(saveName, Context.MODE_PRIVATE);
        return pref.getInt(keyName, initValue);
    }

    /**
     * 取得
     *
     * @param context コンテキスト
     * @param saveName ファイル名
     * @param keyName キー名
     * @param initValue 初期値
     * @return 値
     */
    public static String loadDataString(Activity context, String saveName, String keyName, String initValue) {
        SharedPreferences pref = context.getSharedPreferences(saveName, Context.MODE_PRIVATE);
        String endKeyName = pref.getString(keyName, initValue);
        // Exactly one trailing "#" is removed, including from initValue or any value not written
        // by saveDataString, so such a value ending in "#" comes back one character shorter.
        if (endKeyName.endsWith("#")) {
            endKeyName = endKeyName.substring(0, endKeyName.length() - 1);
        }
        return endKeyName;
    }

    /**
     * 削除
     *
     * @param context コンテキスト
     * @param saveName ファイル名
     * @param keyName キー名
     */
    public static void clearData(Activity context, String saveName, String keyName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(saveName, Context.MODE_PRIVATE).edit();
        // After removal, the load methods return their initValue for this key.
        editor.remove(keyName);
        editor.apply();
    }

    /**
     * データ保存
     *
     * @param saveDir       保存先
     * @param saveFile      ファイル名
     * @param saveData      保存データ
     * @return 成功した場合はtrue/失敗した場合はfalse
     */
    public static boolean saveData(File saveDir, String saveFile, String saveData) {
        File file = new File(saveDir, saveFile);
        // FileOutputStream creates or overwrites the file; try-with-resources closes it, and an
        // IOException from opening, writing or closing returns false.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // getBytes encodes with the platform default charset.
            fos.write(saveData.getBytes());
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * ダイアログを表示
     *
     * @param context コンテキスト
     * @param title  タイトル
     * @param msg    メッセージ
     */
    public static void showDialogMessage(Activity context, int title, int msg) {
        // title and msg are string resource IDs, and the dialog is styled through DialogTheme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        builder.setTitle(title);
        builder.setMessage(msg);
        // With a null listener the OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.button_ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * タッチ時のリスナーを一括定義
     *
     * @param view       対象のView
     * @param color 色コード
     */
    public static void setOnTouchListener(View view, final int color) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Light gray shows while pressed; the given color returns on release, cancel, or a
                // move outside the view.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.LTGRAY);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(color);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(color);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = e.getX();
                        float y = e.getY();
                        // Coordinates are relative to the view, so a point outside 0..width or
                        // 0..height means the finger has left it; the gray is not restored if the
                        // finger moves back in.
                        if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y) {
                            v.setBackgroundColor(color);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own onTouchEvent
                // still runs and can perform its click.
                return false;
            }
        });
    }
}

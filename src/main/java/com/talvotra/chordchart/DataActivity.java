/*
 * Shows chord chart text in an editor where the user can copy it, clear it, or validate and store
 * it before the screen closes. The "mode" extra picks the path everywhere. "ALL DATA" loads
 * showAllData, checks the text with checkAllData, and writes each song through saveAllData and
 * saveDataRoman. Any other mode loads showData, checks with checkData, and stores the rows under
 * changeData. In the first button's handler the check always runs before anything is written, and
 * a non-empty check message stops the save and appears in a dialog. Closing goes through
 * hideDataView, which sets RESULT_REFLECT after a save or RESULT_CLOSE on the back key.
 */
package com.talvotra.chordchart;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// データビュークラス
public class DataActivity extends AppCompatActivity {

    /**
     * Created in onCreate before showDataView fills it; the button listeners read it later, so it
     * must be assigned before showDataView runs.
     */
    private EditText editText = null;
    /**
     * Result codes handed to setResult by hideDataView: RESULT_CLOSE comes from the back key,
     * RESULT_REFLECT from a successful save.
     */
    public static final int RESULT_CLOSE = 3000;
    public static final int RESULT_REFLECT = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        //Intentからパラメーターを受け取る
        Intent intent = getIntent();
        // Only the exact string "ALL DATA" selects the all-songs path; every other value takes the
        // single-chart branches below.
        final String mode = intent.getStringExtra("mode");
        // songName is used only in the single-mode title.
        String songName = Util.loadDataString(DataActivity.this, "ChordChart", "songName", "");

        //ActionBarの設定
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // ActionBar に戻るボタン表示
            actionBar.setDisplayShowHomeEnabled(true);
            if(mode.equals("ALL DATA")) {
                actionBar.setTitle(getString(R.string.all_data_title));
            } else {
                actionBar.setTitle(getString(R.string.data_title, songName));
            }
        }

        // All views are built in code inside this RelativeLayout: a vertical column with an empty
        // top row, the editor and the button row, separated by 3-pixel black strips.
        RelativeLayout relativeLayout = findViewById(R.id.dataRelativeLayout);
        relativeLayout.setBackgroundColor(Color.BLACK);
        //メインレイアウトの作成
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(3,3,3,0);
        relativeLayout.addView(baseLayout, layoutParams2);

        //上のレイアウトの作成
        final LinearLayout upLayout = new LinearLayout(this);
        upLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        baseLayout.addView(upLayout, layoutParams);

        //上のレイアウト下線
        View line11 = new View(this);
        line11.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        baseLayout.addView(line11, layoutParams3);

        //中央のレイアウトの作成
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500, 1f);
        editText = new EditText(this);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);
        // The size is in raw pixels, so it does not follow screen density or the user's font
        // scale.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52);
        editText.setGravity(Gravity.TOP);
        editText.setPadding(10,10,10,10);
        // Horizontal scrolling keeps each long chart row on one visual line instead of wrapping
        // it.
        editText.setHorizontallyScrolling(true);
        // With weight 1 the editor grows or shrinks from its 500-pixel base to fill the height
        // left over by the fixed rows.
        baseLayout.addView(editText, layoutParams4);

        //中央のレイアウト下線
        View line21 = new View(this);
        line21.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        baseLayout.addView(line21, layoutParams5);

        //下のレイアウトの作成
        LinearLayout downLayout = new LinearLayout(this);
        downLayout.setOrientation(LinearLayout.HORIZONTAL);
        downLayout.setBackgroundColor(Color.BLACK);
        downLayout.setPadding(0,0,0,0);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,105);
        baseLayout.addView(downLayout, layoutParams6);

        //「取り込む」ボタンを生成
        CustomButton reflectButton = new CustomButton(this);
        reflectButton.setText(R.string.button_reflect);
        reflectButton.setBackgroundColor(Color.BLACK);
        reflectButton.setButtonColor(Color.rgb(192,192,255));
        reflectButton.setStrokeColor(Color.rgb(168,168,255));
        reflectButton.setMargin(0, 13f);
        reflectButton.setStrokeWidth(0,2f);
        reflectButton.setShadowWidth(0,39f);
        reflectButton.setTextSize(0,39f);
        reflectButton.setRound(0,13f);
        // Each of the three buttons has width 1 and weight 1, so they split the row into equal
        // thirds whatever their text length.
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT,1f);
        reflectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempStr = editText.getText().toString();
                String message;
                if (mode.equals("ALL DATA")) {
                    message = checkAllData(tempStr);
                } else {
                    message = checkData(tempStr);
                }
                // An empty string from the check means the text passed; any other string is the
                // localized error for the dialog, and nothing is stored.
                if (!message.equals("")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(DataActivity.this, R.style.DialogTheme));
                    alertDialogBuilder.setTitle(R.string.format_error_title);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
                    alertDialogBuilder.show();
                } else {

                    if (mode.equals("ALL DATA")) {
                        // Blank text passes checkAllData, and saveAllData returns at once on it,
                        // so the screen still closes with RESULT_REFLECT without writing any file.
                        saveAllData(tempStr);
                    } else {
                        // In single mode, the validated text is only stored under "changeData",
                        // each line as checkData read it. The caller is expected to read it after
                        // receiving RESULT_REFLECT.
                        StringBuilder changeData = new StringBuilder();
                        // Blank text passes checkData as well, so it is stored here as a single
                        // empty line followed by Util.BR.
                        for (String str : tempStr.split(Util.BR)) {
                            changeData.append(trimLine(str)).append(Util.BR);
                        }
                        Util.saveDataString(DataActivity.this, "ChordChart", "changeData", changeData.toString());
                    }
                    // Reached only after a successful check and save.
                    hideDataView(RESULT_REFLECT);
                }
            }
        });
        downLayout.addView(reflectButton, layoutParams7);

        //「コピー」ボタンを生成
        CustomButton copyButton = new CustomButton(this);
        copyButton.setText(R.string.button_copy);
        copyButton.setBackgroundColor(Color.BLACK);
        copyButton.setButtonColor(Color.rgb(192,192,255));
        copyButton.setStrokeColor(Color.rgb(168,168,255));
        copyButton.setMargin(0, 13f);
        copyButton.setStrokeWidth(0,2f);
        copyButton.setShadowWidth(0,39f);
        copyButton.setTextSize(0,39f);
        copyButton.setRound(0,13f);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT,1f);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the editor's current text, including edits that have not been stored.
                copyToClipboard(DataActivity.this, editText.getText().toString());
            }
        });
        downLayout.addView(copyButton, layoutParams8);

        //「クリア」ボタンを生成
        CustomButton clearButton = new CustomButton(this);
        clearButton.setText(R.string.button_clear);
        clearButton.setBackgroundColor(Color.BLACK);
        clearButton.setButtonColor(Color.rgb(192,192,255));
        clearButton.setStrokeColor(Color.rgb(168,168,255));
        clearButton.setMargin(0, 13f);
        clearButton.setStrokeWidth(0,2f);
        clearButton.setShadowWidth(0,39f);
        clearButton.setTextSize(0,39f);
        clearButton.setRound(0,13f);
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT,1f);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the editor is emptied; stored data stays as it was until the first button
                // saves.
                editText.setText("");
            }
        });
        downLayout.addView(clearButton, layoutParams9);

        //一番下の区切り線
        View line51 = new View(this);
        line51.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
        baseLayout.addView(line51, layoutParams10);

        // Must come after editText is created above, because it writes into the editor.
        showDataView(mode);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * If the clipboard service is unavailable, the copy is skipped with no message; the clip label
     * is empty.
     */
    private void copyToClipboard(Context context, String copyTarget) {
        // クリップボードに格納
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText("", copyTarget));
    }

    //　データビューにコードチャートを表示
    private void showDataView(String mode) {

        String tempStr;
        // Falls back to an empty string when nothing is stored under the mode's key.
        if (mode.equals("ALL DATA")) {
            tempStr = Util.loadDataString(DataActivity.this, "ChordChart", "showAllData", "");
        } else {
            tempStr = Util.loadDataString(DataActivity.this, "ChordChart", "showData", "");
        }
        editText.setText(tempStr);
    }

    // データビューを閉じる
    private void hideDataView(int result){

        // The result is set before finish so the caller receives it when this screen closes.
        setResult(result);
        finish();
    }

    // 新規データ・フォーマット(全てのデータを取り込む)を保存する
    private void saveAllData(String allData) {

        // Blank text writes nothing.
        if (allData.trim().equals("")) return;

        String[] aAllData = allData.split(Util.BR);
        StringBuilder chartData = new StringBuilder();
        String song_name = "";
        // A "Title:" line starts a new song after the rows gathered since the previous title are
        // saved under the previous name. For "Title:A", "Key:C", "Beat:4", "|C|", "Title:B",
        // reaching Title:B saves song A with the Key:, Beat: and row lines, each followed by
        // Util.BR, and then begins gathering for B.
        for (String str : aAllData) {
            // Each line is read as checkAllData reads it, so blank lines are skipped.
            str = trimLine(str);
            if (!str.equals("")) {
                if (str.startsWith("Title:")) {
                    if (chartData.length() > 0) {
                        saveDataRoman(song_name, chartData.toString());
                        chartData = new StringBuilder();
                    }
                    // The text after the six characters of "Title:" becomes the file name;
                    // checkAllData refused names already present in the files directory.
                    song_name = str.substring(6);
                } else {
                    chartData.append(str).append(Util.BR);
                }
            }
        }
        // The last song has no Title: line after it, so it is saved here after the loop.
        saveDataRoman(song_name, chartData.toString());
    }

    // A line without its surrounding spaces and carriage return; a row keeps its leading indent.
    private String trimLine(String str) {
        // For "  [Ａ]|C|G|  " the trimmed form ends with "|", so the result is "  [Ａ]|C|G|", which
        // keeps the leading spaces and drops everything after the last "|". For "Key:C " the
        // result is "Key:C".
        String line = str.trim();
        return line.endsWith("|") ? str.substring(0, str.lastIndexOf("|") + 1) : line;
    }

    // 英数読みデータとして保存
    private void saveDataRoman(String song_name, String data) {

        // 移調元のキーを取得する
        String[] aStr = data.split(Util.BR);
        // The first line is read as the Key: line: dropping its four characters turns "Key:F#m"
        // into "F#m", which then gives key "F#" and minor "m". A first line of four characters or
        // fewer falls back to "C".
        String key = aStr[0].length() > 4 ? aStr[0].substring(4) : "C";
        String minor = "";
        if (key.endsWith("m")) {
            key = key.substring(0, key.length() - 1);
            minor = "m";
        }
        // キーを変える
        String changeData = Util.changeKeyRoman(data, key, minor);
        // 英数字に変換したデータを保存する
        Util.saveData(getFilesDir(), song_name, changeData);
    }

    // 新規データ・フォーマットをチェック
    private String checkAllData(String allData) {

        // Blank text counts as passing, and saveAllData then writes nothing.
        if (allData.trim().equals("")) return "";

        // １．使えるキー・情報の作成 *
        List<String> keyList = Arrays.asList("C","C#","Db","D","D#","Eb"
                ,"E","F","F#","Gb","G","G#","Ab","A","A#","Bb","B");

        // ２．使えるビート情報の作成 *
        List<String> beatList = Arrays.asList("3","4","5","6");

        // ３．使える記号情報の作成
        List<String> markList = Arrays.asList("","[Ａ]","[Ｂ]","[Ｃ]","[Ｄ]","[Ｅ]"
                ,"[Ｆ]","[Ｇ]","[Ｈ]","[Ｉ]","[Ｊ]"
                ,"[In]","[Br]","[En]");

        // ４．使えるコード・タイプの作成 *
        List<String> chordTypeList = Arrays.asList("","m","6","m6","7","m7","M7","mM7"
                ,"7(b5)","m7(b5)","m(#5)","7(#5)","m7(#5)"
                ,"7sus4","dim","aug","aug7");

        //　登録済みの曲を確認
        String[] files = getFilesDir().list();
        // A null listing is treated as no songs.
        if (files == null) files = new String[0];
        List<String> songList = new ArrayList<>();
        for(String file : files) {
            if(file.equals("instant-run")) continue;
            songList.add(file);
        }

        // 新しいコードチャートデータ
        String[] aData = allData.split(Util.BR);
        String title = "";
        String key = "";
        String beat = "";
        int cnt_row;
        int cnt_nonBR;
        // Each song must give its non-blank lines in the order Title:, Key:, Beat: and then rows
        // until the next Title:. Blank lines are skipped at every stage.
        int stage = 0;
        // stage : 0=Title:, 1=Key:, 2=Beat:, 3=曲データ
        for (int i=0; i<aData.length; i++) {
            String line = aData[i].trim();
            if (line.equals("")){
                continue;
            }
            if (stage == 0) {
                //title には曲名が入る
                if (!line.startsWith("Title:")) {
                    return getString(R.string.format_error_not_exists_key_info);
                }
                // A bare "Title:" keeps the previous song's title, or "" for the first song, and
                // skips the duplicate test.
                if (line.length() > 6) {
                    title = line.substring(6);
                    if(songList.contains(title)) {
                        return getString(R.string.format_error_same_data, title);
                    }
                    // A later song of the same name in this text is refused as well.
                    songList.add(title);
                }
                stage = 1;
                continue;
            }
            if (stage == 1) {
                //キー情報を確認
                if (!line.startsWith("Key:")) {
                    return getString(R.string.format_error_not_exists_key_info_song, title);
                }
                key = "";
                if (line.length() > 4) {
                    key = line.substring(4);
                }
                // A trailing "m" is removed before the lookup, so "Am" is checked as "A", and
                // "Key:m" leaves "" and is refused.
                if (key.endsWith("m")) {
                    key = key.substring(0, key.length() - 1);
                }
                if(!keyList.contains(key)) {
                    return getString(R.string.format_error_incorrect_key_info_song, title);
                }
                stage = 2;
                continue;
            }
            if (stage == 2) {
                //ビート情報を確認
                if (!line.startsWith("Beat:")) {
                    return getString(R.string.format_error_not_exists_beat_info_song, title);
                }
                beat = "";
                if (line.length() > 5) {
                    beat = line.substring(5);
                }
                // The value must be exactly one of "3" to "6". "Beat: 4" fails because only the
                // ends of the line are trimmed, which leaves " 4".
                if(!beatList.contains(beat)) {
                    return getString(R.string.format_error_incorrect_beat_info_song, title);
                }
                stage = 3;
                continue;
            }
            if (stage == 3) {
                //コードデータ部をチェック
                cnt_nonBR = 0;
                // Rows are scanned from the first row line up to the next Title: line or the end
                // of the text.
                for (int j=i; j<aData.length; j++) {
                    line = aData[j].trim();
                    if (line.equals("")) continue;

                    if (line.startsWith("Title:")) {
                        stage = 0;
                        // Setting i to j-1 makes the outer loop's i++ land on the Title: line,
                        // which stage 0 then handles.
                        i = j - 1;
                        break;
                    }

                    // 曲データ部の先頭からの行番号
                    cnt_row = j - i + 1;
                    String ordinalNumber;
                    if(cnt_row==1) {
                        ordinalNumber = getString(R.string.ordinal_number1);
                    } else if (cnt_row==2) {
                        ordinalNumber = getString(R.string.ordinal_number2);
                    } else if (cnt_row==3) {
                        ordinalNumber = getString(R.string.ordinal_number3);
                    } else {
                        ordinalNumber = getString(R.string.ordinal_number_other, cnt_row);
                    }
                    if (!line.endsWith("|")) {
                        return getString(R.string.format_error_incorrect_row_info_song, ordinalNumber, title);
                    }
                    // "[Ａ]|C|G7,Am|" becomes "[Ａ]|C|G7,Am" and splits into ["[Ａ]","C","G7,Am"].
                    // The -1 limit keeps empty bars, which contain no chords and pass.
                    line = line.substring(0, line.length()-1);
                    String[] dataStr = line.split("\\|", -1);

                    // Rowマーク情報,ルート音,コードタイプ,オンコードをチェック
                    if(!markList.contains(dataStr[0].trim())) {
                        return getString(R.string.format_error_incorrect_mark_info_song, ordinalNumber, title);
                    }
                    for(int k=1; k<dataStr.length; k++) {
                        cnt_nonBR++;
                        if(cnt_nonBR==1) {
                            ordinalNumber = getString(R.string.ordinal_number1);
                        } else if (cnt_nonBR==2) {
                            ordinalNumber = getString(R.string.ordinal_number2);
                        } else if (cnt_nonBR==3) {
                            ordinalNumber = getString(R.string.ordinal_number3);
                        } else {
                            ordinalNumber = getString(R.string.ordinal_number_other, cnt_nonBR);
                        }
                        String rootNote, chordType, onChord;
                        // Chords in one bar are separated by commas, and empty entries are
                        // skipped, so "C,,G" passes.
                        String[] chordInfArray = dataStr[k].split(",", -1);
                        for (String chordInfo : chordInfArray) {
                            if(chordInfo.equals("")) continue;
                            // For "F#m7/C#" the root starts as "F", the slash at index 4 gives
                            // onChord "C#" and leaves "F#m7", and the "#" in second place makes
                            // the root "F#" and the type "m7". Chords are not trimmed, so " C" has
                            // root " " and is refused.
                            rootNote = chordInfo.substring(0,1);
                            int sa = chordInfo.indexOf("/");
                            if(sa!=-1) {
                                onChord = chordInfo.substring(sa + 1);
                                chordInfo = chordInfo.substring(0,sa);
                            } else {
                                onChord = "";
                            }
                            if(chordInfo.length() > 1) {
                                String com = chordInfo.substring(1, 2);
                                // A second character "b" is always read as a flat, so "Cb" gives
                                // root "Cb", which keyList refuses.
                                if(com.equals("#") || com.equals("b")) {
                                    rootNote += com;
                                    chordType = chordInfo.substring(2);
                                } else {
                                    chordType = chordInfo.substring(1);
                                }
                            } else {
                                chordType = "";
                            }
                            //キーのチェック
                            if(!keyList.contains(rootNote)) {
                                // Root, type and slash-note failures all report the same message,
                                // naming the bar.
                                return getString(R.string.format_error_incorrect_chord_info_song, ordinalNumber, title);
                            }
                            //タイプのチェック
                            if(!chordTypeList.contains(chordType)) {
                                return getString(R.string.format_error_incorrect_chord_info_song, ordinalNumber, title);
                            }
                            //オンコードのチェック
                            if (!onChord.equals("") && !keyList.contains(onChord)) {
                                return getString(R.string.format_error_incorrect_chord_info_song, ordinalNumber, title);
                            }
                        }
                    }

                }
            }
        }
        // The text must not end before the last song's Key: and Beat: lines.
        if (stage == 1) {
            return getString(R.string.format_error_not_exists_key_info_song, title);
        }
        if (stage == 2) {
            return getString(R.string.format_error_not_exists_beat_info_song, title);
        }
        // Reached only when every song passed and the last one got past its Beat: line, or when
        // the text had only blank lines.
        return "";
    }

    // 新規データ・フォーマットをチェック
    private String checkData(String data) {

        // Blank text counts as passing.
        if (data.trim().equals("")) return "";

        // １．使えるキー・情報の作成 *
        List<String> keyList = Arrays.asList("C","C#","Db","D","D#","Eb"
                ,"E","F","F#","Gb","G","G#","Ab","A","A#","Bb","B");

        // ２．使えるビート情報の作成 *
        List<String> beatList = Arrays.asList("3","4","5","6");

        // ３．使える記号情報の作成
        List<String> markList = Arrays.asList("","[Ａ]","[Ｂ]","[Ｃ]","[Ｄ]","[Ｅ]"
                ,"[Ｆ]","[Ｇ]","[Ｈ]","[Ｉ]","[Ｊ]"
                ,"[In]","[Br]","[En]");

        // ４．使えるコード・タイプの作成 *
        List<String> chordTypeList = Arrays.asList("","m","6","m6","7","m7","M7","mM7"
                ,"7(b5)","m7(b5)","m(#5)","7(#5)","m7(#5)"
                ,"7sus4","dim","aug","aug7");

        // 新しいコードチャートデータ(シングル)をチェックする
        String tempStr;
        String key = "";
        String beat = "";
        int cnt_nonBR;
        // Lines are taken by position: index 0 must be Key:, index 1 must be Beat:, and rows start
        // at index 2. Blank lines are not skipped here, so a blank line among the rows fails the
        // "|" test, while trailing empty strings are dropped by split and never checked.
        String[] aStr = data.split(Util.BR);

            // キーの確認
            if (aStr.length > 0) {
                tempStr = aStr[0].trim();
                if (!tempStr.startsWith("Key:")) {
                    return getString(R.string.format_error_not_exists_key_info);
                } else {
                    // "Key:" with nothing after gives "", which is refused below.
                    key = tempStr.length() > 4 ? tempStr.substring(4) : "";
                }
            }
            if (key.endsWith("m")) {
                key = key.substring(0, key.length() - 1);
            }
            if(!keyList.contains(key)) {
                return getString(R.string.format_error_incorrect_key_info);
            }
            // ビートの確認
            if (aStr.length > 1) {
                tempStr = aStr[1].trim();
                if (!tempStr.startsWith("Beat:")) {
                    return getString(R.string.format_error_not_exists_beat_info);
                } else {
                    beat = tempStr.length() > 5 ? tempStr.substring(5) : "";
                }
            }
            if(!beatList.contains(beat)) {
                return getString(R.string.format_error_incorrect_beat_info);
            }

            // Bars are counted across all rows, so a chord error names the bar's position in the
            // whole chart.
            int cnt_bar = 0;
            String ordinalNumber;
            for (int i=2; i<aStr.length; i++) {
                String line = aStr[i].trim();
                // データ全体での行番号
                cnt_nonBR = i + 1;
                if(cnt_nonBR==1) {
                    ordinalNumber = getString(R.string.ordinal_number1);
                } else if (cnt_nonBR==2) {
                    ordinalNumber = getString(R.string.ordinal_number2);
                } else if (cnt_nonBR==3) {
                    ordinalNumber = getString(R.string.ordinal_number3);
                } else {
                    ordinalNumber = getString(R.string.ordinal_number_other, cnt_nonBR);
                }
                if (!line.endsWith("|")) {
                    return getString(R.string.format_error_incorrect_row_info, ordinalNumber);
                }
                line = line.substring(0, line.length()-1);
                String[] dataStr = line.split("\\|", -1);

                // Rowマーク情報,ルート音,コードタイプ,オンコードをチェック
                if(!markList.contains(dataStr[0].trim())) {
                    return getString(R.string.format_error_incorrect_mark_info, ordinalNumber);
                }
                for(int k=1; k<dataStr.length; k++) {
                    cnt_bar++;
                    if(cnt_bar==1) {
                        ordinalNumber = getString(R.string.ordinal_number1);
                    } else if (cnt_bar==2) {
                        ordinalNumber = getString(R.string.ordinal_number2);
                    } else if (cnt_bar==3) {
                        ordinalNumber = getString(R.string.ordinal_number3);
                    } else {
                        ordinalNumber = getString(R.string.ordinal_number_other, cnt_bar);
                    }
                    String rootNote;
                    String chordType;
                    String onChord;
                    String[] chordInfArray = dataStr[k].split(",", -1);
                    for (String chordInfo : chordInfArray) {
                        if(chordInfo.equals("")) continue;
                        rootNote = chordInfo.substring(0,1);
                        int sa = chordInfo.indexOf("/");
                        if(sa!=-1) {
                            onChord = chordInfo.substring(sa + 1);
                            chordInfo = chordInfo.substring(0,sa);
                        } else {
                            onChord = "";
                        }
                        if(chordInfo.length() > 1) {
                            String com = chordInfo.substring(1, 2);
                            if(com.equals("#") || com.equals("b")) {
                                rootNote += com;
                                chordType = chordInfo.substring(2);
                            } else {
                                chordType = chordInfo.substring(1);
                            }
                        } else {
                            chordType = "";
                        }
                        //キーのチェック
                        if(!keyList.contains(rootNote)) {
                            return getString(R.string.format_error_incorrect_chord_info, ordinalNumber);
                        }
                        //タイプのチェック
                        if(!chordTypeList.contains(chordType)) {
                            return getString(R.string.format_error_incorrect_chord_info, ordinalNumber);
                        }
                        //オンコードのチェック
                        if (!onChord.equals("") && !keyList.contains(onChord)) {
                            return getString(R.string.format_error_incorrect_chord_info, ordinalNumber);
                        }
                    }
                }

            }

        return "";
    }

    /**
     * The up arrow calls onBackPressed directly instead of going through onKeyDown, so this path
     * closes without the setResult call that hideDataView makes.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // 戻るボタンタップ時
        onBackPressed(); // 画面を閉じる
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only the back key is handled. It is consumed, so the default back handling does not also
        // run; every other key returns false.
        switch(keyCode){
            case  KeyEvent.KEYCODE_BACK:
                this.hideDataView(RESULT_CLOSE);
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}

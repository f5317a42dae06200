/*
 * Edits a song's chord chart one screen at a time: screen 0 sets the key and beat, and screen n
 * (from 1) edits bar n's section mark, chord count and chords. onCreate reads the stored chart
 * text, splitChangeData parses it into key, beat and the parallel markList and barList, and
 * setScreen(0) draws the first screen. setScreen tears down and rebuilds changeView on every call,
 * and it first writes createChangeData's text back to local storage. The spinner and button
 * handlers update these fields and then call setScreen, so an edit is saved as soon as it is made.
 * The back key finishes the activity with RESULT_CLOSE.
 */
package com.talvotra.chordchart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeActivity extends AppCompatActivity{

    /**
     * Result code handed to setResult by hideChangeView just before the activity finishes on the
     * back key.
     */
    public static final int RESULT_CLOSE = 2000;               //閉じるの終了コード

    /**
     * Holds everything below the title strip. setScreen empties and refills it on each call, so
     * the views and listeners built for one screen number are discarded when another is drawn.
     */
    private LinearLayout changeView;

    /**
     * Whole key such as "C" or "Am". Screen 0 splits a trailing "m" off into the separate minor
     * spinner and joins the two spinner values back into this field. splitChangeData resets it to
     * "C" before reading the stored text.
     */
    private String key = "";                                        //キー
    /**
     * Beats per bar as a digit string, chosen from "3" to "6" on screen 0. Bar screens parse it
     * with Integer.parseInt to check the chord count. Unlike key, splitChangeData does not reset
     * it and only overwrites it when the stored beat line is long enough.
     */
    private String beat = "";                                       //拍子
    /**
     * Section mark per bar, "" for an unmarked bar; entry i belongs to bar i+1, the bar shown on
     * screen i+1. Every place here that adds or removes an entry in one of markList and barList
     * does the same in the other, which keeps the two lists the same length and aligned.
     */
    private List<String> markList = new ArrayList<String>();        //マーク
    /**
     * Chords of each bar joined by commas, such as "C,G7/B" for two chords; "" is a bar with a
     * single blank chord slot. createBarInfo builds these strings and the bar screen parses them
     * back.
     */
    private List<String> barList = new ArrayList<String>();         //小節データ

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_show supplies the RelativeLayout showRelativeLayout; this method builds the
        // rest of the screen in code and adds it there.
        setContentView(R.layout.activity_show);

        // Song title from the "ChordChart" store, "" when none is saved. setScreen reads it again
        // so it can add the changed marker.
        String songName = Util.loadDataString(this,"ChordChart","songName", "");         //ローカルに保存されたデータ読み込み

        //アクションバー用意
        ActionBar actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);        //戻るボタンつける
            actionbar.setDisplayShowHomeEnabled(true);
            // This plain title lasts only until setScreen(0) runs at the end of onCreate, which
            // sets it again, with a leading "*" when the chart counts as changed.
            actionbar.setTitle(songName);
        }

        RelativeLayout showLayout = (RelativeLayout) findViewById(R.id.showRelativeLayout);
        //基本のレイアウト設定リニア的なアレ
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);              //要素を縦に並べる
        baseLayout.setBackgroundColor(Color.BLACK);
        baseLayout.setPadding(3,3,3,3);
        // baseLayout fills the whole RelativeLayout and stacks, from top to bottom, the gray
        // strip, the title row and changeView. Its 3-pixel padding keeps a black border around
        // them.
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        showLayout.addView(baseLayout,parentParams);

        //タイトル同じやつ追加するだけ
        LinearLayout titleColorLayout = new LinearLayout(this);
        titleColorLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleColorLayout.setBackgroundColor(Color.GRAY);
        // Gray strip 7 pixels high across the full width, drawn above the title row.
        LinearLayout.LayoutParams titleColorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 7);
        baseLayout.addView(titleColorLayout, titleColorParams);

        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);              //要素を横に並べる
        titleLayout.setBackgroundColor(Color.BLACK);
        // Nothing is added to titleLayout in this file, so the row contributes only its 10-pixel
        // top padding as black space above the editing area.
        titleLayout.setPadding(0,10,0,0);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        baseLayout.addView(titleLayout,titleLayoutParams);

        //コード編集エリア
        changeView = new LinearLayout(this);
        changeView.setOrientation(LinearLayout.VERTICAL);              //要素を縦に並べる
        changeView.setBackgroundColor(Color.BLACK);
        changeView.setPadding(10,10,10,10);
        // Height 1 with weight 1 lets changeView take all the height left over after the fixed
        // strip and the title row inside baseLayout.
        LinearLayout.LayoutParams changeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        changeLayoutParams.weight = 1.0f;
        baseLayout.addView(changeView,changeLayoutParams);

        // Stored chart text, "" when absent. It is parsed into the fields before setScreen(0),
        // because the first screen needs key and beat, and setScreen immediately saves whatever
        // the fields hold.
        String changeData = Util.loadDataString(this,"ChordChart","changeData", ""); //一時ファイル読み込み

        //データを各パートに振り分け
        splitChangeData(changeData);

        //画面作成
        setScreen(0);
    }

    /**
     * 画面作成
     * @param barNo 表示する小節番目
     * */
    private void setScreen(final int barNo ){

        // Display size from Util, passed on to addBarView so the font of the bar preview can be
        // fitted to the screen width.
        Point navigationBaseSize = Util.getDisplaySize(this);

        // Every listener built below captures this call's barNo, so the previous screen's views
        // are removed before the new ones are added.
        changeView.removeAllViews();       //一度全消し

        //一時データ保存
        Util.saveDataString(this,"ChordChart","changeData", createChangeData());        //一時ファイルに保存

        // The chart text has just been saved. When Util.isChangeData reports a change, the title
        // becomes "*" followed by the song name, for example "*Song" instead of "Song".
        String isChanged = "";
        if(Util.isChangeData(this)){
            isChanged = "*";
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(isChanged + Util.loadDataString(this, "ChordChart", "songName", ""));
        }


        //現在の小節
        LinearLayout barInfoArea = new LinearLayout(this);
        barInfoArea.setOrientation(LinearLayout.HORIZONTAL);
        barInfoArea.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams barInfoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        changeView.addView(barInfoArea, barInfoLayoutParams);

        //空Viewを追加
        View leftEmptyView = new View(this);
        // The left and right empty views, weight 1 each, share the leftover width with barInfo,
        // which also has weight 1. This leaves equal space on both sides of the prev, info and
        // next group.
        leftEmptyView.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams leftEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        leftEmptyViewParams.weight = 1.0f;
        barInfoArea.addView(leftEmptyView, leftEmptyViewParams);

        //「前へ」ボタン
        CustomButton prev = new CustomButton(this);
        prev.setText(R.string.button_prev);       //前の小節へ
        prev.setBackgroundColor(Color.BLACK);                                  //背景色
        prev.setButtonColor(Color.rgb(192, 192, 255));                          //ボタンの色
        prev.setStrokeColor(Color.rgb(168, 168, 255));                          //ボタンの縁の色
        prev.setMargin(0, 13);                                                  //ボタンのマージン
        prev.setStrokeWidth(0, 2);                                              //ボタンの縁の太さ
        prev.setShadowWidth(0, 39);                                              //ボタンの影の太さ
        prev.setTextSize(0,42);                                              //テキストのサイズ
        prev.setRound(0,13);                                              //角丸の半径
        prev.setGravity(Gravity.CENTER);

        //小節1以上ないと押せない
        if (barNo > 0) {
            // Screen 0 is the first screen, so Prev is enabled only from bar 1 onward. From bar 1
            // it leads back to the key and beat form.
            prev.setEnabled(true);
        } else {
            prev.setEnabled(false);
        }

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //前の小節を表示
                setScreen(barNo - 1);
            }
        });
        // Prev and Next use fixed pixel sizes, 91 wide and 118 high.
        LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(91, 118);
        barInfoArea.addView(prev, prevParams);


        String barNoString = "";

        // Bars 1, 2 and 3 take their own ordinal strings. Any other number is formatted into
        // ordinal_number_other, so bar 4 passes 4. Screen 0 also goes through the last branch, but
        // its text is replaced just below.
        if(barNo == 1){
            barNoString = getString(R.string.ordinal_number1);
        }else if(barNo == 2){
            barNoString = getString(R.string.ordinal_number2);
        }else if (barNo == 3){
            barNoString = getString(R.string.ordinal_number3);
        }else{
            barNoString = getString(R.string.ordinal_number_other,barNo);
        }

        // The ordinal is inserted into bar_info_text to form the heading, except on screen 0,
        // which shows basic_info_text instead.
        String infoBarText = getString(R.string.bar_info_text,barNoString);
        if(barNo == 0){
            infoBarText = getString(R.string.basic_info_text);
        }

        //小節情報
        TextView barInfo = new TextView(this);
        barInfo.setText(infoBarText);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so 52 and the other TextView text sizes in this
        // file are raw pixels, like the fixed view sizes.
        barInfo.setTextSize(0, 52);
        barInfo.setGravity(Gravity.CENTER);
        barInfo.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        barInfo.setBackgroundColor(Color.BLACK);
        barInfo.setTextColor(Color.WHITE);
        barInfo.setPadding(10, 10, 10, 10);
        // Fixed base size of 262 by 118 plus weight 1, so the heading grows with the spare width
        // it shares with the two side views.
        LinearLayout.LayoutParams translationParams = new LinearLayout.LayoutParams(262, 118);
        translationParams.weight = 1.0f;
        barInfoArea.addView(barInfo,translationParams);

        //「次へ」ボタン
        CustomButton next = new CustomButton(this);
        next.setText(R.string.button_next);       //次の小節へ
        next.setBackgroundColor(Color.BLACK);                                  //背景色
        next.setButtonColor(Color.rgb(192, 192, 255));                          //ボタンの色
        next.setStrokeColor(Color.rgb(168, 168, 255));                          //ボタンの縁の色
        next.setMargin(0, 13);                                                  //ボタンのマージン
        next.setStrokeWidth(0, 2);                                              //ボタンの縁の太さ
        next.setShadowWidth(0, 39);                                              //ボタンの影の太さ
        next.setTextSize(0,42);                                              //テキストのサイズ
        next.setRound(0,13);                                              //角丸の半径
        next.setGravity(Gravity.CENTER);

        //小節数を超えたら押せない
        if (barNo <= barList.size()) {
            // Next stays enabled up to and including the last bar: with 3 bars, screens 0 to 3
            // enable it. On the last bar, pressing it asks whether to add a bar instead of moving
            // past the end.
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
        //最後まで行ったら次を作成
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // barNo equals the bar count on the last bar, and also on screen 0 when the chart
                // has no bars; in both cases a dialog offers to append a new bar. For example,
                // with 3 bars, Next on screen 3 asks, and Yes shows screen 4.
                if(barNo == barList.size()){
                    //最後の場合はいるのか確認

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ChangeActivity.this,R.style.DialogTheme));
                    alertDialogBuilder.setTitle(R.string.next_page_confirm_dialog_title);
                    alertDialogBuilder.setMessage(R.string.next_page_confirm_dialog_message);

                    // ダイアログの はい ボタンをクリックしたときの処理
                    alertDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Both lists grow by one together, giving the new bar no mark and no
                            // chords. setScreen then shows it and saves the longer chart.
                            markList.add("");
                            barList.add("");

                            //画面表示
                            setScreen(barNo +1);

                            // ダイアログを閉じる
                            dialog.dismiss();
                        }
                    });

                    // ダイアログの いいえ ボタンをクリックしたときの処理
                    alertDialogBuilder.setNegativeButton(R.string.button_no, null);

                    // ダイアログを表示
                    alertDialogBuilder.show();
                }else {
                    //次の小節を表示
                    setScreen(barNo + 1);
                }
            }
        });
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(91, 118);
        barInfoArea.addView(next,nextParams);

        //空Viewを追加
        View rightEmptyView = new View(this);
        rightEmptyView.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams rightEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        rightEmptyViewParams.weight = 1.0f;
        barInfoArea.addView(rightEmptyView, rightEmptyViewParams);

        // Screen 0 builds the key and beat form. Any other screen number edits bar barNo, which is
        // stored at index barNo - 1 of both lists.
        if(barNo == 0) {
            //基本情報入力

            //キー選択
            LinearLayout keyLayout = new LinearLayout(this);
            keyLayout.setOrientation(LinearLayout.HORIZONTAL);
            keyLayout.setBackgroundColor(Color.BLACK);
            // Fixed 78-pixel height, the same height used for every labelled form row on these
            // screens.
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 78);
            changeView.addView(keyLayout, keyParams);

            TextView keyText = new TextView(this);
            keyText.setText(R.string.key_title_text);
            keyText.setTextSize(0, 47);
            keyText.setGravity(Gravity.END);
            keyText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            keyText.setBackgroundColor(Color.BLACK);
            keyText.setTextColor(Color.WHITE);
            keyText.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams keyTextParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            keyTextParams.weight = 3.0f;
            keyLayout.addView(keyText, keyTextParams);

            String keyIndex;
            String keyMinor;

            // Only a trailing "m" is taken as minor: "Am" gives "A" and "m", "F#m" gives "F#" and
            // "m", while "C#" gives "C#" and "".
            if (key.endsWith("m")) {
                keyIndex = key.substring(0, key.length() - 1);
                keyMinor = "m";
            } else {
                keyIndex = key;
                keyMinor = "";
            }

            //キーコード選択
            final ArrayAdapter<String> keySpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
            // Seventeen roots, with both the sharp and the flat name for each black key, so a key
            // keeps the spelling it was stored with.
            keySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            keySpinnerAdapter.add("C");
            keySpinnerAdapter.add("C#");
            keySpinnerAdapter.add("Db");
            keySpinnerAdapter.add("D");
            keySpinnerAdapter.add("D#");
            keySpinnerAdapter.add("Eb");
            keySpinnerAdapter.add("E");
            keySpinnerAdapter.add("F");
            keySpinnerAdapter.add("F#");
            keySpinnerAdapter.add("Gb");
            keySpinnerAdapter.add("G");
            keySpinnerAdapter.add("G#");
            keySpinnerAdapter.add("Ab");
            keySpinnerAdapter.add("A");
            keySpinnerAdapter.add("A#");
            keySpinnerAdapter.add("Bb");
            keySpinnerAdapter.add("B");

            // A root not in the list, for example "H", selects "C" at index 0. When the spinner
            // reports that selection, its listener finds the combined value differs from key and
            // stores the corrected key.
            int keySpinnerIndex = keySpinnerAdapter.getPosition(keyIndex);
            if (keySpinnerIndex == -1) {
                keySpinnerIndex = 0;
            }

            final Spinner keySpinner = new Spinner(this);
            // Both spinners are created before either listener is set, because each listener reads
            // the selection of both to rebuild the key.
            final Spinner keyMinorSpinner = new Spinner(this);

            keySpinner.setAdapter(keySpinnerAdapter);
            keySpinner.setSelection(keySpinnerIndex);
            keySpinner.setBackgroundColor(Color.DKGRAY);
            keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Joins the two selections, for example "Bb" and "m" into "Bbm". The equality
                    // test matters because a spinner can report its initial selection too. When
                    // the value matches key, nothing happens, which stops setScreen from
                    // rebuilding the screen over and over.
                    String changedKey = (String) keySpinner.getSelectedItem() + (String) keyMinorSpinner.getSelectedItem();
                    if (!key.equals(changedKey)) {
                        //キーが変化したとき
                        key = changedKey;
                        // Redrawing also saves the chart, since setScreen writes
                        // createChangeData's text first.
                        setScreen(barNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            LinearLayout.LayoutParams keySpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            keySpinnerParams.weight = 1.0f;
            keyLayout.addView(keySpinner, keySpinnerParams);

            View keyMinorEmptyView = new View(this);
            keyMinorEmptyView.setBackgroundColor(Color.BLACK);
            // Fixed 3-pixel black gap between the root spinner and the minor spinner.
            LinearLayout.LayoutParams keyMinorEmptyViewParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
            keyLayout.addView(keyMinorEmptyView, keyMinorEmptyViewParams);

            //メジャーマイナー選択
            final ArrayAdapter<String> keyMinorSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
            keyMinorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            keyMinorSpinnerAdapter.add("");
            keyMinorSpinnerAdapter.add("m");

            // keyMinor can only be "" or "m", and both are in this adapter, so the lookup finds
            // one of its two entries.
            int keyMinorSpinnerIndex = keyMinorSpinnerAdapter.getPosition(keyMinor);
            if (keyMinorSpinnerIndex == -1) {
                keyMinorSpinnerIndex = 0;
            }

            keyMinorSpinner.setAdapter(keyMinorSpinnerAdapter);
            keyMinorSpinner.setSelection(keyMinorSpinnerIndex);
            keyMinorSpinner.setBackgroundColor(Color.DKGRAY);
            keyMinorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Same rule as the root spinner: the key is rebuilt from both selections and
                    // stored only when it changed, so "A" with "m" gives "Am".
                    String changedKey = (String) keySpinner.getSelectedItem() + (String) keyMinorSpinner.getSelectedItem();
                    if (!key.equals(changedKey)) {
                        //キーが変化したとき
                        key = changedKey;
                        setScreen(barNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            LinearLayout.LayoutParams keyMinorSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            keyMinorSpinnerParams.weight = 1.0f;
            keyLayout.addView(keyMinorSpinner, keyMinorSpinnerParams);

            //空Viewを追加
            View keyMinorEmptyView2 = new View(this);
            keyMinorEmptyView2.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams keyMinorEmptyViewParams2 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            // Key row weights are 3 for the label, 1 for each spinner and 2 for this filler; the
            // 3-pixel gap is fixed.
            keyMinorEmptyViewParams2.weight = 2.0f;
            keyLayout.addView(keyMinorEmptyView2, keyMinorEmptyViewParams2);

            //拍子選択
            LinearLayout beatLayout = new LinearLayout(this);
            beatLayout.setOrientation(LinearLayout.HORIZONTAL);
            beatLayout.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams beatParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 78);
            changeView.addView(beatLayout, beatParams);

            TextView beatText = new TextView(this);
            beatText.setText(R.string.beat_title_text);
            beatText.setTextSize(0, 47);
            beatText.setGravity(Gravity.END);
            beatText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            beatText.setBackgroundColor(Color.BLACK);
            beatText.setTextColor(Color.WHITE);
            beatText.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams beatTextParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            beatTextParams.weight = 3.0f;
            beatLayout.addView(beatText, beatTextParams);

            //拍子選択
            final ArrayAdapter<String> beatSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
            beatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            beatSpinnerAdapter.add("3");
            beatSpinnerAdapter.add("4");
            beatSpinnerAdapter.add("5");
            beatSpinnerAdapter.add("6");

            int beatSpinnerIndex = beatSpinnerAdapter.getPosition(beat);
            if (beatSpinnerIndex == -1) {
                // A beat not in the list, including the initial "", selects index 1, which is "4".
                // The listener then stores "4" when the spinner reports that selection.
                beatSpinnerIndex = 1;
            }

            final Spinner beatSpinner = new Spinner(this);

            beatSpinner.setAdapter(beatSpinnerAdapter);
            beatSpinner.setSelection(beatSpinnerIndex);
            beatSpinner.setBackgroundColor(Color.DKGRAY);
            beatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Stores the chosen beat and redraws only when it differs from the current
                    // one, for the same reason as the key spinners.
                    String changedBeat = (String) beatSpinner.getSelectedItem();
                    if (!beat.equals(changedBeat)) {
                        //拍子が変化したとき
                        beat = changedBeat;
                        setScreen(barNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            LinearLayout.LayoutParams beatSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            beatSpinnerParams.weight = 1.0f;
            beatLayout.addView(beatSpinner, beatSpinnerParams);

            //空Viewを追加
            View beatEmptyView = new View(this);
            beatEmptyView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams beatEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            // Beat row weights are 3 for the label, 1 for the spinner and 3 for this filler.
            beatEmptyViewParams.weight = 3.0f;
            beatLayout.addView(beatEmptyView, beatEmptyViewParams);

            //区切り線
            View line1 = new View(this);
            line1.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams line1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Black, with a base height of 1 pixel and weight 1, so it absorbs the leftover height
            // of changeView and keeps the key and beat rows at the top.
            line1Params.weight = 1.0f;
            changeView.addView(line1, line1Params);
        }else {
            //コード情報入力

            String mark = "";
            String bar = "";

            // When barNo - 1 equals a list's size, the entry appended here becomes this bar's
            // slot. For example, with 2 bars stored, screen 3 grows both lists to 3 entries before
            // the listeners index barNo - 1.
            if ((barNo - 1) < markList.size()) {
                mark = markList.get(barNo - 1);
            } else {
                markList.add("");
            }

            if ((barNo - 1) < barList.size()) {
                bar = barList.get(barNo - 1);
            } else {
                barList.add("");
            }

            // The -1 limit keeps trailing empty fields, so "C,G," gives three chords with the last
            // one blank, and "" gives one blank chord. The number of fields becomes the chord
            // count shown below.
            String[] chordBar = bar.split(",", -1);            //カンマ区切り

            //マークのみ
            TextView markData = new TextView(this);
            // Only this display expands the short section names: "[In]" becomes "[Intro]", "[Br]"
            // becomes "[Bridge]" and "[En]" becomes "[Ending]". markList keeps the short form that
            // the mark spinner uses.
            markData.setText(mark.replace("[In]", "[Intro]").replace("[Br]", "[Bridge]").replace("[En]", "[Ending]"));
            markData.setTextSize(0, 42);
            markData.setGravity(Gravity.CENTER_VERTICAL);
            markData.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            markData.setBackgroundColor(Color.BLACK);
            markData.setTextColor(Color.WHITE);
            markData.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            changeView.addView(markData, markParams);

            //小節データ
            LinearLayout barDataLayout = new LinearLayout(this);
            barDataLayout.setOrientation(LinearLayout.HORIZONTAL);
            barDataLayout.setBackgroundColor(Color.WHITE);
            // White 131-pixel strip for the bar preview. The 3-pixel margins of the dark gray bar
            // inside it leave a white frame around the bar.
            LinearLayout.LayoutParams barDataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 131);
            changeView.addView(barDataLayout, barDataParams);

            //区切り線
            View line2 = new View(this);
            line2.setBackgroundColor(Color.BLACK);
            // 26-pixel black spacer between the preview and the scrolling form.
            LinearLayout.LayoutParams line2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 26);
            changeView.addView(line2, line2Params);

            // Preview of the bar as currently stored, with one cell per comma-separated chord.
            addBarView(barDataLayout, chordBar, navigationBaseSize);

            ScrollView scrollView = new ScrollView(this);
            // Height 1 with weight 1 gives the scroll view all the height between the preview and
            // the button row added later, so the form scrolls when its rows do not fit.
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            scrollParams.weight = 1.0f;
            changeView.addView(scrollView, scrollParams);

            //全体のレイアウト
            LinearLayout allLayout = new LinearLayout(this);
            allLayout.setOrientation(LinearLayout.VERTICAL);
            allLayout.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams allLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scrollView.addView(allLayout, allLayoutParams);

            //マーク
            LinearLayout markLayout = new LinearLayout(this);
            markLayout.setOrientation(LinearLayout.HORIZONTAL);
            markLayout.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams markLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 78);
            allLayout.addView(markLayout, markLayoutParams);

            TextView markText = new TextView(this);
            markText.setText(R.string.mark_title_text);
            markText.setTextSize(0, 47);
            markText.setGravity(Gravity.END);
            markText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            markText.setBackgroundColor(Color.BLACK);
            markText.setTextColor(Color.WHITE);
            markText.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams markTextParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The mark row's weights are 4, 1.2 and 2.8, and the split row below uses 4, 1 and 3.
            // Both total 8, so each label takes half the row width and the two spinners start at
            // the same place.
            markTextParams.weight = 4.0f;

            markLayout.addView(markText, markTextParams);

            //マーク選択スピナー
            int markSpinnerIndex = 0;
            final ArrayAdapter<String> markSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
            markSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Choices are "" for no mark, then the letters A to J in full-width form, then the
            // short names that the text above expands.
            markSpinnerAdapter.add("");
            markSpinnerAdapter.add("[Ａ]");
            markSpinnerAdapter.add("[Ｂ]");
            markSpinnerAdapter.add("[Ｃ]");
            markSpinnerAdapter.add("[Ｄ]");
            markSpinnerAdapter.add("[Ｅ]");
            markSpinnerAdapter.add("[Ｆ]");
            markSpinnerAdapter.add("[Ｇ]");
            markSpinnerAdapter.add("[Ｈ]");
            markSpinnerAdapter.add("[Ｉ]");
            markSpinnerAdapter.add("[Ｊ]");
            markSpinnerAdapter.add("[In]");
            markSpinnerAdapter.add("[Br]");
            markSpinnerAdapter.add("[En]");

            // A stored mark not in this list selects "" at index 0. When the spinner reports that
            // selection, the listener finds it differs from the stored mark and replaces the mark
            // with "".
            markSpinnerIndex = markSpinnerAdapter.getPosition(mark);
            if (markSpinnerIndex == -1) {
                markSpinnerIndex = 0;
            }

            final Spinner selectMarkSpinner = new Spinner(this);

            selectMarkSpinner.setAdapter(markSpinnerAdapter);
            selectMarkSpinner.setSelection(markSpinnerIndex);
            selectMarkSpinner.setBackgroundColor(Color.DKGRAY);
            selectMarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // remove followed by add at the same index replaces the bar's mark without
                    // changing the list's length or the positions of the other bars.
                    String changedMark = (String) selectMarkSpinner.getSelectedItem();
                    if (!markList.get(barNo - 1).equals(changedMark)) {
                        //マークが変化したとき
                        markList.remove(barNo - 1);
                        markList.add(barNo - 1, changedMark);
                        setScreen(barNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            LinearLayout.LayoutParams markSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            markSpinnerParams.weight = 1.2f;
            markLayout.addView(selectMarkSpinner, markSpinnerParams);

            //空Viewを追加
            View markEmptyView = new View(this);
            markEmptyView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams markEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            markEmptyViewParams.weight = 2.8f;
            markLayout.addView(markEmptyView, markEmptyViewParams);

            //エラーメッセージ表示
            TextView errorText = new TextView(this);
            // The text is filled in only after the chord count is known below, and it stays ""
            // when the count fits the beat.
            errorText.setTextSize(0, 42);
            errorText.setGravity(Gravity.CENTER);
            errorText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            errorText.setBackgroundColor(Color.BLACK);
            errorText.setTextColor(Color.RED);
            errorText.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams errorTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            allLayout.addView(errorText, errorTextParams);

            //小節内　音数
            LinearLayout splitLayout = new LinearLayout(this);
            splitLayout.setOrientation(LinearLayout.HORIZONTAL);
            splitLayout.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 78);
            allLayout.addView(splitLayout, splitLayoutParams);

            TextView splitText = new TextView(this);
            splitText.setText(R.string.split_number_title_text);
            splitText.setTextSize(0, 47);
            splitText.setGravity(Gravity.END);
            splitText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            splitText.setBackgroundColor(Color.BLACK);
            splitText.setTextColor(Color.WHITE);
            splitText.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams splitTextParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            splitTextParams.weight = 4.0f;
            splitLayout.addView(splitText, splitTextParams);

            //分割数選択スピナー
            int splitSpinnerIndex = 0;
            final ArrayAdapter<String> splitSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
            splitSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            splitSpinnerAdapter.add("1");
            splitSpinnerAdapter.add("2");
            splitSpinnerAdapter.add("3");
            splitSpinnerAdapter.add("4");
            splitSpinnerAdapter.add("5");
            splitSpinnerAdapter.add("6");

            // One slot per chord of the bar, indexed from 0. The loop below fills every slot
            // within this same call, and the listeners later read all of them through
            // createBarInfo.
            final Spinner[] chordKeySpinner = new Spinner[chordBar.length];           //コード
            final Spinner[] chordTypeSpinner = new Spinner[chordBar.length];          //タイプ
            final Spinner[] chordBaseSpinner = new Spinner[chordBar.length];          //コード分数

            int chordDataLength = chordBar.length;

            // The count spinner starts at the bar's current number of chords: "C,G" has 2 fields,
            // giving index 1, which is "2".
            splitSpinnerIndex = chordDataLength - 1;

            final Spinner selectSplitSpinner = new Spinner(this);
            selectSplitSpinner.setAdapter(splitSpinnerAdapter);
            selectSplitSpinner.setSelection(splitSpinnerIndex);
            selectSplitSpinner.setBackgroundColor(Color.DKGRAY);
            selectSplitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Rebuilds the bar string with the new count and the current chord spinners.
                    // Raising "C,G" to 3 gives "C,G," with a blank third chord, and lowering it to
                    // 1 gives "C". The bar is replaced and redrawn only when the string changed.
                    String changedSplit = createBarInfo(selectSplitSpinner, chordKeySpinner, chordTypeSpinner, chordBaseSpinner);
                    if (!barList.get(barNo - 1).equals(changedSplit)) {
                        //分割数が変化したとき
                        barList.remove(barNo - 1);
                        barList.add(barNo - 1, changedSplit);
                        setScreen(barNo);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            LinearLayout.LayoutParams splitSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
            splitSpinnerParams.weight = 1.0f;
            splitLayout.addView(selectSplitSpinner, splitSpinnerParams);

            // Reads back the count that was just selected, so the check below uses the number of
            // chords on screen.
            String splitNumString = (String) selectSplitSpinner.getSelectedItem();
            int splitNum = Integer.parseInt(splitNumString);
            //エラーメッセージ
            int beatNumber = Integer.parseInt(beat);
            String errorMessage = "";
            // Warns when the beats cannot be split evenly among the chords. Beat 4 with 3 chords
            // leaves a remainder of 1 and shows the message, while beat 6 with 3 chords or beat 4
            // with 2 does not. The message is only shown; the bar is stored either way.
            if(beatNumber % splitNum > 0){
                errorMessage = getString(R.string.split_error_dialog_message);
            }
            errorText.setText(errorMessage);

            //空Viewを追加
            View splitEmptyView = new View(this);
            splitEmptyView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams splitEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            splitEmptyViewParams.weight = 3.0f;
            splitLayout.addView(splitEmptyView, splitEmptyViewParams);

            // Numbers the rows from 1 for their labels. It is incremented right after each label,
            // so splitNo - 2 is the current chord's 0-based slot in the spinner arrays.
            int splitNo = 1;
            for (String chord : chordBar) {

                //コード分解
                int slashIndex = chord.indexOf("/");
                String chordInfo = "";
                String chordBaseInfo = "";
                if (slashIndex != -1) {
                    //分数コード
                    chordBaseInfo = chord.substring(slashIndex + 1);
                    chordInfo = chord.substring(0, slashIndex);
                } else {
                    chordInfo = chord;
                }
                String chordIndex = "";
                String chordType = "";
                String chordBase = "";

                if (!chordInfo.equals("")) {
                    //コードが空じゃないとき
                    chordIndex = chordInfo.substring(0, 1);
                    // One letter is the root unless a "#" or "b" follows it. "Bbm7" gives root
                    // "Bb" and type "m7", "Bm7" gives root "B" and type "m7", and "C" alone gives
                    // root "C" with no type.
                    if (chordInfo.length() > 1) {
                        //2文字以上
                        String checkNext = chordInfo.substring(1, 2);
                        if (checkNext.equals("#") || checkNext.equals("b")) {
                            chordIndex = chordIndex + checkNext;
                            chordType = chordInfo.substring(2);
                        } else {
                            chordType = chordInfo.substring(1);
                        }
                    }

                }

                //配列に含まれない文字列なら空白にする
                String[] list = new String[]{"C", "C#", "Db","D", "D#", "Eb","E","F", "F#", "Gb","G", "G#", "Ab","A", "A#", "Bb","B"};
                List<String> asList = Arrays.asList(list);
                // An unknown root clears the whole chord so that all three spinners show blank;
                // "H7", for example, yields root "H". A bass equal to the root is dropped, so
                // "C/C" shows as plain "C". Any other bass is passed on and falls back to blank
                // below if it is not listed.
                if (!asList.contains(chordIndex)) {
                    chordIndex = "";
                    chordType = "";
                    chordBase = "";
                }else{
                    if(!chordBaseInfo.equals(chordIndex)){
                        chordBase = chordBaseInfo;
                    }
                }

                //LinearLayoutの横幅
                LinearLayout numberAlignLayout = new LinearLayout(this);
                numberAlignLayout.setOrientation(LinearLayout.HORIZONTAL);
                numberAlignLayout.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams numberAlignLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 78);
                // One 78-pixel row per chord inside the scrolling form.
                allLayout.addView(numberAlignLayout, numberAlignLayoutParams);

                //○番目
                TextView numberText = new TextView(this);
                numberText.setText(getString(R.string.chord_title_text,splitNo));
                splitNo++;
                numberText.setTextSize(0, 47);
                numberText.setGravity(Gravity.END);
                numberText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                numberText.setBackgroundColor(Color.BLACK);
                numberText.setTextColor(Color.WHITE);
                numberText.setPadding(10, 10, 10, 10);
                LinearLayout.LayoutParams numberTextParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
                numberTextParams.weight = 3.0f;
                numberAlignLayout.addView(numberText, numberTextParams);

                //音名選択
                final ArrayAdapter<String> chordKeySpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
                chordKeySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                chordKeySpinnerAdapter.add("");
                chordKeySpinnerAdapter.add("C");
                chordKeySpinnerAdapter.add("C#");
                chordKeySpinnerAdapter.add("Db");
                chordKeySpinnerAdapter.add("D");
                chordKeySpinnerAdapter.add("D#");
                chordKeySpinnerAdapter.add("Eb");
                chordKeySpinnerAdapter.add("E");
                chordKeySpinnerAdapter.add("F");
                chordKeySpinnerAdapter.add("F#");
                chordKeySpinnerAdapter.add("Gb");
                chordKeySpinnerAdapter.add("G");
                chordKeySpinnerAdapter.add("G#");
                chordKeySpinnerAdapter.add("Ab");
                chordKeySpinnerAdapter.add("A");
                chordKeySpinnerAdapter.add("A#");
                chordKeySpinnerAdapter.add("Bb");
                chordKeySpinnerAdapter.add("B");

                int chordKeySpinnerIndex = chordKeySpinnerAdapter.getPosition(chordIndex);
                if (chordKeySpinnerIndex == -1) {
                    chordKeySpinnerIndex = 0;
                }

                chordKeySpinner[splitNo - 2] = new Spinner(this);

                chordKeySpinner[splitNo - 2].setAdapter(chordKeySpinnerAdapter);
                chordKeySpinner[splitNo - 2].setSelection(chordKeySpinnerIndex);
                chordKeySpinner[splitNo - 2].setBackgroundColor(Color.DKGRAY);
                chordKeySpinner[splitNo - 2].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Any change to a chord's root rebuilds the whole bar from every row's
                        // spinners and the count spinner, then replaces and redraws the bar only
                        // if the string changed.
                        String changedChord = createBarInfo(selectSplitSpinner, chordKeySpinner, chordTypeSpinner, chordBaseSpinner);
                        if (!barList.get(barNo - 1).equals(changedChord)) {
                            //コードが変化したとき
                            barList.remove(barNo - 1);
                            barList.add(barNo - 1, changedChord);
                            setScreen(barNo);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                LinearLayout.LayoutParams chordKeySpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
                chordKeySpinnerParams.weight = 1.0f;
                numberAlignLayout.addView(chordKeySpinner[splitNo - 2], chordKeySpinnerParams);

                //空Viewを追加
                View chordEmptyView = new View(this);
                chordEmptyView.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams chordEmptyViewParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
                numberAlignLayout.addView(chordEmptyView, chordEmptyViewParams);

                //タイプ
                final ArrayAdapter<String> chordTypeSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
                chordTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A type not offered here, such as "9" from a stored "C9", selects "" at index 0.
                // Once a spinner in this bar reports its selection, createBarInfo writes the bar
                // back without that type, as "C".
                chordTypeSpinnerAdapter.add("");
                chordTypeSpinnerAdapter.add("m");
                chordTypeSpinnerAdapter.add("6");
                chordTypeSpinnerAdapter.add("m6");
                chordTypeSpinnerAdapter.add("7");
                chordTypeSpinnerAdapter.add("m7");
                chordTypeSpinnerAdapter.add("M7");
                chordTypeSpinnerAdapter.add("mM7");
                chordTypeSpinnerAdapter.add("7(b5)");
                chordTypeSpinnerAdapter.add("m7(b5)");
                chordTypeSpinnerAdapter.add("m(#5)");
                chordTypeSpinnerAdapter.add("7(#5)");
                chordTypeSpinnerAdapter.add("m7(#5)");
                chordTypeSpinnerAdapter.add("7sus4");
                chordTypeSpinnerAdapter.add("dim");   //ディミニッシュ(ο）
                chordTypeSpinnerAdapter.add("aug");   //オーグメント(＋）
                chordTypeSpinnerAdapter.add("aug7");   //オーグメント7

                int typeSpinnerIndex = chordTypeSpinnerAdapter.getPosition(chordType);
                if (typeSpinnerIndex == -1) {
                    typeSpinnerIndex = 0;
                }

                chordTypeSpinner[splitNo - 2] = new Spinner(this);

                chordTypeSpinner[splitNo - 2].setAdapter(chordTypeSpinnerAdapter);
                chordTypeSpinner[splitNo - 2].setSelection(typeSpinnerIndex);
                chordTypeSpinner[splitNo - 2].setBackgroundColor(Color.DKGRAY);
                chordTypeSpinner[splitNo - 2].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String changedChord = createBarInfo(selectSplitSpinner, chordKeySpinner, chordTypeSpinner, chordBaseSpinner);
                        if (!barList.get(barNo - 1).equals(changedChord)) {
                            //コードが変化したとき
                            barList.remove(barNo - 1);
                            barList.add(barNo - 1, changedChord);
                            setScreen(barNo);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                LinearLayout.LayoutParams chordTypeSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The type spinner gets weight 1.7, against 1 for the root and bass spinners; its
                // longest entry is "m7(b5)".
                chordTypeSpinnerParams.weight = 1.7f;
                numberAlignLayout.addView(chordTypeSpinner[splitNo - 2], chordTypeSpinnerParams);

                //スラッシュ
                TextView chordSlashText = new TextView(this);
                chordSlashText.setText("/");
                chordSlashText.setTextSize(0, 47);
                chordSlashText.setGravity(Gravity.END);
                chordSlashText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                chordSlashText.setBackgroundColor(Color.BLACK);
                chordSlashText.setTextColor(Color.WHITE);
                chordSlashText.setPadding(10, 10, 10, 10);
                // Fixed 50-pixel "/" label between the type and the bass. It is drawn even when no
                // bass is chosen, while createBarInfo adds the slash to the data only when there
                // is a bass.
                LinearLayout.LayoutParams chordSlashTextParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.WRAP_CONTENT);
                numberAlignLayout.addView(chordSlashText, chordSlashTextParams);

                //分数コードのベース音選択
                final ArrayAdapter<String> chordBaseSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
                chordBaseSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                chordBaseSpinnerAdapter.add("");
                chordBaseSpinnerAdapter.add("C");
                chordBaseSpinnerAdapter.add("C#");
                chordBaseSpinnerAdapter.add("Db");
                chordBaseSpinnerAdapter.add("D");
                chordBaseSpinnerAdapter.add("D#");
                chordBaseSpinnerAdapter.add("Eb");
                chordBaseSpinnerAdapter.add("E");
                chordBaseSpinnerAdapter.add("F");
                chordBaseSpinnerAdapter.add("F#");
                chordBaseSpinnerAdapter.add("Gb");
                chordBaseSpinnerAdapter.add("G");
                chordBaseSpinnerAdapter.add("G#");
                chordBaseSpinnerAdapter.add("Ab");
                chordBaseSpinnerAdapter.add("A");
                chordBaseSpinnerAdapter.add("A#");
                chordBaseSpinnerAdapter.add("Bb");
                chordBaseSpinnerAdapter.add("B");

                // A bass not in the list falls back to "" at index 0, and the bar is later stored
                // without it.
                int chordBaseSpinnerIndex = chordBaseSpinnerAdapter.getPosition(chordBase);
                if (chordBaseSpinnerIndex == -1) {
                    chordBaseSpinnerIndex = 0;
                }

                chordBaseSpinner[splitNo - 2] = new Spinner(this);

                chordBaseSpinner[splitNo - 2].setAdapter(chordBaseSpinnerAdapter);
                chordBaseSpinner[splitNo - 2].setSelection(chordBaseSpinnerIndex);
                chordBaseSpinner[splitNo - 2].setBackgroundColor(Color.DKGRAY);
                chordBaseSpinner[splitNo - 2].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing "" as the bass removes the "/x" part from the rebuilt bar, so
                        // "G7/B" becomes "G7".
                        String changedChord = createBarInfo(selectSplitSpinner, chordKeySpinner, chordTypeSpinner, chordBaseSpinner);
                        if (!barList.get(barNo - 1).equals(changedChord)) {
                            //分数コードが変化したとき
                            barList.remove(barNo - 1);
                            barList.add(barNo - 1, changedChord);
                            setScreen(barNo);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                LinearLayout.LayoutParams chordBaseSpinnerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
                chordBaseSpinnerParams.weight = 1.0f;
                numberAlignLayout.addView(chordBaseSpinner[splitNo - 2], chordBaseSpinnerParams);

                //空Viewを追加
                View chordEmptyBottomView = new View(this);
                chordEmptyBottomView.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams chordEmptyBottomViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                // Chord row weights are 3 for the label, 1 for the root, 1.7 for the type, 1 for
                // the bass and 1.2 for this filler; the 3-pixel gap and the 50-pixel slash are
                // fixed.
                chordEmptyBottomViewParams.weight = 1.2f;
                numberAlignLayout.addView(chordEmptyBottomView, chordEmptyBottomViewParams);

            }

            //空Viewを追加
            View chordFullEmptyView = new View(this);
            chordFullEmptyView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams chordFullEmptyViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            chordFullEmptyViewParams.weight = 1.0f;
            // Weight-1 filler that takes any spare height in the scrolled column below the chord
            // rows.
            allLayout.addView(chordFullEmptyView, chordFullEmptyViewParams);

            //ボタンレイアウト
            LinearLayout buttonLayOut = new LinearLayout(this);
            buttonLayOut.setOrientation(LinearLayout.HORIZONTAL);              //要素を横に並べる
            buttonLayOut.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams buttonLayOutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The button row is added to changeView after the scroll view, not inside it, so it
            // stays at the bottom while the form scrolls.
            changeView.addView(buttonLayOut, buttonLayOutParams);

            //空Viewを追加
            View buttonEmptyView = new View(this);
            buttonEmptyView.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams buttonEmptyViewParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonEmptyViewParams.weight = 1.0f;
            buttonLayOut.addView(buttonEmptyView, buttonEmptyViewParams);

            //追加ボタン
            CustomButton addButton = new CustomButton(this);
            addButton.setText(R.string.button_add);
            addButton.setBackgroundColor(Color.BLACK);                                  //背景色
            addButton.setButtonColor(Color.rgb(192, 192, 255));                          //ボタンの色
            addButton.setStrokeColor(Color.rgb(168, 168, 255));                          //ボタンの縁の色
            addButton.setMargin(0, 13);                                                  //ボタンのマージン
            addButton.setStrokeWidth(0, 2);                                              //ボタンの縁の太さ
            addButton.setShadowWidth(0, 39);                                              //ボタンの影の太さ
            addButton.setTextSize(0, 42);                                              //テキストのサイズ
            addButton.setRound(0, 13);                                              //角丸の半径
            addButton.setGravity(Gravity.CENTER);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Inserts an empty, unmarked bar at the current position. The bar that was
                    // shown moves to the next position with its mark, and this screen now shows
                    // the empty one.
                    markList.add(barNo - 1, "");
                    barList.add(barNo - 1, "");
                    setScreen(barNo);                   //画面再描画
                }
            });
            // Add, Clear and Delete all use a fixed size of 262 by 118 pixels, with weight-1 empty
            // views on both sides of the row.
            LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams((int) (262.0), (int) (118.0 ));
            buttonLayOut.addView(addButton, addButtonParams);

            //クリアボタン
            CustomButton clearButton = new CustomButton(this);
            clearButton.setText(R.string.button_clear);
            clearButton.setBackgroundColor(Color.BLACK);                                  //背景色
            clearButton.setButtonColor(Color.rgb(192, 192, 255));                          //ボタンの色
            clearButton.setStrokeColor(Color.rgb(168, 168, 255));                          //ボタンの縁の色
            clearButton.setMargin(0, 13);                                                  //ボタンのマージン
            clearButton.setStrokeWidth(0, 2);                                              //ボタンの縁の太さ
            clearButton.setShadowWidth(0, 39);                                              //ボタンの影の太さ
            clearButton.setTextSize(0, 42);                                              //テキストのサイズ
            clearButton.setRound(0, 13);                                              //角丸の半径
            clearButton.setGravity(Gravity.CENTER);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //クリアボタン
                    barList.remove(barNo - 1);
                    // Clear keeps the bar's mark and empties its chords. The redraw then shows one
                    // blank chord slot.
                    barList.add(barNo - 1, "");
                    setScreen(barNo);                   //画面再描画
                }
            });
            LinearLayout.LayoutParams clearButtonParams = new LinearLayout.LayoutParams((int) (262.0), (int) (118.0 ));
            buttonLayOut.addView(clearButton, clearButtonParams);

            //削除ボタン
            CustomButton deleteButton = new CustomButton(this);
            deleteButton.setText(R.string.button_delete);
            deleteButton.setBackgroundColor(Color.BLACK);                                  //背景色
            deleteButton.setButtonColor(Color.rgb(192, 192, 255));                          //ボタンの色
            deleteButton.setStrokeColor(Color.rgb(168, 168, 255));                          //ボタンの縁の色
            deleteButton.setMargin(0, 13);                                                  //ボタンのマージン
            deleteButton.setStrokeWidth(0, 2);                                              //ボタンの縁の太さ
            deleteButton.setShadowWidth(0, 39);                                              //ボタンの影の太さ
            deleteButton.setTextSize(0, 42);                                              //テキストのサイズ
            deleteButton.setRound(0, 13);                                              //角丸の半径
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //削除ボタンの動作
                    markList.remove(barNo - 1);
                    // The bar is removed from both lists, so every later bar moves down one place.
                    barList.remove(barNo - 1);
                    // If a bar now sits at this index, it is the one that followed, and the same
                    // screen number shows it. Otherwise the deleted bar was the last one and the
                    // previous screen is shown. With 3 bars, deleting bar 2 shows the old bar 3 as
                    // bar 2, deleting bar 3 shows bar 2, and deleting the only bar returns to
                    // screen 0.
                    if (barNo - 1 < markList.size()) {
                        //同じ番号表示
                        setScreen(barNo);
                    } else {
                        //1個前の小節表示
                        setScreen(barNo - 1);
                    }
                }
            });
            LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams((int) (262.0), (int) (118.0 ));
            buttonLayOut.addView(deleteButton, deleteButtonParams);

            //空Viewを追加
            View buttonEmptyViewLast = new View(this);
            buttonEmptyViewLast.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams buttonEmptyViewLastParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            buttonEmptyViewLastParams.weight = 1.0f;
            buttonLayOut.addView(buttonEmptyViewLast, buttonEmptyViewLastParams);

        }
    }


    /**
     * 小節のコード情報を作成する
     * @param splitCountSpinner 分割数
     * @param chordKeySpinner 音名
     * @param chordTypeSpinner タイプ
     * @param chordBaseSpinner 分数コード
     * @return カンマ区切りの小節データ
     * */
    private String createBarInfo(Spinner splitCountSpinner, Spinner[] chordKeySpinner, Spinner[] chordTypeSpinner, Spinner[] chordBaseSpinner) {

        // Builds one bar string from the selected chord count and the per-chord spinners.
        // setScreen's listeners compare it with barList to decide whether to replace and redraw
        // the bar.
        StringBuilder chordInfo = new StringBuilder();
        // The count comes from the spinner's selected string, which is one of "1" to "6".
        int splitNo = Integer.parseInt((String) splitCountSpinner.getSelectedItem());
        for (int i = 0; i < splitNo; i++) {
            if (i > 0) {
                chordInfo.append(",");
            }
            //コード情報
            String chordKeyString = "";
            String chordTypeString = "";
            String chordBaseString = "";
            // Slots past the end of the arrays exist when the count was just raised, and they
            // contribute "" for root, type and bass. With two rows "C" and "G" and a count of 4,
            // the result is "C,G,,".
            if (i < chordKeySpinner.length) {
                chordKeyString = (String) chordKeySpinner[i].getSelectedItem();
            }
            if (i < chordTypeSpinner.length) {
                chordTypeString = (String) chordTypeSpinner[i].getSelectedItem();
            }
            if (i < chordBaseSpinner.length) {
                chordBaseString = (String) chordBaseSpinner[i].getSelectedItem();
            }
            chordInfo.append(chordKeyString);           //音名
            chordInfo.append(chordTypeString);           //タイプ
            // The slash is written only when there is a bass. Root "G", type "7" and bass "B" give
            // "G7/B"; the same row without a bass gives "G7".
            if (!chordBaseString.equals("")) {
                chordInfo.append("/");
                chordInfo.append(chordBaseString);       //分数コード
            }
        }
        return chordInfo.toString();
    }

    /**
     * 小節を作成して表示
     * @param barDataLayout 変化分小節データを挿入するLinearLayout
     * @param chordBar 現在の小節のコード
     * @param displaySize 画面サイズ
     */
    private void addBarView(LinearLayout barDataLayout, String[] chordBar, Point displaySize) {

        //小節のテーマみたいなもの
        LinearLayout barUnit = new LinearLayout(this);
        // A single dark gray cell spanning the preview; its 3-pixel margins leave the white parent
        // visible as a frame.
        barUnit.setOrientation(LinearLayout.HORIZONTAL);              //要素を横に並べる
        barUnit.setBackgroundColor(Color.DKGRAY);
        LinearLayout.LayoutParams barUnitParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        barUnitParams.setMargins(3, 3, 3, 3);         //左右に余白
        barUnitParams.weight = 1.0f;            //均等に
        barDataLayout.addView(barUnit, barUnitParams);  //テーマを追加

        //小節のテーマ表示
        float fontSize = 0;
        // i counts the chord cells so that only the first one gets no left margin.
        int i = 0;

        for (String chord : chordBar) {

            TextView chordText = new TextView(this);
            chordText.setText(chord);
            // The first cell starts at size 42, and the cells after it use the size
            // Util.getFontSize returned for the first one.
            chordText.setTextSize(0, fontSize == 0 ? 42 : fontSize);
            chordText.setGravity(Gravity.CENTER_VERTICAL);
            chordText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            chordText.setBackgroundColor(Color.BLACK);
            chordText.setTextColor(Color.WHITE);
            chordText.setGravity(Gravity.CENTER);

            // Computed once, from the first TextView, using a starting size of 42, the display
            // width minus 10 and all the chord strings of the bar. The result is reused for every
            // later cell.
            if (fontSize == 0) {
                fontSize = Util.getFontSize(chordText, 42, displaySize.x - 10, chordBar);
            }

            //そのフォントサイズと文字でいい感じのサイズにする
            TextPaint chordTextPaint = chordText.getPaint();
            // Only the width measurement uses "--" for a blank chord. setText has already run, so
            // the cell shows nothing but is still as wide as two dashes.
            if (chord.equals("")) {
                chord = "--";
            }
            float chordWidth = chordTextPaint.measureText(chord);

            // The measured width is the base width, and weight 1 shares the leftover space
            // equally, so longer chord names get wider cells.
            LinearLayout.LayoutParams chordTextParams = new LinearLayout.LayoutParams((int) chordWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            chordTextParams.weight = 1.0f;
            // Cells after the first get a 3-pixel left margin, and the dark gray cell behind them
            // shows through as a divider between chords.
            if (i == 0) {
                chordTextParams.setMargins(0, 0, 0, 0);
            } else {
                chordTextParams.setMargins(3, 0, 0, 0);
            }
            barUnit.addView(chordText, chordTextParams);
            i++;

        }
    }

    /**
     * コード変換データに変換
     */
    private String createChangeData() {
        // Serialises the chart as a "Key:" line, a "Beat:" line, then bar lines, with each bar
        // followed by "|". Key "Am", beat "4" and bars C, G, "", F, Dm with mark "[Ａ]" on the
        // first give "Key:Am", "Beat:4", "[Ａ]|C|G||F|" and "    |Dm|", each followed by Util.BR.
        StringBuilder changeDataString = new StringBuilder();
        //基本情報
        changeDataString.append("Key:");
        changeDataString.append(key);
        changeDataString.append(Util.BR);
        changeDataString.append("Beat:");
        changeDataString.append(beat);
        //小節情報
        int barNo = 0;
        // barNum counts the bars on the current line; starting it at 4 makes the first unmarked
        // bar open a new line.
        int barNum = 4;     //1行4小節
        for (String bar : barList) {

            String mark = "";
            // Guards against markList being shorter than barList; a missing mark counts as none.
            if (barNo < markList.size()) {
                mark = markList.get(barNo);
            }

            if (mark.equals("")) {
                // An unmarked bar continues the current line until that line holds four bars. Then
                // it starts a new line that begins with four spaces and "|" in place of a mark.
                if (barNum >= 4) {
                    changeDataString.append(Util.BR);
                    changeDataString.append("    ");
                    changeDataString.append("|");
                    barNum = 0;
                }
                changeDataString.append(bar);
                changeDataString.append("|");
                barNum++;
            } else {
                // A marked bar always starts a new line, with the mark before the first "|", and
                // it counts as the first of up to four bars on that line.
                changeDataString.append(Util.BR);
                changeDataString.append(mark);
                changeDataString.append("|");
                changeDataString.append(bar);
                changeDataString.append("|");
                barNum = 1;
            }
            barNo++;
        }
        //最後
        changeDataString.append(Util.BR);

        // The text ends with Util.BR after the last bar line, or after the beat line when there
        // are no bars.
        return changeDataString.toString();
    }

    /**
     * Reverse of createChangeData: fills key, beat, markList and barList from stored chart text.
     * The lists are replaced by fresh ones, so nothing from an earlier parse remains, while beat
     * keeps its old value unless a beat line longer than five characters is read.
     */
    private void splitChangeData(String changeData) {
        //初期化
        key = "C";
        markList = new ArrayList<String>();
        barList = new ArrayList<String>();
        //ブレイク数
        String[] breaks = changeData.split(Util.BR, 0);
        //キー
        if (breaks.length <= 0) {
            // Util.BR is used as a regular expression, and limit 0 drops trailing empty strings.
            // The array is therefore empty only when changeData consists of line breaks alone. An
            // input of "" yields one empty element, which leaves key as "C" and stops at the next
            // check.
            return;
        }
        String loadKey = breaks[0];
        // Takes everything after the first four characters, the length of "Key:", without checking
        // the prefix. "Key:Am" gives "Am", while a line of four characters or fewer keeps "C".
        if (loadKey.length() > 4) {
            key = loadKey.substring(4);
        }
        if (breaks.length <= 1) {
            // With only a key line there is no beat and there are no bars to read.
            return;
        }

        //拍子
        String loadBeat = breaks[1];
        // Takes everything after the first five characters, the length of "Beat:", so "Beat:4"
        // gives "4".
        if (loadBeat.length() > 5) {
            beat = loadBeat.substring(5);
        }
        //小節数分だけ
        for (int i = 2; i < breaks.length; i++) {
            String barInfo = breaks[i];
            // The closing "|" is cut first so that the split with -1 yields no empty field after
            // the last bar, while empty bars inside the line, as in "C||F", are kept.
            if (barInfo.endsWith("|")) {
                //最後を削除
                barInfo = barInfo.substring(0, barInfo.length() - 1);
            }
            String[] bars = barInfo.split("\\|", -1);
            // Field 0 is the mark, or the four spaces of an unmarked line, which trim to "". Each
            // later field is one bar, so "[Ａ]|C|G||F|" gives bars C, G, "" and F with marks "[Ａ]",
            // "", "", "".
            String setMark = bars[0];
            for (int j = 1; j < bars.length; j++) {
                String barData = bars[j];
                barList.add(barData);
                // Only the first bar of a line takes the line's mark and the others get "", which
                // matches how createChangeData writes a mark once per line. A line without any "|"
                // adds no bars.
                if (j == 1) {
                    markList.add(setMark.trim());
                } else {
                    markList.add("");
                }
            }
        }
    }

    /**
     * コードチェンジ画面を閉じる
     */
    private void hideChangeView(){
        // No save is needed here, because each setScreen call has already written the chart.
        setResult(RESULT_CLOSE);
        finish(); //画面を終了
    }

    /**
     * 戻るボタンを押した時
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow goes through onBackPressed rather than hideChangeView, so it does not
        // itself set RESULT_CLOSE. Returning true reports the navigation as handled.
        onBackPressed(); // 実行
        return true;
    }

    /**
     * フォーカスが変化したとき
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 戻るボタン
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent e) {
        // The back key is consumed here and closes the screen through hideChangeView with
        // RESULT_CLOSE.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //閉じる
                hideChangeView();
                return true;
        }
        // Other keys return false, which reports them as not handled, and the superclass is not
        // called.
        return false;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * アプリ終了などで最初に戻る時呼び出される
     */
    public void onResume() {
        super.onResume();
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );      //音量キーの設定
    }
}

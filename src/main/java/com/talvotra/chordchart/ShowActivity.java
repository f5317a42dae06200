/*
 * Shows a stored chord chart as rows of bars, lets the user transpose it, set tempo and
 * accompaniment style, and plays either one tapped chord or the whole chart as a generated MIDI
 * file. The chart text is read from the "ChordChart" preferences under "changeData" and split on
 * Util.BR. The first line holds the key after a four-character prefix, the second holds the beat
 * after five characters, and each later line is a row of "|"-separated bars whose chords are
 * comma-separated. Before display, playback or export, the chart passes through
 * Util.changeKeyRoman with the chart's own key and then Util.changeKey with the chosen key. The
 * mediaPlayer field is shared state: while it is non-null, new playback is refused and most menu
 * items are disabled. setChordChart fills chordTextViewList with one view per beat, and playSong's
 * highlight thread later indexes that list by beat number.
 */
package com.talvotra.chordchart;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * コードチャートの表示画面
 */

public class ShowActivity extends AppCompatActivity {
	/**
	 * Request code for ChangeActivity; onActivityResult reloads the chart on every return with
	 * this code, whatever the result.
	 */
	private static final int REQUEST_CODE_CHANGE = 1;
	/**
	 * Request code for DataActivity; the chart is reloaded only when that screen returns
	 * DataActivity.RESULT_REFLECT.
	 */
	private static final int REQUEST_CODE_SHOW_DATA = 2;

	/**
	 * Passed to setResult by hideShowView, so the caller can tell that this screen closed itself,
	 * for example after a delete.
	 */
	public static final int RESULT_CLOSE = 1000;

	/**
	 * Decoded once in onCreate without density scaling and drawn by the small custom view next to
	 * the tempo label.
	 */
	private Bitmap onpuMin;
	private Paint paint = new Paint();

	private TextView keyTextView;
	private TextView beatTextView;
	private TextView tempoTextView;
	private LinearLayout chordChartView;

	/**
	 * Non-null while a tapped chord or a whole song is sounding. playChord and playSong return
	 * early while it is set, and onCreateOptionsMenu enables or disables items from it. It is
	 * cleared on the main thread by stop(), the chord-tap release runnable, or the completion
	 * listener.
	 */
	private MediaPlayer mediaPlayer;
	private File saveDir;
	/**
	 * Replaced by a new writer each time a MIDI file is built. addNoteOn always writes through the
	 * current instance, so it may only be called after playChord or playSong has assigned it.
	 */
	private MidiFileWriter midiFileWriter;

	/**
	 * Holds one entry per beat of every evenly divided bar, in chart order; a chord spanning two
	 * beats appears twice. The playback highlight thread reads entry "beat number modulo size"
	 * from it.
	 */
	private List<TextView> chordTextViewList;
	/**
	 * The chart's own key split into root and scale: "Am" gives "A" and "m". It is always the
	 * source key passed to Util.changeKeyRoman.
	 */
	private String defaultKey = "";   // CHANGE後のkey
	private String defaultScale = ""; // CHANGE後のscale

	/**
	 * Inclusive MIDI note range for the generated bass line. getNearNote only considers notes
	 * inside it, and playSong moves each target note by one octave to stay inside it.
	 */
	private int baseMinNote = 28;
	private int baseMaxNote = 52;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);

		// Internal files directory where charts are saved by name; the save and delete items check
		// that it exists.
		saveDir = getFilesDir();

		// Forces onCreateOptionsMenu to run against the current state so the items start in their
		// idle state.
		invalidateOptionsMenu();

		// Empty until a chart has been loaded or saved under a name. It also suffixes the per-song
		// keys "changeKey_", "tempo_" and "play_style_".
		String songName = Util.loadDataString(this, "ChordChart", "songName", "");
		// ActionBarの設定を取得
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(songName);
		}

		// Turning off inScaled keeps the bitmap at its pixel size, so scaleRatio below applies to
		// real pixels instead of a density-scaled size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;	// Set to prevent automatic resizing

		onpuMin = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_min, options);
		final Rect onpuSrc = new Rect(0, 0, onpuMin.getWidth(), onpuMin.getHeight());

		// Destination rectangle for the note icon, as a fixed fraction of its pixel size. For a
		// 100×100 bitmap it spans 17 to 45.875 across and 22 to 50.875 down.
		float scaleRatio = 0.28875f;
		float l = 17.f;
		float t = 22.f;
		float r = l + (float)onpuMin.getWidth() * scaleRatio;
		float b = t + (float)onpuMin.getHeight() * scaleRatio ;

		final RectF tempoOnpuDst = new RectF(l, t, r, b);

		RelativeLayout showRelativeLayout = (RelativeLayout)this.findViewById(R.id.showRelativeLayout);

		LinearLayout showLinearLayoutV = new LinearLayout(this);
		showLinearLayoutV.setOrientation(LinearLayout.VERTICAL);
		showLinearLayoutV.setBackgroundColor(Color.BLACK);
		showLinearLayoutV.setPadding(3, 3, 3, 3);
		showRelativeLayout.addView(showLinearLayoutV, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The working copy of the chart; every screen that edits or shows the chart reads and
		// writes this same preference.
		String changeData = Util.loadDataString(this, "ChordChart", "changeData", "");

		// keyを取得
		String key = "C";
		// The key comes from the first line after its four-character prefix: "Key:Am" gives "Am".
		// A missing or too-short line leaves "C".
		String[] dataArray = changeData.split(Util.BR);
		if (dataArray.length > 0) {
			String keyStr = dataArray[0];
			if (keyStr.length() > 4) {
				key = keyStr.substring(4);
			}
		}

		// defaultKey/defaultScaleを設定
		if (key.endsWith("m")) {
			// Only a trailing "m" is treated as the scale. Any other suffix stays in defaultKey.
			defaultKey = key.substring(0, key.length() - 1);
			defaultScale = "m";
		}
		else {
			defaultKey = key;
			defaultScale = "";
		}

		// CHANGE時のkeyを取得する
		String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

		// beatを取得
		String beat = "4";
		// The beat is the text after the second line's first five characters, defaulting to "4".
		// setChordChart, playSong and the play-style menu parse it the same way.
		if (dataArray.length > 1) {
			String beatStr = dataArray[1];
			if (beatStr.length() > 5) {
				beat = beatStr.substring(5);
			}
		}

		// CHANGEを適用
		String chordChartStr = Util.changeKeyRoman(changeData, defaultKey, defaultScale);
		// The transposed key is stored per song and defaults to defaultKey, so an untransposed
		// song converts back to its own key. The display, playback, edit, data and share paths all
		// repeat this changeKeyRoman-then-changeKey order.
		chordChartStr = Util.changeKey(chordChartStr, changeKey, defaultScale);

		// 上部の線
		LinearLayout lineLayout = new LinearLayout(this);
		// A 7-pixel grey strip above the header row.
		lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		lineLayout.setBackgroundColor(Color.GRAY);
		showLinearLayoutV.addView(lineLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 7));

		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setBackgroundColor(Color.BLACK);
		topLayout.setPadding(0, 10, 0, 0);
		showLinearLayoutV.addView(topLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// keyTextView
		keyTextView = new TextView(this);
		// When transposed, the label shows both the original and the target key, each followed by
		// the same scale.
		if (defaultKey.equals(changeKey)) {
			keyTextView.setText(getString(R.string.key_text, defaultKey, defaultScale));
		}
		else {
			keyTextView.setText(getString(R.string.key_text_change, defaultKey, defaultScale, changeKey, defaultScale));
		}
		// Header sizes are given in raw pixels (COMPLEX_UNIT_PX), so they do not follow the screen
		// density.
		keyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
		keyTextView.setGravity(Gravity.CENTER_VERTICAL);
		keyTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		keyTextView.setBackgroundColor(Color.BLACK);
		keyTextView.setTextColor(Color.WHITE);
		keyTextView.setPadding(10, 10, 10, 10);
		topLayout.addView(keyTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View keySpaceView = new View(this);
		keySpaceView.setBackgroundColor(Color.BLACK);
		// A weight-1 spacer of width 1 takes the free width, pushing the beat, icon and tempo to
		// the right edge.
		topLayout.addView(keySpaceView, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1));

		// beatTextView
		beatTextView = new TextView(this);
		beatTextView.setText(getString(R.string.beat_text, beat));
		beatTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
		beatTextView.setGravity(Gravity.CENTER_VERTICAL);
		beatTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		beatTextView.setBackgroundColor(Color.BLACK);
		beatTextView.setTextColor(Color.WHITE);
		beatTextView.setPadding(10, 10, 10, 10);
		topLayout.addView(beatTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A fixed 52-pixel gap between the beat label and the note icon.
		int tempoSpaceWidth = 22 + 30;

		View tempoSpaceView = new View(this);
		tempoSpaceView.setBackgroundColor(Color.BLACK);
		topLayout.addView(tempoSpaceView, new LinearLayout.LayoutParams(tempoSpaceWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		// onpuImageView
		View onpuImageView = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				// Draws the whole bitmap into tempoOnpuDst; the surrounding view is 39 pixels wide
				// and as tall as the header row.
				canvas.drawBitmap(onpuMin, onpuSrc, tempoOnpuDst, paint);
			}
		};
		onpuImageView.setBackgroundColor(Color.BLACK);
		topLayout.addView(onpuImageView, new LinearLayout.LayoutParams(39, LinearLayout.LayoutParams.MATCH_PARENT));

		// tempoTextView
		int tempo = Util.loadDataInt(this, "ChordChart", "tempo_" + songName, 120);
		// The tempo is stored per song, defaulting to 120. The action_change_tempo handler updates
		// this label and the stored value together.
		tempoTextView = new TextView(this);
		tempoTextView.setText(getString(R.string.tempo_text, tempo));
		tempoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
		tempoTextView.setGravity(Gravity.CENTER_VERTICAL);
		tempoTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		tempoTextView.setBackgroundColor(Color.BLACK);
		tempoTextView.setTextColor(Color.WHITE);
		tempoTextView.setPadding(10, 10, 10, 10);
		topLayout.addView(tempoTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ScrollView sv = new ScrollView(this);
		// Height 1 with weight 1 makes the scroll area take all space left below the header.
		showLinearLayoutV.addView(sv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1, 1));

		chordChartView = new LinearLayout(this);
		chordChartView.setOrientation(LinearLayout.VERTICAL);
		chordChartView.setBackgroundColor(Color.BLACK);
		chordChartView.setPadding(10, 10, 10, 10);
		sv.addView(chordChartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1, 1));

		// chord
		setChordChart(chordChartStr);
	}

	/**
	 * Rebuilds the whole chart grid from transposed chart text. Each line from the third on
	 * becomes an optional title plus a row of bars, and chordTextViewList is rebuilt in step. It
	 * is called from onCreate, after a key change and after returning from the edit or data
	 * screens.
	 */
	private void setChordChart(String chordChartStr) {
		// The screen width from Util.getDisplaySize sets the width that addBarView fits chord text
		// into.
		Point displaySize = Util.getDisplaySize(this);

		// Clearing the views and replacing the list together keeps the list in step with the views
		// now shown, even if a highlight thread still holds the old list.
		chordChartView.removeAllViews();
		chordTextViewList = new ArrayList<>();

		// beatを取得
		String[] dataArray = chordChartStr.split(Util.BR);
		// The beat is parsed from the transposed text, which has the same second line as the
		// stored chart.
		String beat = "4";
		if (dataArray.length > 1) {
			String beatStr = dataArray[1];
			if (beatStr.length() > 5) {
				beat = beatStr.substring(5);
			}
		}

		// The first two lines are key and beat, so chart rows start at index 2.
		for (int row = 2; row < dataArray.length; row++) {
			String lineTemp = dataArray[row];

			// Dropping one trailing "|" stops the split below from creating an extra empty bar:
			// "[A]|C|F|G|" splits to a title and three bars instead of four.
			if (lineTemp.endsWith("|")) {
				// 行の最後の | を削除
				lineTemp = lineTemp.substring(0, lineTemp.length() - 1);
			}

			// A limit of -1 keeps empty bars such as "||" as empty strings, so they still take a
			// bar slot.
			String[] chordLineArray = lineTemp.split("\\|", -1);

			// 左端のタイトル(欄)を表示する
			String titleStr = chordLineArray[0].trim();
			// Element 0 is the row title. A blank title gets a 39-pixel black spacer instead of a
			// label, so rows stay visually separated.
			if (titleStr.equals("")) {
				LinearLayout chordLineLayout = new LinearLayout(this);
				chordLineLayout.setOrientation(LinearLayout.HORIZONTAL);
				chordLineLayout.setBackgroundColor(Color.BLACK);
				chordChartView.addView(chordLineLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 39));
			}
			else {
				// chordLineTextView
				TextView chordLineTextView = new TextView(this);
				// Expands the short section tags; other titles are shown as written.
				chordLineTextView.setText(titleStr
						.replace("[In]",	"[Intro]")
						.replace("[Br]",	"[Bridge]")
						.replace("[En]",	"[Ending]"));
				chordLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 31);
				chordLineTextView.setGravity(Gravity.CENTER_VERTICAL);
				chordLineTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
				chordLineTextView.setBackgroundColor(Color.BLACK);
				chordLineTextView.setTextColor(Color.WHITE);
				chordLineTextView.setPadding(0, 20, 0, 5);
				chordChartView.addView(chordLineTextView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// LinearLayout
			LinearLayout chordLineLayout = new LinearLayout(this);
			// The row is white and 78 pixels high; the 3-pixel margins around each black bar let
			// the white show through as bar lines.
			chordLineLayout.setOrientation(LinearLayout.HORIZONTAL);
			chordLineLayout.setBackgroundColor(Color.WHITE);
			chordChartView.addView(chordLineLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 78));

			// Bars start at index 1 after the title. Only the first bar gets a left margin, so
			// adjacent bars share one white line.
			for (int col = 1; col < chordLineArray.length; col++) {
				String[] chordArray = chordLineArray[col].split(",", -1);

				// 1小節
				addBarView(chordLineLayout, chordArray, displaySize, col == 1, beat);
			}

			// Pads short rows to four bar slots with black views of equal weight, so a row of
			// three bars (array length 4) gets one filler and keeps the same bar width as full
			// rows. Rows with more than four bars get no filler and their bars shrink.
			for (int col = chordLineArray.length; col < 5; col++) {
				// 1小節分の幅を持つ黒のViewを表示
				View barMarginView = new View(this);
				barMarginView.setBackgroundColor(Color.BLACK);
				chordLineLayout.addView(barMarginView, new LinearLayout.LayoutParams(1,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
	}

	/**
	 * Adds one bar as a horizontal group of chord labels that share the bar's width. It registers
	 * each label in chordTextViewList once per beat it lasts, skipping bars whose beat count does
	 * not divide evenly among their chords.
	 */
	private void addBarView(LinearLayout chordLineView, String[] chordArray, Point displaySize, boolean leftFlg, String beat) {
		// 1小節
		LinearLayout barView = new LinearLayout(this);
		// Weight 1 with width 1 makes every bar in a row equally wide, whatever its chords.
		barView.setOrientation(LinearLayout.HORIZONTAL);
		barView.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// leftFlg is true only for a row's first bar. It alone gets a left margin, so every bar
		// line is 3 pixels wide.
		if (leftFlg) {
			params.setMargins(3, 3, 3, 3); // left, top, right, bottom
		}
		else {
			params.setMargins(0, 3, 3, 3);
		}
		chordLineView.addView(barView, params);

		int beatInt = Integer.parseInt(beat);
		// Beats per chord by integer division: 4 beats and 2 chords give 2. For 4 beats and 3
		// chords it gives 1, but such bars are not registered below.
		int length = beatInt/chordArray.length;

		// Zero means the bar's font size has not been fitted yet. The first chord starts at 42
		// pixels, and later chords reuse the fitted size.
		float fontSize = 0;

		for (String str : chordArray) {
			// TextView
			TextView chordTextView = new TextView(this);
			chordTextView.setText(str);
			chordTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (fontSize == 0) ? 42 : fontSize);
			chordTextView.setGravity(Gravity.CENTER_VERTICAL);
			chordTextView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			chordTextView.setBackgroundColor(Color.BLACK);
			chordTextView.setTextColor(Color.WHITE);
			chordTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Tapping a label plays the chord it shows. Empty labels are ignored by playChord.
			chordTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					TextView textView = (TextView)v;
					String chord = textView.getText().toString();
					playChord(chord, v);
				}
			});

			// The target width is a quarter of the screen minus 40 pixels: on a 1080-pixel-wide
			// screen, 230. All chords of the bar are passed so one size can serve them all.
			if (fontSize == 0) {
				// 最初のTextViewで、画面幅の1/4から余白を引いた幅に収まるフォントサイズを求める
				fontSize = Util.getFontSize(chordTextView, 42, (displaySize.x / 4) - 40, chordArray);
			}

			TextPaint chordTextPaint = chordTextView.getPaint();
			// An empty chord is measured as "--" so the slot still gets a minimum width; the label
			// itself stays empty.
			if (str.equals("")) {
				str = "--";
			}
			float floatWidth = chordTextPaint.measureText(str);
			int width = (int)floatWidth;
			barView.addView(chordTextView, new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.MATCH_PARENT, 1));

			// beatがchordArray.lengthで割り切れない場合、薄い色を付ける
			if ((Integer.parseInt(beat) % chordArray.length) > 0) {
				// Uneven bars are greyed out and left out of chordTextViewList. playSong also
				// leaves them out of its chord list, so beat numbers in the two lists still line
				// up.
				chordTextView.setBackgroundColor(Color.DKGRAY);
			}
			else {
				// chordTextViewのバック点滅用
				int i = 0;
				// Adding the label once per beat makes list position equal beat position: a bar
				// "C,G" in 4/4 adds C, C, G, G.
				while (i < length) {
					chordTextViewList.add(chordTextView);
					i++;
				}
			}
		}
	}

	/**
	 * Ends any playback and returns to the idle menu state. It does nothing when nothing is
	 * playing. Exceptions from stopping or releasing are only printed, and the field is cleared
	 * either way.
	 */
	private void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;

			invalidateOptionsMenu();
		}
	}

	/**
	 * Sounds one tapped chord for about a second by building, or reusing, a small MIDI file named
	 * after the chord and playing it. The label turns blue until the sound ends.
	 */
	private void playChord(String chord, final View view) {
		// Empty labels stand for "hold previous chord" in the chart and have nothing to play.
		if (chord.equals("")) {
			return;
		}

		// Only one player exists at a time, so taps during a song or during another tap are
		// ignored.
		if (mediaPlayer != null) {
			// 鳴っている間は再生を禁止
			return;
		}

		// getExternalFilesDir returns null when shared storage is unavailable; the tap is then
		// silent.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		if (dir == null) {
			return;
		}
		String path = dir.toString();

		// The root is the first character plus an optional "#" or "b", and the type is what
		// follows. For "F#m7/E" the slash part is split off first, giving root "F#" and type "m7".
		String rootName = chord.substring(0, 1);
		String typeName = "";
		String bassName = "";

		int index = chord.indexOf("/");
		if (index != -1) {
			bassName = chord.substring(index + 1);
			chord = chord.substring(0, index - 0);
		}

		if (chord.length() > 1) {
			String str = chord.substring(1, 2);
			if (str.equals("#") || str.equals("b")) {
				rootName = rootName + str;
				typeName = chord.substring(2);
			}
			else {
				typeName = chord.substring(1);
			}
		}

		// 指定のファイルを生成
		File file = new File(path, rootName + typeName + ".mid");

		// file生成ここから
		if (!file.exists()) {
			// A file for this root and type is written only if it does not exist yet, so later
			// taps on the same chord reuse it. Chords differing only in the slash bass share a
			// file.
			int rootNo = getKeyNo(rootName);
			int[] chordNoteArray = getChordNoteArray(typeName);

			int[] noteNoArray = new int[chordNoteArray.length];
			for (int index2 = 0; index2 < chordNoteArray.length; index2++) {
				// Folds every chord tone into MIDI 48 to 59. For "Am" (root 9, intervals 0, 3, 7)
				// this gives 57, 48 and 52. A type not listed in getChordNoteArray yields no
				// notes.
				noteNoArray[index2] = 48 + ((rootNo + chordNoteArray[index2]) % 12);
			}

			midiFileWriter = new MidiFileWriter(this);

			try {
				// メタイベント
				int timeBase = 480;
				// The tempo for taps is fixed at 100, independent of the song's tempo setting.
				int tempo = 100;
				midiFileWriter.createMidiFile(1, timeBase);
				midiFileWriter.setTempo(tempo);
				midiFileWriter.setProgramChange((byte)0, (byte)0);

				// All tones start together at velocity 48 and stop together after Note_040; see
				// addNoteOn.
				addNoteOn(0, 48, MidiFileWriter.Note_040, noteNoArray);
				midiFileWriter.closeTrackData();

				// If building or saving fails, the exception is only printed. Opening the file
				// below then throws FileNotFoundException, which the later catch absorbs, so the
				// tap is silent.
				midiFileWriter.saveFile(rootName + typeName + ".mid");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// file生成ここまで

		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			FileDescriptor fileDescriptor = fileInputStream.getFD();

			// The label's current color is saved so the release step can restore it. The cast
			// holds because every chord label gets its background through setBackgroundColor.
			final int colorTemp = ((ColorDrawable)view.getBackground()).getColor();

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileDescriptor);
			// The stream can be closed once setDataSource has returned, because the player keeps
			// its own reference to the descriptor.
			fileInputStream.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);	// Set if the audio file should loop after the file finds completition.

			mediaPlayer.start();
			// Blue marks the sounding chord, the same color the song highlight uses.
			view.setBackgroundColor(Color.BLUE);

			// Each tap sounds for one second; then the player is released so the next tap can
			// play. The release runs on the main thread, as stop() does.
			new Thread() {
				@Override
				public void run() {
					// 再生は1秒後に終了する
					try {
						// The player is not stopped first; release alone ends the sound after the
						// sleep. An interrupted sleep releases early.
						Thread.sleep(1000);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// If stop() already ran, only the color is restored and the menu
							// refreshed.
							if (mediaPlayer != null) {
								try {
									mediaPlayer.release();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								mediaPlayer = null;
							}

							view.setBackgroundColor(colorTemp);

							invalidateOptionsMenu();
						}
					});
				}
			}.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds "PlayMidiFile.mid" from the stored chart with piano chords, a bass line and drums
	 * for loopTime repetitions after a one-bar count-in. It then plays the file and starts a
	 * thread that highlights the current beat's chord label. It returns without sound if playback
	 * is already running, storage is unavailable or the old file cannot be deleted.
	 */
	private void playSong(final int loopTime) {
		if (mediaPlayer != null) {
			// 鳴っている間は再生を禁止
			return;
		}

		File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		if ((dir == null)) {
			return;
		}
		String path = dir.toString();

		File file = new File(path, "PlayMidiFile.mid");
		if (file.exists()) {
			// The previous song file is deleted first, so a failed build below cannot replay stale
			// audio: opening the missing file just fails.
			boolean result = file.delete();
			if (!result) {
				return;
			}
		}

		String songName = Util.loadDataString(this, "ChordChart", "songName", "");

		// CHANGE時のkeyを取得する
		String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

		// CHANGEを適用
		String changeChart = Util.loadDataString(this, "ChordChart", "changeData", "");
		changeChart = Util.changeKeyRoman(changeChart, defaultKey, defaultScale);
		// Uses the same two-step transposition as the display, so the sounding chords match the
		// labels.
		changeChart = Util.changeKey(changeChart, changeKey, defaultScale);

		String[] dataArray = changeChart.split(Util.BR);

		// beatを取得
		String beat = "4";
		if (dataArray.length > 1) {
			String beatStr = dataArray[1];
			if (beatStr.length() > 5) {
				beat = beatStr.substring(5);
			}
		}
		// The beat is parsed again here because the stored chart may have changed since the screen
		// was drawn.
		int beatInt = Integer.parseInt(beat);

		String[] playStyleArray = {};
		// Each beat count from 3 to 6 has its own style list, and the first entry of each list is
		// the default.
		if (beatInt == 3) {
			playStyleArray = new String[] {"Waltz type1", "Waltz type2", "Waltz type3"};
		}
		else if (beatInt == 4) {
			playStyleArray = new String[] {"Bossa Nova", "Samba", "Latin", "Swing"};
		}
		else if (beatInt == 5) {
			playStyleArray = new String[] {"5 Beats (3 + 2)", "5 Beats (2 + 3)"};
		}
		else if (beatInt == 6) {
			playStyleArray = new String[] {"6 Beats (3 + 3)", "6 Beats (2 + 2 + 2)"};
		}

		// playStyleを取得
		String playStyle = Util.loadDataString(this, "ChordChart", "play_style_" + songName, "");
		// A stored style not offered for the current beat falls back to the first entry: a saved
		// "Waltz type1" on a 4-beat chart plays as "Bossa Nova".
		int playStyleNo = 0;
		for (int i = 0; i < playStyleArray.length; i++) {
			if (playStyle.equals(playStyleArray[i])) {
				playStyleNo = i;
			}
		}
		playStyle = playStyleArray[playStyleNo];

		// tempoを取得
		int tempo = Util.loadDataInt(this, "ChordChart", "tempo_" + songName, 120);

		// chordListを作成
		List<String> chordList = new ArrayList<>();
		// chordList gets one entry per beat across every evenly divided bar. An empty entry means
		// "keep the previous chord": in 4/4, bar "C,G" adds C, C, G, G, and an empty bar adds four
		// empty entries.
		int row = 2;
		int dataArraySize = dataArray.length;
		int barCnt = 0;
		while (row < dataArraySize) {
			String lineTemp = dataArray[row];

			if (lineTemp.endsWith("|")) {
				// 行の最後の | を削除
				lineTemp = lineTemp.substring(0, lineTemp.length() - 1);
			}

			String[] chordLineArray = lineTemp.split("\\|", -1);
			// Element 0 is the row title, so only the bars are walked.
			for (String str : Arrays.asList(chordLineArray).subList(1, chordLineArray.length)) {
				// 1小節
				++barCnt;

				// barCnt counts every bar, including uneven ones skipped below; the highlight
				// thread uses it as its stopping bound.
				String[] chordArray = str.split(",", -1);

				// Bars whose beat count does not divide among their chords are left out of
				// playback, as addBarView leaves them out of the highlight list. Because each kept
				// bar adds exactly beatInt entries, chordList's size is always a multiple of
				// beatInt.
				int remainder = beatInt % chordArray.length;
				if (remainder > 0) {
					continue;
				}

				int length = beatInt/chordArray.length;

				for (String chord : chordArray) {
					int i = 0;
					while (i < length) {
						chordList.add(chord);
						i++;
					}
				}
			}
			row++;
		}

		// A fresh writer for the three parts. closeTrackData ends each part in turn: piano, then
		// bass, then drums.
		midiFileWriter = new MidiFileWriter(this);
		int trackNo;

		try {
			// メタイベント
			int timeBase = 480;
			midiFileWriter.createMidiFile(3, timeBase);
			midiFileWriter.setTempo(tempo);

			// ピアノ
			trackNo = 0;
			// The piano part uses number 0 with program 0; this number is passed as the first
			// argument of every addNoteOn below.
			midiFileWriter.setProgramChange((byte)trackNo, (byte)0);

			// イントロ(1小節分)
			for (int i = 0; i < beatInt; i++) {
				// One silent bar (velocity 0) matches the drum count-in, so all parts start their
				// first chart beat together.
				addNoteOn(trackNo, 0, MidiFileWriter.Note_040, 48);
			}

			// ピアノ
			for (int i = 0; i < loopTime; i++) {
				// lastChord is reset on every repetition. Leading empty entries rest until a chord
				// is seen, and later empty entries restrike the last chord on every beat.
				String lastChord = "";
				for (int index = 0; index < chordList.size(); index++) {
					String tempChord = chordList.get(index);
					if (!tempChord.equals("")) {
						lastChord = tempChord;
					}

					String rootName = "";
					String typeName = "";

					if (lastChord.equals("")) {
						// 最初のコードが見つかっていない場合
					}
					else {
						// The piano ignores a slash bass and voices the chord from its root only.
						int tempIndex = lastChord.indexOf("/");
						if (tempIndex != -1) {
							lastChord = lastChord.substring(0, tempIndex - 0);
						}

						rootName = lastChord.substring(0, 1);
						if (lastChord.length() > 1) {
							String str = lastChord.substring(1, 2);
							if (str.equals("#") || str.equals("b")) {
								rootName = rootName + str;
								typeName = lastChord.substring(2);
							} else {
								typeName = lastChord.substring(1);
							}
						}
					}

					// A silent note at velocity 0 still advances time by one beat, keeping the
					// piano aligned with the other parts.
					if (rootName.equals("")) {
						// 休符
						addNoteOn(trackNo, 0, MidiFileWriter.Note_040, 48);
					}
					else {
						// ルートの音符番号
						int rootNo = getKeyNo(rootName);

						// コード構成音の音符番号
						int[] chordNoteArray = getChordNoteArray(typeName);
						int[] noteNoArray = new int[chordNoteArray.length];
						for (int index2 = 0; index2 < chordNoteArray.length; index2++) {
							// Same octave folding as playChord: every tone lands in MIDI 48 to 59.
							noteNoArray[index2] = 48 + ((rootNo + chordNoteArray[index2]) % 12);
						}

						// Velocity 64 keeps the piano below the bass, which plays at 110 to 127.
						addNoteOn(trackNo, 64, MidiFileWriter.Note_040, noteNoArray);
					}
				}
			}

			// Must close the piano part before programming the bass part, because events are
			// appended to whichever part is open.
			midiFileWriter.closeTrackData();

			// ベース
			trackNo = 1;
			// The bass part uses number 1 with program 32.
			midiFileWriter.setProgramChange((byte)trackNo, (byte)32);

			// イントロ
			for (int i = 0; i < beatInt; i++) {
				addNoteOn(trackNo, 0, MidiFileWriter.Note_040, 48);
			}

			// ベースパターン
			int lastNoteNo = -111;
			// lastNoteNo starts at the sentinel -111, meaning "no bass note yet", and carries
			// across repetitions so the line continues smoothly from the end of one loop into the
			// next. barIndex and sb only feed the debug log.
			int barIndex = 0;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < loopTime; i++) {
				String lastChord = "";	// 1つ前に鳴らしたコード
				String preLastChord = "";	// 2つ前に鳴らしたコード

				// 作成済みのベースライン
				List<Integer> basePartList = new ArrayList<>();

				// lastChord and preLastChord (declared just above) hold the chords of the previous
				// two beats, blanks already resolved. The fixed patterns use them to choose
				// between root and fifth. basePartList holds the notes still to play from the
				// current planned line.
				for (int index = 0; index < chordList.size(); index++) {
					String tempChord = chordList.get(index);
					// An empty entry repeats the previous beat's chord, slash included. With no
					// previous chord, chordName stays empty and the bass rests this beat.
					if (tempChord.equals("")) {
						tempChord = lastChord;
					}

					int tempIndex = tempChord.indexOf("/");
					String chordName;
					String rootName = "";
					String typeName = "";
					String bassName = "";
					if (tempIndex == -1) {
						chordName = tempChord;
					}
					else {
						bassName = tempChord.substring(tempIndex + 1);
						chordName = tempChord.substring(0, tempIndex - 0);
					}

					// Same root and type split as playChord: one letter plus an optional "#" or
					// "b", with the rest as the type.
					if (!chordName.equals("")) {
						// ルート名とコードタイプ
						rootName = chordName.substring(0, 1);
						if (chordName.length() > 1) {
							String str = chordName.substring(1, 2);
							if (str.equals("#") || str.equals("b")) {
								rootName = rootName + str;
								typeName = chordName.substring(2);
							} else {
								typeName = chordName.substring(1);
							}
						}
					}

					if (!rootName.equals("")) {
						int rootNo = getKeyNo(rootName);
						int[] chordNoteArray = getChordNoteArray(typeName);

						// bassNo1 is the slash bass or the root, and bassNo3 is the chord's third
						// tone (index 2, the fifth for every listed type), both in MIDI 36 to 47.
						// For "C/E" that gives 40 and 43.
						int bassNo1 = getNote(rootName, typeName, bassName, 0);
						int bassNo3 = getNote(rootName, typeName, bassName, 2);

						// These styles play a planned walking line through the default case below.
						// A new line is planned at each bar start and at each chord change, and it
						// covers every beat until the next plan.
						if (playStyle.equals("Waltz type3")
								|| playStyle.equals("Swing")
								|| playStyle.equals("5 Beats (3 + 2)")
								|| playStyle.equals("5 Beats (2 + 3)")
								|| playStyle.equals("6 Beats (3 + 3)")
								|| playStyle.equals("6 Beats (2 + 2 + 2)")) {
							// Waltz type3/Swing/5 Beats (2 + 3)/5 Beats (3 + 2)/6 Beats (3 + 3)/6 Beats (2 + 2 + 2)

							if ((index % beatInt) == 0 || !lastChord.equals(tempChord)) {
								// 小節の最初か、前と違うコードの場合、次のコードまでのベースラインを作成

								// コード構成音を作成
								int[] partArray = new int[chordNoteArray.length];
								// Tones are the root number plus intervals and may exceed 11.
								// getNearNote compares them modulo 12, so the octave does not
								// matter.
								for (int index2 = 0; index2 < chordNoteArray.length; index2++) {
									partArray[index2] = rootNo + chordNoteArray[index2];
								}

								// 次のコードの頭を5度にする場合true
								boolean fifthFlg = false;

								// 次のコードまでの音数
								int partCnt = 0;

								String nextRootName = "";
								String nextTypeName = "";
								String nextBassName = "";

								// 現在のコードと次のコードを比較
								for (int index2 = index + 1; index2 <= chordList.size(); index2++) {
									// Counts the beats until the chord changes or the next bar
									// starts, and finds the next chord. The index wraps to the
									// start of chordList, so the last bar plans toward the first.
									// For C, C, G, G from beat 0 it stops at index 2 with partCnt
									// 2. The loop always ends by a bar start, because chordList's
									// size is a multiple of beatInt.
									++partCnt;

									// Only reached for an upcoming beat, so partCnt is at least 1.
									String nextChord = chordList.get(index2 % chordList.size());
									if (nextChord.equals("")) {
										// An empty upcoming entry continues the current chord,
										// slash bass included, as on the current beat.
										nextChord = rootName + typeName;
										if (!bassName.equals("")) {
											nextChord = nextChord + "/" + bassName;
										}
									}

									// Only when an even-numbered bar starts with a chord that
									// fills it and carries into the next bar's first two beats:
									// the next bar then starts on the fifth two times in three
									// (Math.random() * 3 gives 1 or 2). afterNextChord is the beat
									// after index2, wrapping at the end.
									if ((index % beatInt) == 0
											&& ((index/beatInt) % 2) == 0
											&& (index2 % beatInt) == 0
											&& tempChord.equals(nextChord)) {
										// 同じコードがさらに続く場合、次の小節の頭を5度にするか決める
										String afterNextChord = chordList.get((index2 + 1) % chordList.size());
										if (afterNextChord.equals("")) {
											afterNextChord = nextChord;
										}

										if (tempChord.equals(afterNextChord) && (int)(Math.random() * 3) > 0) {
											fifthFlg = true;
										}
									}

									// Inside the bar the same chord does not end the span, so the
									// count keeps growing.
									if ((index2 % beatInt) != 0 && tempChord.equals(nextChord)) {
										// 小節内で同じコードが続く場合
										continue;
									}

									// 次のコード名
									nextRootName = nextChord.substring(0, 1);

									// The next chord's slash bass is split off before its type is
									// read, so the type excludes it.
									int tempIndex2 = nextChord.indexOf("/");
									if (tempIndex2 == -1) {
										nextBassName = "";
									} else {
										nextBassName = nextChord.substring(tempIndex2 + 1);
										nextChord = nextChord.substring(0, tempIndex2 - 0);
									}

									if (nextChord.length() > 1) {
										String str = nextChord.substring(1, 2);
										if (str.equals("#") || str.equals("b")) {
											nextRootName = nextRootName + str;
											nextTypeName = nextChord.substring(2);
										}
										else {
											nextTypeName = nextChord.substring(1);
										}
									}

									break;
								}

								List<Integer> accent;
								// Accent positions are 1-based beats within the planned line, used
								// by createBaseLine to fill major thirds. "Waltz type1" and "Waltz
								// type2" never reach this block, but share the waltz entry.
								switch (playStyle) {
									case "Waltz type1": case "Waltz type2": case "Waltz type3":
										accent = new ArrayList<>(Arrays.asList(1));
										break;
									case "Swing":
										accent = new ArrayList<>(Arrays.asList(1, 3));
										break;
									case "5 Beats (3 + 2)":
										accent = new ArrayList<>(Arrays.asList(1, 4));
										break;
									case "5 Beats (2 + 3)":
										accent = new ArrayList<>(Arrays.asList(1, 3));
										break;
									case "6 Beats (3 + 3)":
										accent = new ArrayList<>(Arrays.asList(1, 4));
										break;
									case "6 Beats (2 + 2 + 2)":
										accent = new ArrayList<>(Arrays.asList(1, 3, 5));
										break;
									default:
										accent = new ArrayList<>(Arrays.asList(1, 3));
										break;
								}

								// The very first plan starts on this chord's bass note.
								if (lastNoteNo == -111) {
									// 初回
									lastNoteNo = bassNo1;
								}

								// 次のコードの頭の音
								int tenBass = getKeyNo(nextRootName);
								// The target pitch class for the next chord's first beat is its
								// slash bass if any, otherwise its root, moved to its fifth when
								// fifthFlg is set. Next chord "G" with fifthFlg gives (7 + 7) % 12
								// = 2.
								if (!nextBassName.equals("")) {
									tenBass = getKeyNo(nextBassName);
								} else if (fifthFlg) {
									tenBass = (tenBass + getChordNoteArray(nextTypeName)[2]) % 12;
								}

								// Places the target in the octave of the last note: last note 40
								// and target class 7 give 36 + 7 = 43.
								int temp = (lastNoteNo / 12 * 12) + tenBass;

								// A random choice shapes the leap. 0 pulls the note toward 36–47,
								// 1 forces it at or above the last note, 2 at or below it, and 3
								// leaves the same-octave choice. For example, case 0 turns 50 into
								// 38.
								int next2 = (int) (Math.random() * 4);
								if (next2 == 0) {
									if (temp >= 48) {
										temp = temp - 12;
									}

									if (temp < 36) {
										temp = temp + 12;
									}
								} else if (next2 == 1) {
									if (temp < lastNoteNo) {
										temp = temp + 12;
									}
								} else if (next2 == 2) {
									if (temp > lastNoteNo) {
										temp = temp - 12;
									}
								}

								// A single octave shift back into baseMinNote..baseMaxNote
								// (28..52) after the random choice: 55 becomes 43, and 26 becomes
								// 38.
								if (temp > baseMaxNote) {
									temp = temp - 12;
								}

								if (temp < baseMinNote) {
									temp = temp + 12;
								}

								// ベースラインを生成
								int[] baseLineArray = createBaseLine(partArray, lastNoteNo, temp, partCnt, accent);

								// The planned line has partCnt notes starting on lastNoteNo. It
								// replaces any leftover notes, and the default case consumes one
								// per beat.
								basePartList = new ArrayList<>();
								// Each note is logged, with a line break every four bars' worth of
								// notes (4 × beatInt). "@@" marks a line whose last note lands
								// three or more semitones from its target.
								for (int index2 = 0; index2 < baseLineArray.length; index2++) {
									Integer note = baseLineArray[index2];
									basePartList.add(note);

									// ログ用に4小節ごとに改行する
									if ((barIndex % (4 * beatInt)) == 0) {
										sb.append("\r\n");
									}
									else if (sb.length() > 0) {
										sb.append(",");
									}

									sb.append(note);

									if (index2 == (baseLineArray.length - 1)) {
										if (Math.abs(note - temp) >= 3) {
											sb.append("@@");
										}
									}

									barIndex++;
								}

								// The target becomes the start of the next plan, so consecutive
								// lines join on the same note.
								lastNoteNo = temp;
							}
						}

						// The fixed patterns pick their note from the beat position; index % beat
						// is the beat within the bar because every bar adds exactly beatInt
						// entries. "Waltz type3", "Swing" and the 5- and 6-beat styles fall to the
						// default case.
						switch (playStyle) {
							// Waltz: beat 1 plays the bass note; beat 2 plays the fifth if the
							// chord held from beat 1; beat 3 plays the fifth only if the chord has
							// held for all three beats.
							case "Waltz type1":
								if ((index % 3) == 0) {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
								}
								else if ((index % 3) == 1) {
									if (tempChord.equals(lastChord)) {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo3);
									}
									else {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
									}
								}
								else if ((index % 3) == 2) {
									if (tempChord.equals(lastChord)) {
										if (preLastChord.equals(tempChord)) {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo3);
										}
										else {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
										}
									}
									else {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
									}
								}
								break;
							case "Waltz type2":
								if ((index % 3) == 0) {
									// Same choices as type 1, but beat 1 is lengthened by 0.67 of
									// Note_040 and beat 2 is given 1 − 0.67 = 0.33, with a softer
									// velocity of 110.
									addNoteOn(trackNo, 127, MidiFileWriter.Note_040.add(new BigDecimal("0.67")), bassNo1);
								}
								else if ((index % 3) == 1) {
									if (tempChord.equals(lastChord)) {
										addNoteOn(trackNo, 110, BigDecimal.ONE.subtract(new BigDecimal("0.67")), bassNo3);
									}
									else {
										addNoteOn(trackNo, 110, BigDecimal.ONE.subtract(new BigDecimal("0.67")), bassNo1);
									}
								}
								else if ((index % 3) == 2) {
									if (tempChord.equals(lastChord)) {
										if (preLastChord.equals(tempChord)) {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo3);
										}
										else {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
										}
									}
									else {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
									}
								}
								break;
							// Three notes on beats 1 to 3 with lengths Note_035, Note_080 and
							// Note_030; nothing is written when index % 4 is 3.
							case "Bossa Nova":
								if ((index % 4) == 0) {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_035, bassNo1);
								}
								else if ((index % 4) == 1) {
									if (tempChord.equals(lastChord)) {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_080, bassNo3);
									}
									else {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_080, bassNo1);
									}
								}
								else if ((index % 4) == 2) {
									if (tempChord.equals(lastChord)) {
										if (preLastChord.equals(tempChord)) {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_030, bassNo3);
										}
										else {
											addNoteOn(trackNo, 127, MidiFileWriter.Note_030, bassNo1);
										}
									}
									else {
										addNoteOn(trackNo, 127, MidiFileWriter.Note_030, bassNo1);
									}
								}
								break;
							// Even beats play the bass note then the fifth (Note_045 then
							// Note_160); odd beats play the fifth if the chord held, otherwise the
							// bass note.
							case "Samba":
								if ((index % 2) == 0) {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_045, bassNo1);
									addNoteOn(trackNo, 127, MidiFileWriter.Note_160, bassNo3);
								}
								else if (tempChord.equals(lastChord)) {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo3);
								}
								else {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_040, bassNo1);
								}
								break;
							// Even beats play bass note and fifth as two Note_045 notes; odd beats
							// play the bass note for Note_080.
							case "Latin":
								if ((index % 2) == 0) {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_045, bassNo1);
									addNoteOn(trackNo, 127, MidiFileWriter.Note_045, bassNo3);
								}
								else {
									addNoteOn(trackNo, 127, MidiFileWriter.Note_080, bassNo1);
								}
								break;
							default:
								// 作成済みのベースラインを1音ずつ鳴らす
								addNoteOn(trackNo, 127, MidiFileWriter.Note_040, basePartList.get(0));
								// Consumes the planned line one note per beat; the plan made at
								// each chord change or bar start holds exactly the beats until the
								// next plan.
								basePartList.remove(0);
								break;
						}
					}
					else {
						// ベース弾なし
						addNoteOn(trackNo, 0, MidiFileWriter.Note_040, 48);
					}

					// Shifting after each beat keeps lastChord as the previous beat's chord and
					// preLastChord as the one before it.
					preLastChord = lastChord;
					lastChord = tempChord;
				}
			}

			// The whole planned bass line is written to the debug log, four bars per line.
			Log.d("★★★", "==============================");
			Log.d("★★★", sb.toString());

			// ドラムパターン
			midiFileWriter.closeTrackData();

			// The drum part is number 9 with program 0; counted from zero, 9 is the General MIDI
			// percussion channel.
			trackNo = 9;
			// The bass part was closed just above, so these events open the drum part.
			midiFileWriter.setProgramChange((byte)9, (byte)0);

			// イントロ(1小節分)
			switch (playStyle) {
				// The count-in plays one bar of a single drum note, with velocity 110 on each
				// group's first beat and 64 elsewhere: "5 Beats (3 + 2)" stresses beats 1 and 4.
				// Other styles stress every beat.
				case "Waltz type1": case "Waltz type2": case "Waltz type3":
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 1
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 2
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 3
					break;
				case "5 Beats (3 + 2)":
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 1
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 2
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 3
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 4
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 5
					break;
				case "5 Beats (2 + 3)":
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 1
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 2
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 3
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 4
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 5
					break;
				case "6 Beats (3 + 3)":
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 1
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 2
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 3
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 4
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 5
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 6
					break;
				case "6 Beats (2 + 2 + 2)":
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 1
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 2
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 3
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 4
					addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);	// 5
					addNoteOn(trackNo, 64, MidiFileWriter.Note_040, 31);	// 6
					break;
				default:
					for (int i = 0; i < beatInt; i++) {
						addNoteOn(trackNo, 110, MidiFileWriter.Note_040, 31);
					}
					break;
			}

			// テンポが速いほど裏拍を前にずらす
			BigDecimal SlapKicktime = new BigDecimal("0.7");
			// SlapKicktime is the length of the first note of each split beat, and the second gets
			// the rest. At tempo 240 the split is 0.65 and 0.35; at 200 or below it is 0.7 and
			// 0.3.
			if (tempo > 275) {
				SlapKicktime = new BigDecimal("0.6");
			} else if (tempo > 250) {
				SlapKicktime = new BigDecimal("0.625");
			} else if (tempo > 225) {
				SlapKicktime = new BigDecimal("0.65");
			} else if (tempo > 200) {
				SlapKicktime = new BigDecimal("0.675");
			}

			// The drum bar repeats once per beat of chordList for each loop, so it runs exactly as
			// long as the piano and bass.
			for (int i = 0; i < loopTime; i++) {
				for (int index = 0; index < chordList.size(); index++) {
					switch (playStyle) {
						// Waltz: beat 1 is a single stroke; beat 2 is split into SlapKicktime plus
						// the remainder; beat 3 strikes two notes together.
						case "Waltz type1": case "Waltz type2": case "Waltz type3":
							if ((index % 3) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % 3) == 1) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							else if ((index % 3) == 2) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 44, 51);
							}
							break;
						// Each beat is written as two Note_080 events, mixing one or two notes per
						// event by beat position.
						case "Bossa Nova":
							if ((index % 4) == 0) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_080, 36, 42);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_080, 42);
							}
							else if ((index % 4) == 1) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_080, 37, 42);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_080, 42);
							}
							else if ((index % 4) == 2) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_080, 36, 42);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_080, 37, 42);
							}
							else if ((index % 4) == 3) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_080, 42);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_080, 42);
							}
							break;
						// Each beat is written as four Note_160 events, in a pattern that repeats
						// every four beats.
						case "Samba":
							if ((index % 4) == 0) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 36, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36, 38);
							}
							else if ((index % 4) == 1) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 36, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36, 53);
							}
							else if ((index % 4) == 2) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 36, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36, 38);
							}
							else if ((index % 4) == 3) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 36, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36, 53);
							}
							break;
						case "Latin":
							if ((index % 4) == 0) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_080, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36);
							}
							else if ((index % 4) == 1) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
							}
							else if ((index % 4) == 2) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36);
							}
							else if ((index % 4) == 3) {
								addNoteOn(trackNo, 110, MidiFileWriter.Note_160, 53);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 36);
								addNoteOn(trackNo, 84, MidiFileWriter.Note_160, 38);
							}
							break;
						// Alternates a plain beat with a split beat on the off-beats, as the 6
						// Beats (2 + 2 + 2) and default cases also do.
						case "Swing":
							if ((index % (2)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							break;
						// Groups of three then two: beats 1 and 4 are plain, beats 2 and 5 are
						// split, and beat 3 strikes two notes.
						case "5 Beats (3 + 2)":
							if ((index % (5)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % (5)) == 1) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							else if ((index % (5)) == 2) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 44, 51);
							}
							else if ((index % (5)) == 3) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % (5)) == 4) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							break;
						case "5 Beats (2 + 3)":
							if ((index % (5)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % (5)) == 1) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							else if ((index % (5)) == 2) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % (5)) == 3) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							else if ((index % (5)) == 4) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 44, 51);
							}
							break;
						case "6 Beats (3 + 3)":
							if ((index % (3)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else if ((index % (3)) == 1) {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							else if ((index % (3)) == 2) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 44, 51);
							}
							break;
						case "6 Beats (2 + 2 + 2)":
							if ((index % (2)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							break;
						default:
							if ((index % (2)) == 0) {
								addNoteOn(trackNo, 84, MidiFileWriter.Note_040, 51);
							}
							else {
								addNoteOn(trackNo, 94, SlapKicktime, 44, 51);
								addNoteOn(trackNo, 64, (BigDecimal.ONE).subtract(SlapKicktime), 51);
							}
							break;
					}
				}
			}

			// Ends the drum part; saveFile then writes all parts under the name that was deleted
			// at the start.
			midiFileWriter.closeTrackData();

			midiFileWriter.saveFile("PlayMidiFile.mid");
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Same open, setDataSource, close order as playChord: the descriptor may be closed
			// once setDataSource returns.
			FileInputStream fileInputStream = new FileInputStream(file);
			FileDescriptor fileDescriptor = fileInputStream.getFD();

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(fileDescriptor);
			fileInputStream.close();

			// On natural end, the player is released and cleared and the menu returns to idle. The
			// highlight thread then sees null and stops.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mediaPlayer != null) {
						try {
							mediaPlayer.release();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						mediaPlayer = null;
					}

					invalidateOptionsMenu();
				}
			});

			mediaPlayer.prepare();
			mediaPlayer.setLooping(false);	// Set if the audio file should loop after the file finds completition.

			mediaPlayer.start();

			// The file's duration bounds the highlight loop in addition to the beat count.
			final int duration = mediaPlayer.getDuration();

			final int tempoTemp = tempo;
			// barSize counts every bar, including uneven ones left out of chordList.
			final int barSize = barCnt;

			// コード点滅用スレッド
			new Thread() {
				// Polls the player position about once per beat and moves the blue highlight to
				// the label of the current beat. It runs on a background thread and changes colors
				// only through setBackgroundColorOnUiThread.
				@Override
				public void run() {

					// Milliseconds per beat, 60000 / tempo to five decimals: tempo 120 gives
					// 500.00000.
					BigDecimal time = new BigDecimal("60000");	// 1分(msec)
					BigDecimal tempoBD = new BigDecimal(String.valueOf(tempoTemp));
					BigDecimal minNoteTime = time.divide(tempoBD, 5, RoundingMode.HALF_EVEN);

					TextView textView = null;
					// The first check comes after 0.1 s; later waits are computed to land on the
					// next beat.
					int waitTime = 100; // 0.1秒

					// Any exception in the loop ends the thread through the outer catch, which
					// skips the final clearing.
					try {
						while (true) {
							if (waitTime > 0) {
								Thread.sleep(waitTime);
							}

							// Exits when stop() or the completion listener has cleared the player,
							// or when it has stopped playing.
							if (mediaPlayer == null) {
								break;
							}
							if (!mediaPlayer.isPlaying()) {
								break;
							}

							int position = mediaPlayer.getCurrentPosition();
							long time1 = System.currentTimeMillis();

							// コードのインデックス(イントロの1小節分を除く)
							BigDecimal currentTime = new BigDecimal(String.valueOf(position));
							// Beat index from the position, rounded to the nearest beat, minus the
							// count-in bar. At tempo 120 and 2600 ms: 2600 × 120 / 60000 = 5.2 →
							// 5, and with 4 beats that is chart beat 1, the second beat. Count-in
							// beats give negative values and no highlight.
							BigDecimal pTime = currentTime.multiply(tempoBD);
							int chordIndex = pTime.divide(time, 0, RoundingMode.HALF_EVEN).intValue() - beatInt;

							// Stops once the file has ended or the beat passes barSize × beatInt ×
							// loopTime.
							if ((duration > position) && chordIndex < (barSize * beatInt * loopTime)) {
								if (chordIndex >= 0) {
									if (textView != null) {
										// 前のchordTextViewを消す
										setBackgroundColorOnUiThread(textView, Color.BLACK);
									}

									// The modulo wraps each repetition back to the first label,
									// since the list covers one pass of the chart.
									textView = chordTextViewList.get(chordIndex % chordTextViewList.size());
									setBackgroundColorOnUiThread(textView, Color.BLUE);
								}

								// The time spent in this iteration is subtracted from the wait so
								// drift does not build up.
								long time2 = System.currentTimeMillis();

								// 次の拍まで待つ
								BigDecimal grantTotal = new BigDecimal(String.valueOf(position));
								// Wait until the next beat boundary: at 2600 ms and 500 ms per
								// beat, the remainder is 100, so the wait is 400 minus the elapsed
								// time. A wait of zero or less skips the sleep.
								BigDecimal mod = grantTotal.remainder(minNoteTime);
								BigDecimal sub = minNoteTime.subtract(mod);
								waitTime = sub.intValue() - (int)(time2 - time1);
							}
							else {
								// Past the end, the last highlight is cleared and the thread ends.
								if (textView != null) {
									// 前のchordTextViewを消す
									setBackgroundColorOnUiThread(textView, Color.BLACK);
								}
								return;
							}
						}

						if (textView != null) {
							// 前のchordTextViewを消す
							setBackgroundColorOnUiThread(textView, Color.BLACK);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets a view's background color on the main thread; the highlight thread draws through it.
	 */
	private void setBackgroundColorOnUiThread(final View view, final int color) {
		// Actions posted from the highlight thread run on the main thread in the order posted, so
		// a clear followed by a set keeps that order on screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setBackgroundColor(color);
			}
		});
	}

	/**
	 * Returns a bass pitch in MIDI 36 to 47 for chord tone noteType (0 or 2 in this file, indices
	 * every listed type has). With a slash bass, tone 0 becomes the bass note. Any other tone that
	 * equals the bass pitch class is replaced by the root, so "C/G" tone 2 gives 36 instead of a
	 * second G.
	 */
	private int getNote(String rootName, String typeName, String bassName, int noteType) {
		// An unlisted type yields an empty interval array, which the callers' indices 0 and 2 do
		// not fit.
		int rootNo = getKeyNo(rootName);
		int[] chordNoteArray = getChordNoteArray(typeName);

		int bassNo = getKeyNo(bassName);
		// The empty check must come first, because getKeyNo maps "" to 0, which would read as a C
		// bass.
		if (bassName.equals("")) {
			return ((chordNoteArray[noteType] + rootNo) % 12) + 36;
		}
		else if (noteType == 0) {
			return ((bassNo % 12) + 36);
		}
		else if (((chordNoteArray[noteType] + rootNo) % 12) == bassNo) {
			// Same pitch class as the slash bass: the root is used instead.
			return ((chordNoteArray[0] + rootNo) % 12) + 36;
		}

		return ((chordNoteArray[noteType] + rootNo) % 12) + 36;
	}

	/**
	 * Writes one block of notes that start together and end together after BdNoteCount. All
	 * note-ons come at delta 0. The note-offs are note-ons with velocity 0; only the first carries
	 * the length as delta time, so the next event starts after that length. Passing velocity 0
	 * produces a rest of that length, and an empty note list writes nothing.
	 */
	private void addNoteOn(int clsNo, int velocity, BigDecimal BdNoteCount, int... noteNoArray) {
		// ノートオン
		for (int noteNo : noteNoArray) {
			// clsNo is the part number given by the callers (0, 1 or 9); values are cast to byte,
			// and the callers' notes and velocities all fit.
			midiFileWriter.addNoteOn((byte)clsNo, (byte)0, (byte)noteNo, (byte)velocity);
		}

		// 指定の長さの後にノートオフ(ベロシティ0)
		for (int index = 0; index < noteNoArray.length; index++) {
			// Only the first note-off carries the delta time; the others follow at 0 and end at
			// the same instant.
			int noteNo = noteNoArray[index];

			if (index == 0) {
				midiFileWriter.addNoteOn((byte)clsNo, midiFileWriter.getNoteDeltaTime(BdNoteCount), (byte)noteNo, (byte)0);
			}
			else {
				midiFileWriter.addNoteOn((byte)clsNo, (byte)0, (byte)noteNo, (byte)0);
			}
		}
	}

	/**
	 * キー名からキー番号(0～11)を返す。該当しない場合は0を返す。
	 */
	private int getKeyNo(String name) {
		// Flat spellings are tried first and sharps below, so both "Db" and "C#" map to 1. An
		// unknown name, including "", returns 0, the same as "C".
		List<String> keyNoList1 = Arrays.asList("C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B");
		int keyNo = 0;

		for (String item : keyNoList1) {
			if (name.equals(item)) {
				return keyNo;
			}
			++keyNo;
		}

		// Only sharp spellings can still match here, since the natural notes already matched
		// above.
		List<String> keyNoList2 = Arrays.asList("C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B");
		keyNo = 0;

		for (String str : keyNoList2) {
			if (name.equals(str)) {
				return keyNo;
			}
			++keyNo;
		}
		return 0;
	}

	/**
	 * コードタイプから、ルートからの半音数で表したコード構成音の配列を返す。
	 * 該当しない場合は空の配列を返す。
	 */
	private int[] getChordNoteArray(String name) {
		int[] result = {};

		// Type names must match exactly, case included: "M7" is listed, but "maj7" returns the
		// empty array.
		switch (name) {
			case "":
				result = new int[]{0, 4, 7};
				break;
			case "m":
				result = new int[]{0, 3, 7};
				break;
			case "6":
				result = new int[]{0, 4, 7, 9};
				break;
			case "m6":
				result = new int[]{0, 3, 7, 9};
				break;
			case "7":
				result = new int[]{0, 4, 7, 10};
				break;
			case "m7":
				result = new int[]{0, 3, 7, 10};
				break;
			case "M7":
				result = new int[]{0, 4, 7, 11};
				break;
			case "mM7":
				result = new int[]{0, 3, 7, 11};
				break;
			case "aug":
				result = new int[]{0, 4, 8};
				break;
			case "m(#5)":
				result = new int[]{0, 3, 8};
				break;
			case "aug7":
				result = new int[]{0, 4, 8, 10};
				break;
			case "m7(#5)":
				result = new int[]{0, 3, 8, 10};
				break;
			case "m7(b5)":
				result = new int[]{0, 3, 6, 10};
				break;
			case "7(#5)":
				result = new int[]{0, 4, 8, 10};
				break;
			case "7(b5)":
				result = new int[]{0, 4, 6, 10};
				break;
			case "7sus4":
				result = new int[]{0, 5, 7, 10};
				break;
			case "dim":
				result = new int[]{0, 3, 6, 9};
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Builds a bass line of length notes that starts on last and leads toward next using tones of
	 * chord. length is at least 1, because the caller counts at least one beat. The result is
	 * random and is rebuilt when it falls into a two-note repeat.
	 */
	private int[] createBaseLine(int[] chord, int last, int next, int length, List<Integer> accent) {
		int[] baseLineArray = new int[length];

		// The first beat is always the previous target, so consecutive lines connect on the same
		// note.
		baseLineArray[0] = last;

		if (length == 1) {
			return baseLineArray;
		}

		// 最後の音を構成音以外で決めた場合true
		boolean passingFlg = false;
		// The last note is a chord tone within two semitones of the target (never the target
		// itself), with nearer tones weighted more. For C (0, 4, 7) and target 43 there is none,
		// so it becomes 44 one time in three and otherwise 42.
		int bassEnd = getNearNote(chord, next, 2);
		if (bassEnd == -1) {
			// 近い構成音がない場合、次の音の±1の音
			if ((int)(Math.random() * 3) == 0) {
				bassEnd = next + 1;
			}
			else {
				bassEnd = next - 1;
			}
			passingFlg = true;
		}
		// The target itself is never placed in this line; it starts the next line.
		int lastIndex = length - 1;
		baseLineArray[lastIndex] = bassEnd;

		if (length == 2) {
			return baseLineArray;
		}

		// 全音離れている場合、間の半音で経過させる
		int fillLength = length;
		// If the last note is a whole tone from the target, half the time the chromatic note
		// between them is added: target 43 and end 41 give …, 41, 42. Only the slots before it are
		// filled below.
		if (Math.abs(next - bassEnd) == 2 && (int)(Math.random() * 2) == 0) {
			baseLineArray[lastIndex] = (next + bassEnd) / 2;
			baseLineArray[length - 2] = bassEnd;
			fillLength = length - 1;
			passingFlg = true;
		}

		// With two slots left, the first and the approach note are already set and nothing remains
		// to fill.
		if (fillLength == 2) {
			return baseLineArray;
		}

		// 最後の音から遡って近い構成音を並べ、最初の音につながるまで繰り返す
		while (true) {
			// Walks backwards from the approach note, choosing each earlier note as a chord tone
			// within an octave of the next one. The walk is retried with fresh random choices
			// until an attempt is accepted.
			int[] tempArray = new int[fillLength];

			// Copies the fixed final slot into the attempt so the full copy below keeps it.
			System.arraycopy(baseLineArray, fillLength - 1, tempArray, fillLength - 1, 1);

			int temp = bassEnd;
			for (int index2 = fillLength - 2; index2 >= 0; index2--) {
				temp = getNearNote(chord, temp, 12);
				tempArray[index2] = temp;
			}

			// Accepted when the walk lands exactly on the line's fixed first note.
			if (baseLineArray[0] == tempArray[0]) {
				// 1拍目が一緒の場合
				System.arraycopy(tempArray, 0, baseLineArray, 0, fillLength);
				break;
			}

			// If the first note is not on the chord's root pitch class, it is also accepted when
			// the walk's first note equals one random chord tone near it. The first note then
			// stays and the rest of the walk is used.
			if (baseLineArray[0] % 12 != chord[0] % 12) {
				// 1拍目が根音ではない場合
				int nearRootNote = getNearNote(chord, baseLineArray[0], 12);

				if (nearRootNote == tempArray[0]) {
					// 1拍目はそのままで2拍目以降を使う
					System.arraycopy(tempArray, 1, baseLineArray, 1, fillLength - 1);
					break;
				}
			}
		}

		// アクセントの拍から2拍後まで長3度離れている場合、間を埋める
		for (int index = 0; index < accent.size(); index++) {
			// Skips an accent whose two-beats-later note is the final slot of a line already
			// ending chromatically, so that approach is left alone.
			if (passingFlg && (accent.get(index) - 1 + 2) == lastIndex) {
				continue;
			}

			// When the notes on an accent beat and two beats later are a major third apart, three
			// times in four the middle beat becomes their average: 40 and 44 give 42 in between.
			if (accent.get(index) - 1 + 2 < length) {
				if (Math.abs(baseLineArray[accent.get(index) - 1] - baseLineArray[accent.get(index) - 1 + 2]) == 4) {
					int chordNextJudge = (int)(Math.random() * 4);

					if (chordNextJudge > 0) {
						baseLineArray[accent.get(index) - 1 + 1] =
								(baseLineArray[accent.get(index) - 1] + baseLineArray[accent.get(index) - 1 + 2]) / 2;
					}
				}
			}
		}

		// A line whose first four notes go x, y, x, y is rebuilt from scratch with new random
		// choices.
		if (length >= 4) {
			if ((baseLineArray[0] == baseLineArray[2]) && (baseLineArray[1] == baseLineArray[3])) {
				// 同じ動きの繰り返しになった場合は作り直す
				return createBaseLine(chord, last, next, length, accent);
			}
		}

		return baseLineArray;
	}

	/**
	 * Picks a random chord tone in baseMinNote..baseMaxNote whose distance from mainNoteNo is
	 * between 1 and distance. Nearer tones are likelier, and -1 is returned when none fits.
	 * mainNoteNo itself may lie outside the range.
	 */
	private int getNearNote(int[] chordNoteArray, int mainNoteNo, int distance) {
		int[] note = chordNoteArray;
		int baseNoteNo = mainNoteNo;

		// 距離ごとの構成音のリスト
		Map<Integer, List<Integer>> distanceMap = new TreeMap<>();
		// Chord values are compared modulo 12, so root-plus-interval sums above 11 still match.
		for (int index = baseMinNote; index <= baseMaxNote; index++) {
			boolean match = false;

			// 構成音と一致するかチェック
			for (int baseIndex : note) {
				if ((index % 12) == (baseIndex % 12)) {
					match = true;
					break;
				}
			}

			if (!match) {
				continue;
			}

			int distanceTemp = Math.abs(baseNoteNo - index);

			// The note itself is excluded, so the choice always moves.
			if (distanceTemp == 0) {
				// 同じ音の場合、処理しない
				continue;
			}

			// The TreeMap keeps distances in ascending order. Each bucket holds pitches in
			// ascending order because the scan runs upward, so allList runs from nearest to
			// farthest.
			if (distance >= distanceTemp) {
				List<Integer> distanceList = distanceMap.get(distanceTemp);
				if (distanceList == null) {
					distanceList = new ArrayList<>();
					distanceMap.put(distanceTemp, distanceList);
				}
				distanceList.add(index);
			}
		}

		List<Integer> allList = new ArrayList<>();
		for (Integer key : distanceMap.keySet()) {
			allList.addAll(distanceMap.get(key));
		}

		int allListSize = allList.size();
		// No chord tone lies within the distance inside the bass range.
		if (allListSize == 0) {
			// 範囲内に構成音がない場合
			return -1;
		}

		// 近い音ほど選ばれやすい重みを設定
		int[] rankRate = new int[allListSize];
		// Weights count down from the list size: three candidates get 3, 2 and 1, so the nearest
		// is picked with probability 3/6.
		for (int index = 0; index < allListSize; index++) {
			rankRate[index] = allListSize - index;
		}

		int rank = getRand(rankRate);

		int noteNo = allList.get(rank);
		return noteNo;
	}

	/**
	 * Returns an index chosen with probability proportional to its weight. It lists each index
	 * once per unit of weight and picks uniformly: [3, 2, 1] becomes [0, 0, 0, 1, 1, 2], drawn
	 * with Math.random() × 6. The only caller passes positive weights.
	 */
	private int getRand(int[] rateArray) {
		int totalRate = 0;
		for (int i = 0; i < rateArray.length; i++) {
			totalRate = totalRate + rateArray[i];
		}

		// 各インデックスを重みの数だけ並べる
		List<Integer> ranRateList = new ArrayList<>();
		// Walking the total once per unit fills the list in index order; count resets each time an
		// index has received its weight.
		int index = 0;
		int rateIndex = 0;
		int count = 0;
		while (index < totalRate) {
			ranRateList.add(rateIndex);

			++index;
			++count;
			if (rateArray[rateIndex] <= count) {
				// 上限に達したので次のrate
				++rateIndex;
				count = 0;
			}
		}

		// The product is below totalRate, so the truncated index always lies inside the list.
		double ran = Math.random() * totalRate;
		return ranRateList.get((int)ran);
	}

	/**
	 * 再生を停止して画面を閉じる
	 */
	private void hideShowView() {
		// 再生中の場合には停止する
		stop();

		// The caller receives RESULT_CLOSE before the screen finishes.
		setResult(RESULT_CLOSE);
		finish();
	}

	/**
	 * Runs again after every invalidateOptionsMenu call, so item states follow play state, storage
	 * and unsaved changes.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show, menu);

		MenuItem changeKeyMenuItem = menu.findItem(R.id.action_change_key);
		MenuItem changeTempoMenuItem = menu.findItem(R.id.action_change_tempo);
		MenuItem playMenuItem = menu.findItem(R.id.action_play);
		MenuItem stopMenuItem = menu.findItem(R.id.action_stop);
		MenuItem changePlayStyleMenuItem = menu.findItem(R.id.action_change_play_style);
		MenuItem editMenuItem = menu.findItem(R.id.action_edit);
		MenuItem overwriteSaveMenuItem = menu.findItem(R.id.action_overwrite_save);
		MenuItem saveNewDataMenuItem = menu.findItem(R.id.action_save_new_data);
		MenuItem deleteDataMenuItem = menu.findItem(R.id.action_delete_data);
		MenuItem showDataMenuItem = menu.findItem(R.id.action_show_data);
		MenuItem shareMenuItem = menu.findItem(R.id.action_share_application);

		// While anything plays, only Stop stays enabled, so nothing can rebuild the chart or start
		// a second player.
		if (mediaPlayer != null) {
			// 再生中
			changeKeyMenuItem.setEnabled(false);
			changeTempoMenuItem.setEnabled(false);
			playMenuItem.setEnabled(false);
			stopMenuItem.setEnabled(true);
			changePlayStyleMenuItem.setEnabled(false);
			editMenuItem.setEnabled(false);
			overwriteSaveMenuItem.setEnabled(false);
			saveNewDataMenuItem.setEnabled(false);
			deleteDataMenuItem.setEnabled(false);
			showDataMenuItem.setEnabled(false);
			shareMenuItem.setEnabled(false);
		} else {
			changeKeyMenuItem.setEnabled(true);
			changeTempoMenuItem.setEnabled(true);
			playMenuItem.setEnabled(true);
			stopMenuItem.setEnabled(false);
			changePlayStyleMenuItem.setEnabled(true);
			editMenuItem.setEnabled(true);
			overwriteSaveMenuItem.setEnabled(true);
			saveNewDataMenuItem.setEnabled(true);
			deleteDataMenuItem.setEnabled(true);
			showDataMenuItem.setEnabled(true);
			shareMenuItem.setEnabled(true);
		}

		// Without the files directory, nothing can be saved or deleted.
		if ((saveDir == null) || (!saveDir.exists())) {
			overwriteSaveMenuItem.setEnabled(false);

			saveNewDataMenuItem.setEnabled(false);
			deleteDataMenuItem.setEnabled(false);
		} else {
			// EDITで変更がある場合のみ設定
			if (!Util.isChangeData(this)) {
				// Overwrite also needs unsaved changes according to Util.isChangeData, and a song
				// name to overwrite.
				overwriteSaveMenuItem.setEnabled(false);
			}

			// ロード前
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			if (songName.equals("")) {
				overwriteSaveMenuItem.setEnabled(false);
			}
		}


		return true;
	}

	/**
	 * Handles each menu action. Most edit the per-song settings or the stored chart and then
	 * redraw, open another screen or share text. Actions that leave this screen call stop() first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		final int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_change_key) {
			// The current target key preselects the dialog. If it is not in the list, the first
			// entry, "C", is preselected.
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

			// The list holds 17 spellings, both sharps and flats, so the user chooses how the
			// transposed chord names are spelled.
			final String[] keyArray = new String[] {"C", "C#", "Db", "D", "D#", "Eb", "E", "F", "F#", "Gb", "G", "G#", "Ab", "A", "A#", "Bb", "B"};

			int keyIndex = 0;
			for (int i = 0; i < keyArray.length; i++) {
				if (changeKey.equals(keyArray[i])) {
					keyIndex = i;
				}
			}

			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.select_key_dialog_title);
			// Picking a key applies it at once: the label is updated and the grid redrawn from the
			// stored chart in the new key. The choice is stored only for a named song.
			builder.setSingleChoiceItems(keyArray, keyIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picking the original key shows the plain key label.
					if (defaultKey.equals(keyArray[which])) {
						keyTextView.setText(getString(R.string.key_text, defaultKey, defaultScale));
					} else {
						keyTextView.setText(getString(R.string.key_text_change, defaultKey, defaultScale, keyArray[which], defaultScale));
					}

					// CHANGEを適用
					String chordChartStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
					chordChartStr = Util.changeKeyRoman(chordChartStr, defaultKey, defaultScale);
					chordChartStr = Util.changeKey(chordChartStr, keyArray[which], defaultScale);

					setChordChart(chordChartStr);

					String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");
					if (!songName.equals("")) {
						// CHANGE時のkeyを保存する
						Util.saveDataString(ShowActivity.this, "ChordChart", "changeKey_" + songName, keyArray[which]);
					}

					dialog.dismiss();
				}
			});
			builder.show();

			return true;
		}
		else if (id == R.id.action_change_tempo) {
			// The tempo only affects playback and the label; the grid itself does not change.
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			int tempo = Util.loadDataInt(this, "ChordChart", "tempo_" + songName, 120);

			// The picker allows 30 to 300. playSong reads the stored value, and above 200 it also
			// shortens the off-beat split.
			final NumberPicker tempoNumberPicker = new NumberPicker(this);
			tempoNumberPicker.setBackgroundColor(Color.WHITE);
			tempoNumberPicker.setMinValue(30);
			tempoNumberPicker.setMaxValue(300);
			tempoNumberPicker.setValue(tempo);

			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.select_tempo_dialog_title);
			builder.setPositiveButton(R.string.button_decide, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					tempoTextView.setText(getString(R.string.tempo_text, tempoNumberPicker.getValue()));

					// The value is stored under "tempo_" plus the current song name, which is
					// empty before the first save.
					String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");

					// 変更後の数値を保存
					Util.saveDataInt(ShowActivity.this, "ChordChart", "tempo_" + songName,
							tempoNumberPicker.getValue());//入力されたデータを設定

					dialog.dismiss();//ダイアログを閉じる
				}
			});
			builder.setView(tempoNumberPicker);
			builder.show();

			return true;
		}
		else if (id == R.id.action_play) {
			// 再生時間(繰り返し回数)

			final NumberPicker loopTimePicker = new NumberPicker(this);
			// Each song plays 1 to 10 times in a row.
			loopTimePicker.setBackgroundColor(Color.WHITE);
			loopTimePicker.setMinValue(1);
			loopTimePicker.setMaxValue(10);
			loopTimePicker.setValue(1);

			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.select_number_of_repetitions_dialog_title);
			builder.setPositiveButton(R.string.button_decide, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 時間(繰り返し回数)
					int loopTime = loopTimePicker.getValue();
					// Refreshing the menu right after starting switches it to the playing state,
					// with only Stop enabled.
					playSong(loopTime);

					invalidateOptionsMenu();

					dialog.dismiss();//ダイアログを閉じる
				}
			});
			builder.setView(loopTimePicker);
			builder.show();

			return true;
		}
		else if (id == R.id.action_stop) {
			// Stop resets the menu through stop() itself.
			stop();
			return true;
		}
		else if (id == R.id.action_change_play_style) {
			// 再生スタイル
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");

			// CHANGE時のkeyを取得する
			String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

			// CHANGEを適用
			String changeChart = Util.loadDataString(this, "ChordChart", "changeData", "");
			changeChart = Util.changeKeyRoman(changeChart, defaultKey, defaultScale);
			changeChart = Util.changeKey(changeChart, changeKey, defaultScale);

			String[] dataArray = changeChart.split(Util.BR);

			// beatを取得
			String beat = "4";
			if (dataArray.length > 1) {
				String beatStr = dataArray[1];
				if (beatStr.length() > 5) {
					beat = beatStr.substring(5);
				}
			}
			int beatInt = Integer.parseInt(beat);

			// Offers the same style lists playSong uses for the chart's current beat; the choice
			// is stored per song.
			String[] playStyleArray = {};
			if (beatInt == 3) {
				playStyleArray = new String[] {"Waltz type1", "Waltz type2", "Waltz type3"};
			}
			else if (beatInt == 4) {
				playStyleArray = new String[] {"Bossa Nova", "Samba", "Latin", "Swing"};
			}
			else if (beatInt == 5) {
				playStyleArray = new String[] {"5 Beats (3 + 2)", "5 Beats (2 + 3)"};
			}
			else if (beatInt == 6) {
				playStyleArray = new String[] {"6 Beats (3 + 3)", "6 Beats (2 + 2 + 2)"};
			}

			// playStyleを取得する
			String playStyle = Util.loadDataString(this, "ChordChart", "play_style_" + songName, "");
			// A stored style missing from the list preselects the first entry, which is also what
			// playSong falls back to.
			int keyIndex = 0;
			for (int i = 0; i < playStyleArray.length; i++) {
				if (playStyle.equals(playStyleArray[i])) {
					keyIndex = i;
				}
			}

			final String[] finalPlayStyleArray = playStyleArray;
			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.select_play_style_dialog_title);
			builder.setSingleChoiceItems(playStyleArray, keyIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");

					// 変更後の値を保存
					Util.saveDataString(ShowActivity.this, "ChordChart", "play_style_" + songName,
							finalPlayStyleArray[which]);//入力されたデータを設定

					dialog.dismiss();
				}
			});
			builder.show();

			return true;
		}
		else if (id == R.id.action_edit) {
			// Editing always opens ChangeActivity. When the chart is shown transposed, the user is
			// first asked whether to rewrite the stored chart in that key.
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

			// With no transposition there is nothing to rewrite, so the edit screen opens
			// directly.
			if (!defaultKey.equals(changeKey)) {
				// keyが変更されている場合

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
				builder.setTitle(R.string.edit_change_key_dialog_title);
				builder.setMessage(R.string.edit_change_key_dialog_message);
				builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// 変更後のkeyを取得する
						String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");
						String changeKey = Util.loadDataString(ShowActivity.this, "ChordChart", "changeKey_" + songName, defaultKey);

						String chordChartStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
						chordChartStr = Util.changeKeyRoman(chordChartStr, defaultKey, defaultScale);
						chordChartStr = Util.changeKey(chordChartStr, changeKey, defaultScale);

						String[] dataArray = chordChartStr.split(Util.BR);

						// 変更後のKEYに書き換える
						StringBuilder sb = new StringBuilder();
						// Rebuilds the stored chart with its key line replaced by the target key
						// plus the original scale: "D" and "m" give "Key:Dm". The transposed lines
						// follow, each ending with Util.BR.
						sb.append("Key:").append(changeKey).append(defaultScale).append(Util.BR);
						for (int index = 1; index < dataArray.length; index++) {
							sb.append(dataArray[index]).append(Util.BR);
						}

						Util.saveDataString(ShowActivity.this, "ChordChart", "changeData", sb.toString());

						// Change画面に遷移
						stop();
						Intent intent = new Intent(ShowActivity.this, ChangeActivity.class);
						// onActivityResult reloads the chart on any return from this request,
						// picking up the rewritten key.
						startActivityForResult(intent, REQUEST_CODE_CHANGE);

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Change画面に遷移
						stop();
						Intent intent = new Intent(ShowActivity.this, ChangeActivity.class);
						startActivityForResult(intent, REQUEST_CODE_CHANGE);

						dialog.dismiss();
					}
				});
				builder.show();
			}
			else {
				// Change画面に遷移
				stop();
				Intent intent = new Intent(ShowActivity.this, ChangeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CHANGE);
			}

			return true;
		}
		else if (id == R.id.action_overwrite_save) {
			// 保存
			if ((saveDir == null) || (!saveDir.exists())) {
				// ストレージが存在しない

				Util.showDialogMessage(this, R.string.save_failed_title, R.string.save_failed_message);
				return true;
			}

			// The confirmation message names the song that will be overwritten.
			final String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String message = getString(R.string.confirm_overwrite_save_message, songName);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.confirm_overwrite_save_title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 共通の変更を行う
					String dataStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
					// The chart is stored only after changeKeyRoman with its own key; the user's
					// transposition is not applied to the saved file.
					dataStr = Util.changeKeyRoman(dataStr, defaultKey, defaultScale);

					String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");

					// Util.saveData reports success; on failure only the error dialog is shown.
					if (Util.saveData(saveDir, songName, dataStr)) {
						// Storing the just-saved chart as "beforeData" sets the reference the "*"
						// title mark is computed against.
						String dataStrTemp = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");

						// 保存後初期化
						Util.saveDataString(ShowActivity.this, "ChordChart", "songName", songName);
						Util.saveDataString(ShowActivity.this, "ChordChart", "beforeData", dataStrTemp);

						String prefix = "";

						// The title gets a "*" prefix when Util.isChangeData still reports
						// changes.
						if (Util.isChangeData(ShowActivity.this)) {
							prefix = "*";
						}

						ActionBar actionBar = getSupportActionBar();
						if (actionBar != null) {
							actionBar.setTitle(prefix + songName);
						}

						invalidateOptionsMenu();

						Toast.makeText(getBaseContext(), R.string.save_success, Toast.LENGTH_LONG).show();
					} else {
						// 失敗
						Util.showDialogMessage(ShowActivity.this, R.string.save_failed_title, R.string.save_failed_message);
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();

			return true;
		}
		else if (id == R.id.action_save_new_data) {
			// 新規保存
			if ((saveDir == null) || (!saveDir.exists())) {
				// ストレージが存在しない

				Util.showDialogMessage(this, R.string.save_failed_title, R.string.save_failed_message);
				return true;
			}

			// Asks for a new file name and saves the chart under it if no file in saveDir has that
			// name.
			final EditText editView = new EditText(this);
			editView.setBackgroundColor(Color.WHITE);
			editView.setTextColor(Color.BLACK);
			editView.setInputType(InputType.TYPE_CLASS_TEXT);

			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.input_save_name_message);
			builder.setView(editView);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String dataStr = editView.getText().toString();

					// Line breaks and tabs are removed and the result trimmed, so the name is a
					// single line. A name that ends up empty saves nothing.
					dataStr = dataStr.replaceAll("\r\n", "");
					dataStr = dataStr.replaceAll("\r", "");
					dataStr = dataStr.replaceAll("\n", "");

					dataStr = dataStr.replace("\t", "");
					dataStr = dataStr.replace("\r", "");
					dataStr = dataStr.replace("\n", "");

					dataStr = dataStr.trim();

					if (dataStr.equals("")) {
						return;
					}

					// 同じ名前がないかチェック
					String[] files = saveDir.list();
					// The name is compared exactly with existing file names in saveDir.
					boolean isSame = false;

					if (files != null) {
						for (String str : files) {
							if (str.equals(dataStr)) {
								isSame = true;
							}
						}
					}

					if (isSame) {
						// 同じ名前が存在する場合、エラー

						Util.showDialogMessage(ShowActivity.this, R.string.save_failed_title, R.string.save_failed_same_message);
						return;
					} else {
						// 共通の変更を行う
						String dataStrTemp = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");

						String chordChart = dataStrTemp;
						chordChart = Util.changeKeyRoman(chordChart, defaultKey, defaultScale);

						// On success, the new name becomes the current song, so later overwrites
						// and per-song settings use it.
						if (Util.saveData(saveDir, dataStr, chordChart) == true) {
							// 保存後初期化
							Util.saveDataString(ShowActivity.this, "ChordChart", "songName", dataStr);
							Util.saveDataString(ShowActivity.this, "ChordChart", "beforeData", dataStrTemp);

							String prefix = "";

							if (Util.isChangeData(ShowActivity.this)) {
								prefix = "*";
							}

							// タイトルを変更
							ActionBar actionBar = getSupportActionBar();
							if (actionBar != null) {
								actionBar.setTitle(prefix + dataStr);
							}

							invalidateOptionsMenu();

							Toast.makeText(getBaseContext(), R.string.save_success, Toast.LENGTH_LONG).show();
						} else {
							// 失敗
							Util.showDialogMessage(ShowActivity.this, R.string.save_failed_title, R.string.save_failed_message);
						}
					}

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();

			return true;
		}
		else if (id == R.id.action_delete_data) {
			// Asks for confirmation, then deletes the current song's file and its per-song key,
			// tempo and style settings, and closes the screen.
			if ((saveDir == null) || (!saveDir.exists())) {
				// ストレージが存在しない

				Util.showDialogMessage(this, R.string.delete_failed_title, R.string.delete_failed_message);
				return true;
			}

			final String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String message = getString(R.string.confirm_delete_message, songName);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.confirm_delete_title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");

					// The file name is the song name itself, as written by Util.saveData with the
					// same name.
					File file = new File(saveDir, songName);
					if (file.delete()) {
						// Settings are cleared only after the file is deleted; a failed delete
						// keeps them and shows an error.
						Util.clearData(ShowActivity.this, "ChordChart", "changeKey_" + songName);
						Util.clearData(ShowActivity.this, "ChordChart", "tempo_" + songName);
						Util.clearData(ShowActivity.this, "ChordChart", "play_style_" + songName);

						Toast.makeText(getBaseContext(), R.string.delete_success, Toast.LENGTH_LONG).show();

						// 画面を閉じる
						hideShowView();
					} else {
						Util.showDialogMessage(ShowActivity.this, R.string.delete_failed_title, R.string.delete_failed_message);
					}

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.show();

			return true;
		}
		else if (id == R.id.action_show_data) {
			// 変更後のKEYのデータを取得する
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

			// Passes the chart to DataActivity through the "showData" preference. When transposed,
			// the user chooses between the transposed text with its rewritten key line and the
			// stored text.
			if (!defaultKey.equals(changeKey)) {
				// keyが変更されている場合

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
				builder.setTitle(R.string.show_data_change_key_dialog_title);
				builder.setMessage(R.string.show_data_change_key_dialog_message);
				builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 変更後のkeyを取得する
						String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");
						String changeKey = Util.loadDataString(ShowActivity.this, "ChordChart", "changeKey_" + songName, defaultKey);

						String chordChartStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
						chordChartStr = Util.changeKeyRoman(chordChartStr, defaultKey, defaultScale);
						chordChartStr = Util.changeKey(chordChartStr, changeKey, defaultScale);

						String[] dataArray = chordChartStr.split(Util.BR);

						// 変更後のKEYに書き換える
						StringBuilder sb = new StringBuilder();
						sb.append("Key:").append(changeKey).append(defaultScale).append(Util.BR);
						for (int index = 1; index < dataArray.length; index++) {
							sb.append(dataArray[index]).append(Util.BR);
						}

						// DataActivity is started in "DATA" mode; it can ask for a reload by
						// returning RESULT_REFLECT.
						Util.saveDataString(ShowActivity.this, "ChordChart", "showData", sb.toString());

						// Data画面に遷移
						stop();
						Intent intent = new Intent(ShowActivity.this, DataActivity.class);
						intent.putExtra("mode", "DATA");
						startActivityForResult(intent, REQUEST_CODE_SHOW_DATA);

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Data画面に遷移
						String dataStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
						Util.saveDataString(ShowActivity.this, "ChordChart", "showData", dataStr);

						// 再生中の場合には停止する
						stop();
						Intent intent = new Intent(ShowActivity.this, DataActivity.class);
						intent.putExtra("mode", "DATA");
						startActivityForResult(intent, REQUEST_CODE_SHOW_DATA);

						dialog.dismiss();
					}
				});
				builder.show();
			}
			else {
				String dataStr = Util.loadDataString(this, "ChordChart", "changeData", "");
				Util.saveDataString(this, "ChordChart", "showData", dataStr);

				// 再生中の場合には停止する
				stop();
				Intent intent = new Intent(ShowActivity.this, DataActivity.class);
				intent.putExtra("mode", "DATA");
				startActivityForResult(intent, REQUEST_CODE_SHOW_DATA);
			}

			return true;
		}
		else if (id == R.id.action_share_application) {
			// 内容を取得して共有する
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			String changeKey = Util.loadDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);

			// Shares the chart as plain text, transposed or as stored, through any app that
			// accepts ACTION_SEND.
			if (!defaultKey.equals(changeKey)) {
				// keyが変更されている場合

				//ダイアログ（アラート表示）
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
				builder.setTitle(R.string.share_change_key_dialog_title);
				builder.setMessage(R.string.share_data_change_key_dialog_message);
				builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 変更後のkeyを取得する
						String songName = Util.loadDataString(ShowActivity.this, "ChordChart", "songName", "");
						String changeKey = Util.loadDataString(ShowActivity.this, "ChordChart", "changeKey_" + songName, defaultKey);

						String chordChartStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");
						chordChartStr = Util.changeKeyRoman(chordChartStr, defaultKey, defaultScale);
						chordChartStr = Util.changeKey(chordChartStr, changeKey, defaultScale);

						String[] dataArray = chordChartStr.split(Util.BR);

						// 変更後のKEYに書き換える
						StringBuilder sb = new StringBuilder();
						sb.append("Key:").append(changeKey).append(defaultScale).append(Util.BR);
						for (int index = 1; index < dataArray.length; index++) {
							sb.append(dataArray[index]).append(Util.BR);
						}

						stop();

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
						// If no app accepts the text, ActivityNotFoundException is turned into an
						// error dialog instead of ending the screen.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ShowActivity.this, R.style.DialogTheme));
							builder.setTitle(R.string.share_application_failed_title);
							builder.setMessage(R.string.share_application_failed_message);
							builder.setPositiveButton(R.string.button_ok, null);
							builder.show();
						}

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String dataStr = Util.loadDataString(ShowActivity.this, "ChordChart", "changeData", "");

						stop();

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, dataStr);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ShowActivity.this, R.style.DialogTheme));
							builder.setTitle(R.string.share_application_failed_title);
							builder.setMessage(R.string.share_application_failed_message);
							builder.setPositiveButton(R.string.button_ok, null);
							builder.show();
						}

						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				String dataStr = Util.loadDataString(this, "ChordChart", "changeData", "");

				stop();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, dataStr);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
					builder.setTitle(R.string.share_application_failed_title);
					builder.setMessage(R.string.share_application_failed_message);
					builder.setPositiveButton(R.string.button_ok, null);
					builder.show();
				}
			}

			return true;
		}

		// Any other item, including the action-bar home item, goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * After the edit or data screen, reloads the title, key, beat and grid from the stored chart.
	 * The transposition is reset to the chart's own key, since the edit may have rewritten the key
	 * line.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads after any return from the edit screen, but from the data screen only with result
		// RESULT_REFLECT.
		if ((requestCode == REQUEST_CODE_CHANGE)
				|| ((requestCode == REQUEST_CODE_SHOW_DATA) && (resultCode == DataActivity.RESULT_REFLECT))) {

			// The title gets "*" while Util.isChangeData reports changes not yet saved.
			String prefix = "";
			if (Util.isChangeData(this)) {
				prefix = "*";
			}
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(prefix + Util.loadDataString(this, "ChordChart", "songName", ""));
			}

			// keyを取得
			String key = "C";
			// Same key parsing as onCreate, because the edit screen may have changed the chart's
			// key line.
			String changeData = Util.loadDataString(this, "ChordChart", "changeData", "");
			String[] dataArray = changeData.split(Util.BR);
			if (dataArray.length > 0) {
				String keyStr = dataArray[0];
				if (keyStr.length() > 4) {
					key = keyStr.substring(4);
				}
			}

			// defaultKey/defaultScaleを設定
			if (key.endsWith("m")) {
				// defaultKey and defaultScale are updated here because every later transposition
				// uses them as the source key.
				defaultKey = key.substring(0, key.length() - 1);
				defaultScale = "m";
			}
			else {
				defaultKey = key;
				defaultScale = "";
			}

			// CHANGE時のkeyを保存する
			String songName = Util.loadDataString(this, "ChordChart", "songName", "");
			if (!songName.equals("")) {
				// The stored target key becomes the new original key, so the grid, playback and
				// menus stop transposing until a new key is picked.
				Util.saveDataString(this, "ChordChart", "changeKey_" + songName, defaultKey);
			}
			// The label always shows the plain key, matching the reset above.
			keyTextView.setText(getString(R.string.key_text, defaultKey, defaultScale));

			// beatを取得
			String beat = "4";
			if (dataArray.length > 1) {
				String beatStr = dataArray[1];
				if (beatStr.length() > 5) {
					beat = beatStr.substring(5);
				}
			}
			// The beat label is refreshed as well; playSong and the play-style menu read the beat
			// from the stored chart themselves.
			beatTextView.setText(getString(R.string.beat_text, beat));

			// As on opening, the chart is drawn through numerals in its own key.
			setChordChart(Util.changeKey(Util.changeKeyRoman(changeData, defaultKey, defaultScale), defaultKey, defaultScale));

			// The save state may have changed, so overwrite may need enabling or disabling.
			invalidateOptionsMenu();
		}
	}

	/**
	 * The Up button asks before discarding unsaved changes, then stops playback and leaves through
	 * onBackPressed. Unlike the back key path, this path sets no RESULT_CLOSE.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		// 変更後のデータを取得して比較する
		if (Util.isChangeData(this)) {
			// 破棄前
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
			builder.setTitle(R.string.data_dispose_title);
			builder.setMessage(R.string.data_dispose_message);
			builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Playback is stopped before leaving so no player outlives the screen.
					stop();

					onBackPressed();

					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.create().show();
		}
		else {
			// No unsaved changes: the screen leaves without asking.
			stop();
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The back key is consumed and leaves through hideShowView, after confirmation if there are
	 * unsaved changes, so the caller gets RESULT_CLOSE. Other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Util.isChangeDataで変更後のデータを取得して比較する
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 破棄前
			if (Util.isChangeData(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
				builder.setTitle(R.string.data_dispose_title);
				builder.setMessage(R.string.data_dispose_message);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						hideShowView();

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.create().show();
			} else {
				// hideShowView stops playback before finishing.
				hideShowView();
			}
			return true;
		}
		return false;
	}

	/**
	 * Playback never continues in the background: leaving the foreground stops and releases the
	 * player and resets the menu.
	 */
	@Override
	public void onPause() {
		super.onPause();

		stop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// While this screen is shown, the volume keys adjust the music stream that the MediaPlayer
		// output uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}

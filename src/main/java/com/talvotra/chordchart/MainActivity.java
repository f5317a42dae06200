/*
 * Shows the song list screen: each file in the app's internal files directory becomes a tappable
 * row, sorted by name, under a title bar and above an adaptive banner ad. Tapping a row reads the
 * file, takes a key from its first line, passes the text through Util.changeKey, and stores the
 * result and the song name with Util.saveDataString before opening ShowActivity. The create menu
 * item does the same with blank data. Other menu items gather all songs into one text for
 * DataActivity or a share intent, open InfoActivity, or open a sample-data link. saveDir and
 * dataListView are set in onCreate and used by the later methods, and the list is rebuilt when
 * ShowActivity or DataActivity returns.
 */
package com.talvotra.chordchart;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult refreshes the list only for
     * REQUEST_CODE_SHOW and REQUEST_CODE_ALL_DATA, so returning from InfoActivity leaves the list
     * as it is.
     */
    private static final int REQUEST_CODE_SHOW = 1;
    private static final int REQUEST_CODE_INFO = 2;
    private static final int REQUEST_CODE_ALL_DATA = 3;

    private AdView adView;
    /**
     * Internal files directory, set in onCreate; its file names are used as the song names and
     * each file's text is read as that song's data.
     */
    private File saveDir;

    /**
     * Vertical container inside the ScrollView that setDataList empties and refills with one row
     * per song.
     */
    private LinearLayout dataListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before setDataList runs below, since that method lists this directory.
        saveDir = getFilesDir();
        invalidateOptionsMenu();

        // The whole screen is built in code inside the layout's RelativeLayout; ll stacks, top to
        // bottom, a 7 px gray strip, a 26 px black strip, the title, the scrolling song list and
        // finally the ad.
        RelativeLayout parentLayout = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.BLACK);
        ll.setPadding(0, 0, 0, 0);
        parentLayout.addView(ll, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout ll1 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setBackgroundColor(Color.GRAY);
        // Sizes and text sizes in this class are raw pixels, not dp, so they look different on
        // screens of different density.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 7);
        ll.addView(ll1, lp1);

        LinearLayout ll2 = new LinearLayout(this);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 26);
        ll.addView(ll2, lp2);

        LinearLayout ll3 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.addView(ll3, lp3);

        TextView titleText = new TextView(this);
        titleText.setText(R.string.title_song_list);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
        titleText.setGravity (Gravity.CENTER_VERTICAL);
        titleText.setTypeface (Typeface.SANS_SERIF, Typeface.NORMAL);
        titleText.setBackgroundColor(Color.BLUE);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(15, 0, 0, 0);

        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tp.setMargins(3, 3, 3, 3);
        ll3.addView(titleText, new LinearLayout.LayoutParams(tp));

        ScrollView sv = new ScrollView(this);
        // A height of 1 with weight 1 makes the ScrollView take whatever height the fixed-height
        // views leave, so the ad added later stays at the bottom instead of being pushed off
        // screen.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 1);
        ll.addView(sv, lp);

        dataListView = new LinearLayout(this);
        dataListView.setOrientation(LinearLayout.VERTICAL);
        sv.addView(dataListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fills the list only after dataListView has been attached to the ScrollView.
        setDataList();

        // 広告取得
        adView = new AdView(this);
        adView.setAdUnitId("");
        // The banner size is based on the screen width, and its height in pixels is reused just
        // below as the layout height of the ad slot.
        AdSize adSize = getAdSize();
        //　広告サイズを設定
        adView.setAdSize(adSize);
        //　広告関連Viewをレイアウトに追加
        ll.addView(adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to dp because the adaptive banner call takes a dp
     * width; for example 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int)(widthPixels / density);

        // 適応性のあるバナー広告サイズを取得
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void setDataList() {
        // Removing old rows first lets this run again after a child activity returns without
        // duplicating rows.
        dataListView.removeAllViews();
        // Kept because inside the anonymous click listener "this" refers to the listener, not the
        // activity.
        final MainActivity mainActivity = this;
        String[] list = saveDir.list();
        // File.list returns null when the directory cannot be read; the list then stays empty.
        if(list == null) {
            return;
        }
        List<String> dataList = new ArrayList<>();
        for(String name : list) {
            // An entry named instant-run is not treated as a song, here and in getAllData.
            if(!name.equals("instant-run")) {
                dataList.add(name);
            }
        }
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones,
        // e.g. "Zoo" before "apple".
        Collections.sort(dataList);
        for(int i=0; i < dataList.size(); i++) {
            final String songName = dataList.get(i);

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBackgroundColor(Color.WHITE);
            // Each row is a fixed 105 px tall; the text view inside fills its width through weight
            // 1 on a width of 1.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 105);
            lp.setMargins(0, 0, 0, 0);
            dataListView.addView(ll, lp);

            TextView textView = new TextView(this);
            textView.setText(songName);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 65);
            textView.setTypeface (Typeface.SERIF, Typeface.NORMAL);
            textView.setBackgroundColor(Color.BLACK);
            textView.setTextColor(Color.WHITE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A missing or unreadable file yields an empty string, and splitting that
                    // gives one empty element, so lines[0] still exists.
                    String data = readData(saveDir, songName);
                    String[] lines = data.split(Util.BR);
                    String keyString = lines[0];
                    String beforeKey = "";
                    String afterKey = "";
                    // The key is whatever follows the first four characters of the first line,
                    // then a trailing m is dropped; a first line "abcdAm" gives "A", and a line of
                    // four characters or fewer gives an empty key. getAllData repeats these steps,
                    // so change both together.
                    if(keyString.length() > 4) {
                        beforeKey = keyString.substring(4);
                    }
                    if(!beforeKey.isEmpty() && beforeKey.endsWith("m")) {
                        beforeKey = beforeKey.substring(0, beforeKey.length()-1);
                    }
                    // afterKey stays empty here; the text returned by Util.changeKey is what gets
                    // stored.
                    data = Util.changeKey(data, beforeKey, afterKey);

                    // The before and change entries start out with the same text, and the song
                    // name is stored alongside them before ShowActivity is started.
                    Util.saveDataString(mainActivity, "ChordChart", "beforeData", data);
                    Util.saveDataString(mainActivity, "ChordChart", "changeData", data);
                    Util.saveDataString(mainActivity, "ChordChart", "songName", songName);
                    Intent intent = new Intent(mainActivity, ShowActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SHOW);
                }
            });
            textView.setPadding(15, 0, 0, 0);

            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, 1);
            tp.setMargins(3, 0, 3, 3);
            ll.addView(textView, tp);

            // Util.setOnTouchListener is given the row's normal background colour, black.
            Util.setOnTouchListener(textView, Color.BLACK);
        }
    }
    /**
     * Reads the file line by line and appends Util.BR after every line, including the last, so
     * non-empty content ends with Util.BR. A missing file or an IOException gives "". The finally
     * block closes the readers on both the return path and the error path.
     */
    private String readData(File saveDir, String saveFileName) {
        File file = new File(saveDir, saveFileName);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(Util.BR);
            }
            return sb.toString();
        } catch (IOException e) {
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds one text of all songs in the same order as the list: a "Title:" line with the file
     * name, then the Util.changeKey output using the same key extraction as the row click handler.
     * Returns "" when the directory cannot be listed.
     */
    private String getAllData() {
        String[] list = saveDir.list();
        if(list == null) {
            return "";
        }
        List<String> dataList = new ArrayList<>();
        for(String name : list) {
            if(!name.equals("instant-run")) {
                dataList.add(name);
            }
        }
        Collections.sort(dataList);

        StringBuilder sb = new StringBuilder();
        for(int i=0; i < dataList.size(); i++) {
            String songName = dataList.get(i);
            sb.append("Title:");
            sb.append(songName);
            sb.append(Util.BR);

            String data = readData(saveDir, songName);
            String[] lines = data.split(Util.BR);
            String keyString = lines[0];
            String beforeKey = "";
            String afterKey = "";
            if(keyString.length() > 4) {
                beforeKey = keyString.substring(4);
            }
            if(!beforeKey.isEmpty() && beforeKey.endsWith("m")) {
                beforeKey = beforeKey.substring(0, beforeKey.length()-1);
            }
            sb.append(Util.changeKey(data, beforeKey, afterKey));
        }
        return sb.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The create item is enabled every time the menu is built.
        menu.findItem(R.id.action_create).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(id == R.id.action_create) {
            // A new song starts from Util.changeKey on empty input and an empty song name, stored
            // under the same three names used when an existing song is opened.
            String data = Util.changeKey("","","");
            Util.saveDataString(this, "ChordChart", "beforeData", data);
            Util.saveDataString(this, "ChordChart", "changeData", data);
            Util.saveDataString(this, "ChordChart", "songName", "");
            Intent intent = new Intent(this, ShowActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SHOW);
            return true;
        }else if(id == R.id.action_show_all_data) {
            // The combined text is handed over through Util.saveDataString rather than the intent;
            // only the mode extra "ALL DATA" travels in the intent.
            Util.saveDataString(this, "ChordChart", "showAllData", getAllData());
            Intent intent = new Intent(this, DataActivity.class);
            intent.putExtra("mode", "ALL DATA");
            startActivityForResult(intent, REQUEST_CODE_ALL_DATA);
            return true;
        }else if(id == R.id.action_share_application_all) {
            String sendText = getAllData();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
            try{
                // If no installed app accepts ACTION_SEND with text/plain, the exception is caught
                // and a dialog reports the failure instead of the activity crashing.
                startActivity(sendIntent);
            }catch(ActivityNotFoundException e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
                builder.setTitle(R.string.share_application_failed_title);
                builder.setMessage(R.string.share_application_failed_message);
                builder.setPositiveButton(R.string.button_ok, null);
                builder.show();
            }
            return true;
        }else if(id == R.id.action_info) {
            Intent intent = new Intent(this, InfoActivity.class);
            startActivityForResult(intent, REQUEST_CODE_INFO);
            return true;
        }else if(id == R.id.action_sample_data) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
            builder.setTitle(R.string.sample_data_title);
            builder.setMessage(R.string.sample_data_message);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The link is opened only after the user confirms with OK; cancel just closes
                    // the dialog.
                    Uri uri = Uri.parse(getString(R.string.sample_data_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // resultCode and the returned intent are ignored; any return from ShowActivity or
        // DataActivity rebuilds the list from the directory's current contents.
        if(requestCode == REQUEST_CODE_SHOW) {
            setDataList();
        }else if(requestCode == REQUEST_CODE_ALL_DATA) {
            setDataList();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses, and in onResume it is resumed after the
        // activity resumes.
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);

        if(adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

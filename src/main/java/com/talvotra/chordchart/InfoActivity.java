/*
 * Builds an information screen entirely in code inside the infoRelativeLayout from activity_info:
 * a black outer column holds a white scroll view, whose rows show the app version, a share action,
 * a privacy policy link and two other apps. Each row is a clickable LinearLayout. The version,
 * policy and other-app rows open a confirmation dialog, and its OK button opens a URL taken from a
 * string resource; the share row sends a plain-text intent instead. addLine and addLargeLine
 * insert separators, and the order of the addView calls is the top-to-bottom order on screen. The
 * back key and the action bar arrow both leave the screen.
 */
package com.talvotra.chordchart;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById on the next lines, or
        // infoRelativeLayout would be null and the first addView would throw.
        setContentView(R.layout.activity_info);

        // アクションバーにタイトルおよびミニ画像，戻るアイコンを表示
        final ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so the title and
        // up arrow are then skipped and the rest of the screen still builds.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true); // ActionBarに戻るボタンを追加
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(getString(R.string.info_title));
        }

        // Every view below is created in code and hangs off this container from the layout
        // resource; nothing else in the layout is touched.
        RelativeLayout infoRelativeLayout = findViewById(R.id.infoRelativeLayout);

        // 外枠のLayout
        LinearLayout frameLayout = new LinearLayout(this);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        // The black background shows through only above the scroll view, where the 3px line sits,
        // and so forms a dark top border.
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setPadding(0, 0, 0, 0);
        infoRelativeLayout.addView(frameLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // スクロールするLayoutの上枠線
        View lineView = new View(this);
        lineView.setBackgroundColor(Color.BLACK);
        // Height 3 is raw pixels, so the border is thicker on low-density screens than on
        // high-density ones.
        frameLayout.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));

        // 説明のScrollView
        ScrollView infoScrollView = new ScrollView(this);
        infoScrollView.setBackgroundColor(Color.WHITE);
        // With the 3px line already added, this MATCH_PARENT child fills the remaining height of
        // the column.
        frameLayout.addView(infoScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ScrollViewに追加するLayout
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout.LayoutParams is used because ScrollView is a FrameLayout subclass and
        // expects that params type for its single child.
        infoScrollView.addView(innerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // バージョン情報表示エリア
        LinearLayout versionLayout = new LinearLayout(this);
        versionLayout.setOrientation(LinearLayout.VERTICAL);
        versionLayout.setBackgroundColor(Color.WHITE);
        // Tapping the version row asks for confirmation before leaving the app for the store page
        // at google_store_url.
        versionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // The ContextThemeWrapper applies R.style.DialogTheme to this dialog only, not to
                // the activity.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(InfoActivity.this, R.style.DialogTheme));
                dialogBuilder.setTitle(R.string.google_store_title);

                // ダイアログのメッセージ
                dialogBuilder.setMessage(R.string.google_store_message);

                // OKボタン
                dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // google_store_url is also appended to the share text in the recommend
                        // row, so changing it changes both places.
                        Uri uri = Uri.parse(getString(R.string.google_store_url));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        // Dismissing after startActivity closes the dialog, so it is gone if the
                        // user returns to this screen.
                        dialog.dismiss();
                    }
                });

                // Cancelボタン
                dialogBuilder.setNegativeButton(R.string.button_cancel, null);

                dialogBuilder.show();
          }
        });
        innerLayout.addView(versionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // White, the row's own background color, is passed along with the row; the same call is
        // made for every clickable row below.
        Util.setOnTouchListener(versionLayout, Color.WHITE);

        TextView versionTextView = new TextView(this);
        // Sizes are in raw pixels (COMPLEX_UNIT_PX), not sp, so text is not scaled by screen
        // density or the user's font size. Titles use 52px and details 47px throughout the screen.
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        versionTextView.setTextColor(Color.BLACK);
        // BOTTOM on the title and TOP on the detail below pull the two lines toward each other
        // within their row.
        versionTextView.setGravity(Gravity.BOTTOM);
        versionTextView.setText(R.string.version_title);
        // The title is indented 26px and its detail 78px, so every detail line sits 52px further
        // right than its title.
        versionTextView.setPadding(26, 26, 0, 0);
        versionLayout.addView(versionTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // getVersionName returns an empty string when the package lookup fails, so the detail line
        // is then blank rather than missing.
        String versionName = getVersionName();
        TextView versionTextDetail = new TextView(this);
        versionTextDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 47.0F);
        versionTextDetail.setTextColor(Color.GRAY);
        versionTextDetail.setGravity(Gravity.TOP);
        versionTextDetail.setText(versionName);
        versionTextDetail.setPadding(78, 0, 0, 26);
        versionLayout.addView(versionTextDetail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Line
        addLine(innerLayout);

        LinearLayout recommendLayout = new LinearLayout(this);
        recommendLayout.setOrientation(LinearLayout.VERTICAL);
        recommendLayout.setBackgroundColor(Color.WHITE);
        // Tapping the recommend row sends the share intent directly, without a chooser, so the
        // system picks or asks for the target app.
        recommendLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                String shareSubject = getString(R.string.recommend_this_app_subject);
                // Example layout of the text: the title, a newline, the message, a newline, then
                // the store URL, so receivers that only read EXTRA_TEXT still get the link.
                String shareText = getString(R.string.recommend_this_app_title) + "\n" + getString(R.string.recommend_this_app_message) + "\n" + getString(R.string.google_store_url);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // text/plain restricts the targets to apps that declare they accept plain text
                // with ACTION_SEND.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject); // for mail system to send
                intent.putExtra(Intent.EXTRA_TEXT, shareText); // for SNS to send

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // ActivityNotFoundException is raised when no installed app handles the send
                    // intent; an error dialog is shown instead of the app crashing.
                    Util.showDialogMessage(InfoActivity.this, R.string.share_application_failed_title, R.string.share_application_failed_message);
                }
            }
        });
        innerLayout.addView(recommendLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Util.setOnTouchListener(recommendLayout, Color.WHITE);

        TextView recommendTextTitle = new TextView(this);
        recommendTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        recommendTextTitle.setTextColor(Color.BLACK);
        recommendTextTitle.setGravity(Gravity.BOTTOM);
        recommendTextTitle.setText(R.string.recommend_this_app);
        recommendTextTitle.setPadding(26, 26, 0, 0);
        recommendLayout.addView(recommendTextTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView recommendTextDetail = new TextView(this);
        recommendTextDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 47.0F);
        recommendTextDetail.setTextColor(Color.GRAY);
        recommendTextDetail.setGravity(Gravity.TOP);
        recommendTextDetail.setText(R.string.recommend_this_app_description);
        recommendTextDetail.setPadding(78, 0, 0, 26);
        recommendLayout.addView(recommendTextDetail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Line
        addLine(innerLayout);

        LinearLayout privacyPolicyLayout = new LinearLayout(this);
        privacyPolicyLayout.setOrientation(LinearLayout.VERTICAL);
        privacyPolicyLayout.setBackgroundColor(Color.WHITE);
        // Same confirm-then-open pattern as the version row, but it opens privacy_policy_url with
        // the privacy policy title and message.
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(InfoActivity.this, R.style.DialogTheme));
                dialogBuilder.setTitle(R.string.privacy_policy_title);

                // ダイアログのメッセージ
                dialogBuilder.setMessage(R.string.privacy_policy_message);

                // OKボタン
                dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        dialog.dismiss();
                    }
                });

                // Cancelボタン
                dialogBuilder.setNegativeButton(R.string.button_cancel, null);

                dialogBuilder.show();
            }
        });
        innerLayout.addView(privacyPolicyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Util.setOnTouchListener(privacyPolicyLayout, Color.WHITE);

        TextView privacyPolicyTextTitle = new TextView(this);
        privacyPolicyTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        privacyPolicyTextTitle.setTextColor(Color.BLACK);
        privacyPolicyTextTitle.setGravity(Gravity.BOTTOM);
        privacyPolicyTextTitle.setText(R.string.privacy_policy);
        privacyPolicyTextTitle.setPadding(26, 26, 0, 0);
        privacyPolicyLayout.addView(privacyPolicyTextTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView privacyPolicyTextDetail = new TextView(this);
        privacyPolicyTextDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 47.0F);
        privacyPolicyTextDetail.setTextColor(Color.GRAY);
        privacyPolicyTextDetail.setGravity(Gravity.TOP);
        privacyPolicyTextDetail.setText(R.string.privacy_policy_description);
        privacyPolicyTextDetail.setPadding(78, 0, 0, 26);
        privacyPolicyLayout.addView(privacyPolicyTextDetail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The triple rule set here and again below brackets the colored header, setting the
        // other-apps section apart from the rows above.
        addLargeLine(innerLayout);

        TextView otherApplicationTextTitle = new TextView(this);
        otherApplicationTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        // Light blue, rgb(192, 192, 255), marks the header as a section title; it has no click
        // listener, unlike the white rows.
        otherApplicationTextTitle.setBackgroundColor(Color.rgb(192, 192, 255));
        otherApplicationTextTitle.setTextColor(Color.BLACK);
        otherApplicationTextTitle.setGravity(Gravity.CENTER_VERTICAL);
        otherApplicationTextTitle.setText(R.string.other_app_title);
        // Vertical padding of 13px, half the 26px used elsewhere, keeps the header band shorter
        // than a row.
        otherApplicationTextTitle.setPadding(26, 13, 0, 13);
        innerLayout.addView(otherApplicationTextTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addLargeLine(innerLayout);

        LinearLayout otherApplicationLayout1 = new LinearLayout(this);
        otherApplicationLayout1.setOrientation(LinearLayout.HORIZONTAL);
        otherApplicationLayout1.setBackgroundColor(Color.WHITE);
        // Both other-app rows reuse the store dialog's title and message, and differ from the
        // version row only in the URL they open.
        otherApplicationLayout1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(InfoActivity.this, R.style.DialogTheme));
                dialogBuilder.setTitle(R.string.google_store_title);

                // ダイアログのメッセージ
                dialogBuilder.setMessage(R.string.google_store_message);

                // OKボタン
                dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Uri uri = Uri.parse(getString(R.string.other_app_google_store_url1));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        dialog.dismiss();
                    }
                });

                // Cancelボタン
                dialogBuilder.setNegativeButton(R.string.button_cancel, null);

                dialogBuilder.show();
            }
        });
        innerLayout.addView(otherApplicationLayout1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Util.setOnTouchListener(otherApplicationLayout1, Color.WHITE);

        LinearLayout otherApplicationTextLayout1 = new LinearLayout(this);
        otherApplicationTextLayout1.setOrientation(LinearLayout.VERTICAL);
        // Width 1 with weight 1 gives the text column all space the icon leaves. Example on a
        // 1080px wide row: the icon takes 189px, the remaining 1080 - 189 - 1 = 890px goes to the
        // only weighted child, so the text column is 891px wide and the icon stays at the right
        // edge.
        otherApplicationLayout1.addView(otherApplicationTextLayout1, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView otherApplication1TextTitle = new TextView(this);
        otherApplication1TextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        otherApplication1TextTitle.setTextColor(Color.BLACK);
        otherApplication1TextTitle.setGravity(Gravity.BOTTOM);
        otherApplication1TextTitle.setText(R.string.other_app_title1);
        otherApplication1TextTitle.setPadding(26, 26, 0, 0);
        otherApplicationTextLayout1.addView(otherApplication1TextTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView otherApplication1TextDetail = new TextView(this);
        otherApplication1TextDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 47.0F);
        otherApplication1TextDetail.setTextColor(Color.GRAY);
        otherApplication1TextDetail.setGravity(Gravity.TOP);
        otherApplication1TextDetail.setText(R.string.other_app_message1);
        otherApplication1TextDetail.setPadding(78, 0, 0, 26);
        otherApplicationTextLayout1.addView(otherApplication1TextDetail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iconImage1 = new ImageView(this);
        iconImage1.setImageResource(R.drawable.perfect_pitch_training_icon);
        iconImage1.setPadding(10, 10, 10, 10);
        // The icon is a fixed 189 by 189 pixel square, with 10px padding on each side leaving a
        // 169px image area; it is added after the text column, so it lands on the right.
        otherApplicationLayout1.addView(iconImage1, new LinearLayout.LayoutParams(189, 189));

        // This thin line separates the first other-app row from the second.
        addLine(innerLayout);

        LinearLayout otherApplicationLayout2 = new LinearLayout(this);
        otherApplicationLayout2.setOrientation(LinearLayout.HORIZONTAL);
        otherApplicationLayout2.setBackgroundColor(Color.WHITE);
        // Same as the first other-app row, except that OK opens other_app_google_store_url2.
        otherApplicationLayout2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(InfoActivity.this, R.style.DialogTheme));
                dialogBuilder.setTitle(R.string.google_store_title);

                // ダイアログのメッセージ
                dialogBuilder.setMessage(R.string.google_store_message);

                // OKボタン
                dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Uri uri = Uri.parse(getString(R.string.other_app_google_store_url2));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        dialog.dismiss();
                    }
                });

                // Cancelボタン
                dialogBuilder.setNegativeButton(R.string.button_cancel, null);

                dialogBuilder.show();
            }
        });
        innerLayout.addView(otherApplicationLayout2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Util.setOnTouchListener(otherApplicationLayout2, Color.WHITE);

        LinearLayout otherApplicationTextLayout2 = new LinearLayout(this);
        otherApplicationTextLayout2.setOrientation(LinearLayout.VERTICAL);
        // Same weighted text column as the first app row, so both icons line up at the same right
        // edge.
        otherApplicationLayout2.addView(otherApplicationTextLayout2, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView otherApplication2TextTitle = new TextView(this);
        otherApplication2TextTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52.0F);
        otherApplication2TextTitle.setTextColor(Color.BLACK);
        otherApplication2TextTitle.setGravity(Gravity.BOTTOM);
        otherApplication2TextTitle.setText(R.string.other_app_title2);
        otherApplication2TextTitle.setPadding(26, 26, 0, 0);
        otherApplicationTextLayout2.addView(otherApplication2TextTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView otherApplication2TextDetail = new TextView(this);
        otherApplication2TextDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, 47.0F);
        otherApplication2TextDetail.setTextColor(Color.GRAY);
        otherApplication2TextDetail.setGravity(Gravity.TOP);
        otherApplication2TextDetail.setText(R.string.other_app_message2);
        otherApplication2TextDetail.setPadding(78, 0, 0, 26);
        otherApplicationTextLayout2.addView(otherApplication2TextDetail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iconImage2 = new ImageView(this);
        iconImage2.setImageResource(R.drawable.imaginary_calculator_icon);
        iconImage2.setPadding(10, 10, 10, 10);
        otherApplicationLayout2.addView(iconImage2, new LinearLayout.LayoutParams(189, 189));

        // The trailing line closes the list under the last row.
        addLine(innerLayout);

    }

    /**
     * Appends a 1px gray rule spanning the full width; it draws the thin separator between
     * neighbouring rows.
     */
    private void addLine(LinearLayout innerLayout)
    {
        View lineView = new View(this);
        lineView.setBackgroundColor(Color.GRAY);
        innerLayout.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Appends three 2px strips, gray, white and gray, giving a 6px double rule used around the
     * section header. The white middle strip relies on the scroll content behind it, so the strips
     * must stay in this order.
     */
    private void addLargeLine(LinearLayout innerLayout)
    {
        View lineView1 = new View(this);
        lineView1.setBackgroundColor(Color.GRAY);
        innerLayout.addView(lineView1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        View lineView2 = new View(this);
        lineView2.setBackgroundColor(Color.WHITE);
        innerLayout.addView(lineView2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

        View lineView3 = new View(this);
        lineView3.setBackgroundColor(Color.GRAY);
        innerLayout.addView(lineView3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
    }

    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        // Starts as an empty string so a failed lookup still returns a non-null value for setText.
        String versionName = "";
        try {
            // Flag 0 requests only the basic package info, which is enough for versionName.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), /*flag=*/0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged; the method carries on and returns the empty default.
            e.printStackTrace();
        }

        return versionName;
    }

    private void hideInfoView() {
        // finish closes this activity, returning to whichever screen started it.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // アクションバーの戻るが押された
        onBackPressed();
        return true;
    }

    // ハードウェア/ナビゲーション/戻るボタンが押されたことを検出
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen through hideInfoView, and returning true consumes the
        // event so no further back handling runs. Every other key returns false, reporting it as
        // not handled by this method.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                hideInfoView();
                return true;
        }
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}

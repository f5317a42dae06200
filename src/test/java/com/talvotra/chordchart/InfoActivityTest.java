/*
 * Drives the information screen. Each row is found by its label text and tapped; rows that open a
 * web page first ask in a dialog, and the address or share text of the started intent is compared
 * with string resources. Robolectric records started activities rather than launching them, which
 * lets each target be read back.
 */
package com.talvotra.chordchart;

import static com.talvotra.chordchart.TestSupport.answer;
import static com.talvotra.chordchart.TestSupport.started;
import static com.talvotra.chordchart.TestSupport.text;
import static com.talvotra.chordchart.TestSupport.texts;
import static com.talvotra.chordchart.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private InfoActivity activity;

    @Before
    public void setUp() {
        // A new screen per test, so each test starts from the rows as first drawn.
        activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    /** Taps the row that holds the text. */
    private void tapRow(int textId) {
        View view = text(activity, activity.getString(textId));
        // Labels carry no click listener, so the walk climbs parents to the first view that has
        // one, which is the row that reacts to taps.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Drains the main looper so the dialog or intent the tap posts is in place before the
        // caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** Answers OK in the dialog and returns the address that opens. */
    private Uri confirmedView() {
        // The web address opens only after the positive answer.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private Uri url(int id) {
        return Uri.parse(activity.getString(id));
    }

    @Test
    public void versionRowShowsTheVersionAndOpensTheStore() {
        // The version label is taken from the build config, so it follows whatever version is
        // built.
        assertTrue(texts(activity).contains(BuildConfig.VERSION_NAME));
        tapRow(R.string.version_title);
        assertEquals(url(R.string.google_store_url), confirmedView());
    }

    @Test
    public void recommendSharesTheAppAndPrivacyPolicyOpensItsPage() {
        tapRow(R.string.recommend_this_app);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(activity.getString(R.string.recommend_this_app_subject), intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text ends with the store address, so the message points to the app's page.
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.google_store_url)));

        tapRow(R.string.privacy_policy);
        assertEquals(url(R.string.privacy_policy_url), confirmedView());
    }

    @Test
    public void otherAppRowsShowTheirIconsAndOpenTheirStorePages() {
        List<ImageView> icons = views(activity.findViewById(R.id.infoRelativeLayout), ImageView.class);
        // Exactly two icons sit in the info layout, one for each other-app row, and each must have
        // a drawable loaded.
        assertEquals(2, icons.size());
        assertNotNull(icons.get(0).getDrawable());
        assertNotNull(icons.get(1).getDrawable());
        tapRow(R.string.other_app_title1);
        assertEquals(url(R.string.other_app_google_store_url1), confirmedView());
        tapRow(R.string.other_app_title2);
        assertEquals(url(R.string.other_app_google_store_url2), confirmedView());
    }
}

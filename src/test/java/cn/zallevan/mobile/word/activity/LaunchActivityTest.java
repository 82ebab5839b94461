/*
 * Tests the launch screen. On a first launch it shows the privacy panel and hides the launch
 * layout. Agreeing saves consent, shows the launch layout and, after delays on the main looper,
 * starts HomeActivity and then finishes. A later launch skips the panel, and declining finishes
 * the screen without saving consent. startedAfter advances the looper by a given number of
 * milliseconds so that delayed posts run, then returns the next started intent.
 */
package cn.zallevan.mobile.word.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cc.norsavio.lib.utils.SharedUtils;
import cn.zallevan.mobile.word.AppTestBase;
import cn.zallevan.mobile.word.R;

/**
 * The launch screen: privacy consent, then the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTestBase {

    private LaunchActivity launch() {
        // setup() drives the activity through create, start and resume before the test inspects
        // it.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** The next activity the launch screen starts, after its delays have run. */
    private Intent startedAfter(LaunchActivity activity, long millis) {
        // Advances the main looper's clock, so work posted with a delay up to this many
        // milliseconds runs now.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsPrivacyPanelAndAgreeingOpensHome() {
        LaunchActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPrivacy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llLaunch).getVisibility());
        assertFalse(SharedUtils.isPrivacy(activity));

        activity.findViewById(R.id.btnAgreeYes).performClick();
        assertTrue(SharedUtils.isPrivacy(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLaunch).getVisibility());
        // After agreeing, home has started within 1300 ms, and the launch screen has finished 300
        // ms after that.
        Intent home = startedAfter(activity, 1300);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        // the home screen opens on its first tab
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The intent the launch screen started is used to build the home screen, which opens with
        // its first tab selected.
        assertTrue(homeActivity.findViewById(R.id.btnHome).isSelected());
    }

    @Test
    public void secondLaunchSkipsPanel() {
        // Consent given on the first launch is saved, so the second launch reads it and skips the
        // panel.
        launch().findViewById(R.id.btnAgreeYes).performClick();
        LaunchActivity second = launch();
        assertEquals(View.GONE, second.findViewById(R.id.rlPrivacy).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.llLaunch).getVisibility());
        // This launch waits 2100 ms, longer than the 1300 ms used after agreeing, before home is
        // checked.
        assertEquals(HomeActivity.class.getName(), startedAfter(second, 2100).getComponent().getClassName());
    }

    @Test
    public void decliningClosesAndStoresNothing() {
        LaunchActivity activity = launch();
        activity.findViewById(R.id.tvAgreeNo).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SharedUtils.isPrivacy(activity));
        // Even after 2100 ms, nothing has been started.
        assertEquals(null, startedAfter(activity, 2100));
    }

    @Test
    public void eachPanelLinkOpensItsPage() {
        LaunchActivity activity = launch();
        Spanned text = (Spanned) activity.tvPrivacyDesc.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The description holds exactly three clickable spans, in the order of these pages.
        String[] pages = {"/m/app/protocol.html", "/m/app/v2/privacy.html", "/m/children-privacy.html"};
        assertEquals(pages.length, links.length);
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(activity.tvPrivacyDesc);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyWebBrowseActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(pages[i]));
            // Builds the in-app browser from each intent and checks that it loads the same url it
            // was given.
            MyWebBrowseActivity web = Robolectric.buildActivity(MyWebBrowseActivity.class, page).setup().get();
            assertEquals(page.getStringExtra("url"), shadowOf(web.webView).getLastLoadedUrl());
        }
    }
}

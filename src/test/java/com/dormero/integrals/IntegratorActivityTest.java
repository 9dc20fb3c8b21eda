/*
 * Robolectric tests of the main activity's start-up: the page its WebView loads, the JavaScript
 * bridge it registers, the launch counter in shared preferences, the loading screen that the
 * WebViewClient shows and hides, and the ad banner's life cycle with and without Play services.
 * Each test starts the activity through launch, so the manifest's launcher intent is checked on
 * every run. Preferences persist within one test, which is how repeated launches raise the
 * counter.
 */
package com.dormero.integrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntegratorActivityTest {

    /**
     * The asset page the WebView must load; the tests also pass it to the client callbacks.
     */
    static final String PAGE = "file:///android_asset/www/index.html";

    /** Starts the app as Android does: the manifest's launcher intent, then the whole start-up. */
    static ActivityController<IntegratorActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A failure here means the launcher points at another activity, so the test stops before
        // building one.
        assertEquals(IntegratorActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible in that order, so the page
        // load and the counter update have both happened on return.
        return Robolectric.buildActivity(IntegratorActivity.class, launcher).setup();
    }

    private static int visibility(IntegratorActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void firstLaunchLoadsThePageAndShowsTheLoadingScreenUntilItFinishes() {
        IntegratorActivity activity = launch().get();
        WebView webView = activity.getmWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertSame(activity.getWebAppInterface(), shadowOf(webView).getJavascriptInterface("Android"));
        // One launch gives a counter of 1, as each test starts with empty preferences.
        assertEquals(1, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("times", 0));

        // The client's callbacks are called directly; no page really loads, so the loading screen
        // changes only when the test calls them.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.textLoading3));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar1));
        // Before the third launch the rate and contact buttons stay hidden while loading, and the
        // third loading text shows instead.
        assertEquals(View.GONE, visibility(activity, R.id.button1));
        assertEquals(View.GONE, visibility(activity, R.id.button_contact));

        // Once loading finishes, every loading view is gone, the WebView is shown and the layout
        // background becomes transparent.
        client.onPageFinished(webView, PAGE);
        for (int id : new int[]{R.id.imageLoading2, R.id.progressBar1, R.id.textLoading1, R.id.textLoading2, R.id.textLoading3}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.main_Layout).getBackground()).getColor());
    }

    @Test
    public void fromTheThirdLaunchTheLoadingScreenOffersRateAndContact() {
        // Two launches before the checked one bring the counter to 3; each builds a new activity
        // on the same preferences.
        launch();
        launch();
        IntegratorActivity activity = launch().get();
        assertEquals(3, activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("times", 0));

        WebView webView = activity.getmWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        // From the third launch the third loading text gives way to the rate and contact buttons.
        assertEquals(View.GONE, visibility(activity, R.id.textLoading3));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button1));
        assertEquals(View.VISIBLE, visibility(activity, R.id.button_contact));
    }

    @Test
    public void withPlayServicesTheBannerLoadsAndFollowsTheActivity() {
        // A package with the Play services name makes GooglePlayServicesUtil answer SUCCESS, which
        // lets the activity load the banner.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        ActivityController<IntegratorActivity> controller = launch();
        AdView adView = (AdView) controller.get().findViewById(R.id.adView);
        // A non-null request shows that loadAd was called during start-up.
        assertNotNull(adView.getRequest());
        // Pause, resume and destroy on the activity must each be passed on to the banner.
        controller.pause();
        assertTrue(adView.isPaused());
        controller.resume();
        assertFalse(adView.isPaused());
        controller.pause().stop().destroy();
        assertTrue(adView.isDestroyed());
    }

    @Test
    public void withoutPlayServicesNoAdIsRequestedAndTheAppStillRuns() {
        // With no Play services package, the check answers SERVICE_MISSING. The banner then gets
        // no request or life-cycle call, yet the whole life cycle must run without throwing.
        ActivityController<IntegratorActivity> controller = launch();
        AdView adView = (AdView) controller.get().findViewById(R.id.adView);
        controller.pause().stop().destroy();
        assertNull(adView.getRequest());
        assertFalse(adView.isPaused());
        assertFalse(adView.isDestroyed());
    }
}

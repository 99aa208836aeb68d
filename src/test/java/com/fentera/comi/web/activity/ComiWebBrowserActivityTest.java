/*
 * Tests ComiWebBrowserActivity, built by Robolectric from a WebIntent that carries a padded URL
 * without a scheme, a title and a push stat source. Each test reads the page through the
 * ShadowWebView of the activity's web view: the last loaded URL, its clients, and the JavaScript
 * interface registered as comicool, which bridge casts to ComiMainJs. Page callbacks registered
 * through setJSCallback are checked by the javascript: URL the activity loads later. Lifecycle
 * steps are driven through the ActivityController kept in setUp.
 */
package com.fentera.comi.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiWebGlueImpl;
import com.fentera.comi.R;
import com.fentera.comi.web.ComiWebGlue;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.js.ComiMainJs;
import com.fentera.skin.manager.loader.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser: the page's URL with its stat parameter, the JS bridge, title, errors. */
@RunWith(RobolectricTestRunner.class)
public class ComiWebBrowserActivityTest {
    private ActivityController<ComiWebBrowserActivity> mController;
    private ComiWebBrowserActivity mActivity;
    /**
     * Shadow of the activity's WebView. Robolectric records loaded URLs, clients and JavaScript
     * interfaces on it instead of rendering anything.
     */
    private ShadowWebView mWeb;

    @Before
    public void setUp() {
        // Fresco's native loader has no library folder under Robolectric
        SoLoader.setInTestMode();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Spaces around the URL are there so that the first test's expected URL shows they are
        // trimmed before the scheme and stat_from=push are added.
        Intent intent = new WebIntent.Builder(RuntimeEnvironment.getApplication(), ComiWebBrowserActivity.class)
                .putBrowserParams(" 127.0.0.1:8/event.html?id=3 ", "Event")
                .putStatInfo("push", "push").build();
        mController = Robolectric.buildActivity(ComiWebBrowserActivity.class, intent).setup();
        mActivity = mController.get();
        mWeb = shadowOf((android.webkit.WebView) mActivity.findViewById(R.id.comi_web_view));
    }

    /**
     * Returns null when no interface named comicool is attached, which
     * aLinkToAnotherSiteGetsNoBridge relies on.
     */
    private ComiMainJs bridge() {
        return (ComiMainJs) mWeb.getJavascriptInterface("comicool");
    }

    @Test
    public void loadsThePageAndCallsThePageBackThroughTheBridge() {
        // The scheme is added and the entry's stat source appended to the query.
        assertEquals("http://127.0.0.1:8/event.html?id=3&stat_from=push", mWeb.getLastLoadedUrl());

        // The chrome client's title callback must replace the titlebar text that the intent set to
        // Event.
        mWeb.getWebChromeClient().onReceivedTitle(null, "Summer event");
        assertEquals("Summer event",
                ((TextView) mActivity.findViewById(R.id.titlebar_title)).getText().toString());

        // The page asks which calls this app version supports.
        assertTrue(bridge().checkSupport("{\"function\":\"openEpisodeReaderPage\"}"));
        assertFalse(bridge().checkSupport("{\"function\":\"openWallet\"}"));

        // The page registers its callbacks (from the JS thread), then the screen is left.
        assertTrue(bridge().setJSCallback("{\"page_pause_event\":\"onHide\"}"));
        // The looper is idled so that whatever setJSCallback posted runs before the pause looks
        // for a page_pause_event handler.
        shadowOf(Looper.getMainLooper()).idle();
        mController.pause();

        // The pause event calls the registered function with an empty string argument.
        assertEquals("javascript:onHide('')", mWeb.getLastLoadedUrl());
    }

    @Test
    public void pageOpensAnotherPageInANewBrowser() {
        // as MainActivity.initSDK installs it
        ComiWebGlue.setGlueImpl(new ComiWebGlueImpl());

        // openNewBrowser reads the url field. The started intent must target the same activity
        // class with that URL and stat_from js_api.
        bridge().openNewBrowser("{\"url\":\"http://127.0.0.1:8/rules.html\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ComiWebBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8/rules.html", BaseIntent.getBrowserUrl(next));
        assertEquals("js_api", BaseIntent.getStatInfo(next).stat_from);
    }

    @Test
    public void pageStillHearsOfLogoutAfterTheBrowserItOpenedIsClosed() {
        // The first browser registers onLogout, is paused while a second browser opens, then
        // resumes before the second is destroyed. The logout notice must still reach the first
        // page afterwards.
        assertTrue(bridge().setJSCallback("{\"logout_event\":\"onLogout\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        mController.pause();
        ActivityController<ComiWebBrowserActivity> second = Robolectric.buildActivity(ComiWebBrowserActivity.class,
                new WebIntent.Builder(RuntimeEnvironment.getApplication(), ComiWebBrowserActivity.class)
                        .putBrowserParams("127.0.0.1:8/rules.html", "Rules").build()).setup();
        second.pause();
        mController.resume();
        second.stop().destroy();

        ComiWebGlue.loadJSLogoutSuccess();
        // Unlike the pause event, the logout callback is called with no argument.
        assertEquals("javascript:onLogout()", mWeb.getLastLoadedUrl());
    }

    @Test
    public void aLinkToAnotherSiteGetsNoBridge() {
        android.webkit.WebView web = mActivity.findViewById(R.id.comi_web_view);
        // Returning false lets the WebView load the link itself. A link on the app's host keeps
        // the bridge, while a link to another host removes it.
        assertFalse(mWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8/rules.html"));
        assertNotNull(bridge());

        assertFalse(mWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html"));
        assertNull(bridge());

        // back on the app's page, the bridge is there again
        mWeb.pushEntryToHistory("http://127.0.0.1:8/rules.html");
        mWeb.pushEntryToHistory("http://other.example/page.html");
        // Going back from the foreign page to the app's page must attach the bridge again.
        mActivity.onBackPressed();
        assertNotNull(bridge());
    }

    @Test
    public void failedPageShowsTheErrorViewAndRetryReloads() {
        android.webkit.WebView web = mActivity.findViewById(R.id.comi_web_view);
        // A failed load reported through the older onReceivedError must hide the progress bar and
        // show the error view.
        mWeb.getWebViewClient().onReceivedError(web, -2, "host lookup", "http://127.0.0.1:8/event.html");

        View error = mActivity.findViewById(R.id.web_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.web_progress).getVisibility());

        // A javascript: URL is loaded first so the last loaded URL is different, which proves the
        // retry click loads the page URL again, stat parameter included.
        web.loadUrl("javascript:void(0)");
        error.findViewById(R.id.error_view_layout).performClick();
        assertEquals("http://127.0.0.1:8/event.html?id=3&stat_from=push", mWeb.getLastLoadedUrl());
    }

    @Test
    public void shareButtonNeedsTitleDescriptionAndImage() {
        // A title with an empty description and no image keeps the share button hidden. Once
        // title, description and imageurl are all present, the button shows.
        bridge().showShareBtn("{\"title\":\"Event\",\"describe\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mActivity.findViewById(R.id.titlebar_right_btn1).getVisibility());

        bridge().showShareBtn("{\"title\":\"Event\",\"describe\":\"Win\",\"imageurl\":\"http://127.0.0.1:8/a.png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.titlebar_right_btn1).getVisibility());
    }
}

/*
 * Opens the about page from the More tab (tab index 4) and checks its WebView. The page loads
 * ApiClient's about URL with JavaScript turned on, and the progress bar pB1 is hidden once
 * progress reaches 100. Two toolbar images step back and forward through the page's history. The
 * back button returns to the very same MoreFragment instance. The idle and shown helpers are taken
 * from ExploreFragmentTest.
 */
package app.ui.about;

import static app.programme.ExploreFragmentTest.idle;
import static app.programme.ExploreFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import app.more.MoreFragment;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The about page, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutPageLoadsAndStepsBackAndForwardThroughItsHistory() {
        StandIn.start();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        idle();
        MoreFragment more = (MoreFragment) shown(tabs);
        more.requireView().findViewById(R.id.more_about_textView).performClick();
        idle();
        AboutFragment about = (AboutFragment) shown(tabs);
        WebView web = about.requireView().findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        String url = ApiClient.instance.getAboutUrl();
        assertEquals(url, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Progress is reported by hand through the chrome client, because Robolectric's WebView
        // does not load pages or report progress on its own.
        page.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, about.requireView().findViewById(R.id.pB1).getVisibility());

        // the reader followed a link on the page
        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "#team");
        about.requireView().findViewById(R.id.imageView60).performClick();
        assertEquals(url, web.getUrl());
        about.requireView().findViewById(R.id.imageView66).performClick();
        assertEquals(url + "#team", web.getUrl());

        about.requireView().findViewById(R.id.about_toolbar_back).performClick();
        idle();
        // This is an identity check: back returns to the existing MoreFragment, not to a newly
        // created one.
        assertTrue(shown(tabs) == more);
    }
}

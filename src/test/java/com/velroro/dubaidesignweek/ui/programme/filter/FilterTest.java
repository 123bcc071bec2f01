/*
 * Opens the main screen on its Programme tab, launches the filter screen from the toolbar icon,
 * and checks the chip groups, the live result count, reset, and that the chosen filter comes back
 * to the tab and narrows every day's listing. Intents are copied through a Parcel both ways, so
 * anything the screens put in them must survive parceling. The filter screen is built by the test
 * from the intent the tab started, and its result is handed back with receiveResult. Failing
 * filter requests are counted by StandIn.failedPopups. It runs with the h2000dp qualifier, a
 * screen 2000dp high.
 */
package com.velroro.dubaidesignweek.ui.programme.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.programme.listing.ProgrammeFragment;
import app.programme.listing.ProgrammeTabTest;

import com.google.android.material.tabs.TabLayout;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The filter screen as the Programme tab opens it, and its result applied to every day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FilterTest {
    /**
     * Found by openProgramme; titles reads day pages from it through ProgrammeTabTest.
     */
    private ProgrammeFragment programme;

    /**
     * Returns the chip in the given flow layout whose text matches exactly; if none does, an
     * AssertionError naming the text fails the test at once rather than later on null.
     */
    private static TextView chip(FliterActivity screen, int flow, String text) {
        ViewGroup chips = screen.findViewById(flow);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) return (TextView) chips.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    /** As the system hands intents between activities: a copy through a Parcel. */
    private static Intent sent(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it, the read would begin after the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private List<String> titles(String date) {
        return ProgrammeTabTest.titles(ProgrammeTabTest.page(programme, date));
    }

    /** The main screen on its Programme tab. */
    private TabActivity openProgramme() {
        StandIn.start();
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Keeps the last ProgrammeFragment found; if there is none, programme stays null and later
        // calls fail.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProgrammeFragment) programme = (ProgrammeFragment) f;
        }
        return tabs;
    }

    @Test
    public void chipsCountAndTheResultFiltersEveryDay() {
        TabActivity tabs = openProgramme();
        View filter = programme.getView().findViewById(R.id.programme_toolbar_filter);
        // Waits until the first day's page lists its six items, so the filter opens on loaded
        // data.
        StandIn.await(() -> titles("2020-11-10").size() == 6);
        filter.performClick();
        // The click only records the intent; no filter screen exists until the test builds one
        // from its parcelled copy.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        FliterActivity screen = Robolectric.buildActivity(FliterActivity.class, sent(open)).setup().get();
        Button result = screen.findViewById(R.id.filter_result_button);
        // The count comes from the server, so it is polled until the unfiltered total of 21 shows.
        StandIn.await(() -> result.getText().toString().equals("21 results"));
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.time_of_day_flowLayout)).getChildCount());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.format_flowLayout)).getChildCount());
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.location_flowLayout)).getChildCount());

        TextView workshop = chip(screen, R.id.format_flowLayout, "Workshop");
        workshop.performClick();
        StandIn.await(() -> result.getText().toString().equals("2 results"));
        assertTrue(workshop.isSelected());
        // Adding a location narrows Workshop's 2 down to 0 and disables the button; adding
        // Exhibition then gives 1, so chips in one group widen the count and groups narrow each
        // other.
        chip(screen, R.id.location_flowLayout, "Harbour Gallery").performClick();
        StandIn.await(() -> result.getText().toString().equals("0 result"));
        assertFalse(result.isEnabled());
        chip(screen, R.id.format_flowLayout, "Exhibition").performClick();
        StandIn.await(() -> result.getText().toString().equals("1 result"));
        assertTrue(result.isEnabled());
        // With results, the button's background is the accent colour.
        assertEquals(ContextCompat.getColor(screen, R.color.colorAccent), ((ColorDrawable) result.getBackground()).getColor());
        // Reset clears every chip, including Workshop, and restores the total.
        screen.findViewById(R.id.filter_reset_button).performClick();
        StandIn.await(() -> result.getText().toString().equals("21 results"));
        assertTrue(result.isEnabled());
        assertFalse(workshop.isSelected());

        workshop.performClick();
        StandIn.await(() -> result.getText().toString().equals("2 results"));
        result.performClick();
        assertTrue(screen.isFinishing());
        // Hands the result back as the system would: the result intent is parcelled too.
        shadowOf(tabs).receiveResult(open, shadowOf(screen).getResultCode(), sent(shadowOf(screen).getResultIntent()));
        // With only Workshop chosen, two days show one workshop each and the third day shows
        // nothing.
        StandIn.await(() -> titles("2020-11-10").equals(List.of("Clay and Code"))
                && titles("2020-11-11").equals(List.of("Weaving Lab")) && titles("2020-11-09").isEmpty());
        // The toolbar icon stays activated while a filter applies.
        assertTrue(filter.isActivated());

        // Opened again, the screen starts from the choice made.
        filter.performClick();
        // Reopened from the tab, the screen starts with Workshop selected and its count of 2.
        FliterActivity again = Robolectric.buildActivity(FliterActivity.class, sent(shadowOf(tabs).getNextStartedActivity())).setup().get();
        Button count = again.findViewById(R.id.filter_result_button);
        StandIn.await(() -> count.getText().toString().equals("2 results"));
        assertTrue(chip(again, R.id.format_flowLayout, "Workshop").isSelected());
    }

    @Test
    public void errorStatusesShowTheirErrors() {
        TabActivity tabs = openProgramme();
        StandIn.await(() -> titles("2020-11-10").size() == 6);
        programme.getView().findViewById(R.id.programme_toolbar_filter).performClick();
        // Set after the click but before the screen is built, so the screen's first load of its
        // filter list gets the 500 and raises one popup.
        StandInServer.FAIL_NEXT.put("programme/all_filters", 500);
        FliterActivity screen = Robolectric.buildActivity(FliterActivity.class, sent(shadowOf(tabs).getNextStartedActivity())).setup().get();
        StandIn.await(() -> StandIn.failedPopups() == 1);
        // The reset's count request fails next, raising the popup count to two.
        StandInServer.FAIL_NEXT.put("programme/get_filtered_result_count", 500);
        screen.findViewById(R.id.filter_reset_button).performClick();
        StandIn.await(() -> StandIn.failedPopups() == 2);
    }

}

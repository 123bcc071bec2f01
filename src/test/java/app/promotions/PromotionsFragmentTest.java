/*
 * Drives the promotions list inside the More tab under Robolectric. It checks that the list first
 * holds ten rows and grows to eleven when scrolled to the end. A pull to refresh brings it back to
 * ten, and tapping a row opens a screen whose promotion_id argument matches that row. The
 * package-visible tap helper sends a down/up touch pair at a row's centre, then reads promotion_id
 * from whatever fragment sits in main_fragment. A second test signs in with an empty email and
 * walks the email dialog through its validation toasts until a valid address lets the promotion
 * open, and tearDown signs out after every test.
 */
package app.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.more.MoreTabs;

import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.StandIn;
import com.velroro.dubaidesignweek.ui.bottom_tab.TabActivity;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PromotionsFragmentTest {

    @After
    public void tearDown() {
        MoreTabs.signOut();
    }

    /** Taps a row (as RecyclerItemTouchListener reads it); answers the promotion_id of the screen then shown. */
    static String tap(TabActivity tabs, RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must have the position on screen first; pagedRefreshedAndOpened scrolls back to position
        // 0 before tapping row 1 for that reason.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre is taken from getLeft and getTop, which are relative to the list, so the
        // point is in the RecyclerView's own coordinates, as dispatchTouchEvent on the list
        // expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so the gesture reads as a tap
        // rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        MoreTabs.idle(2);
        Fragment top = tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Answers null instead of throwing when the top fragment has no arguments bundle.
        return top.getArguments() == null ? null : top.getArguments().getString("promotion_id");
    }

    private static RecyclerView list(TabActivity tabs) throws Exception {
        return MoreTabs.open(tabs, new PromotionsFragment()).getView().findViewById(R.id.programme_first_recycler_view);
    }

    @Test
    public void pagedRefreshedAndOpened() throws Exception {
        MoreTabs.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        TabActivity tabs = MoreTabs.openMore();
        RecyclerView list = list(tabs);
        // The first page holds 10 rows; scrolling 10000 px past the end loads the next page, which
        // adds one row, giving 11.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 10000);
        MoreTabs.idle(2);
        assertEquals(11, list.getAdapter().getItemCount());

        // pull to refresh starts again from page 1
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        MoreTabs.idle(2);
        // The refresh replaced the rows instead of appending to them, so the count is back to the
        // first page's 10.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        MoreTabs.idle(1);
        // Row 1 is the second promotion, so its screen carries promotion_id "2".
        assertEquals("2", tap(tabs, list, 1));
    }

    @Test
    public void withoutEmailAsksForOneFirst() throws Exception {
        // With an empty email, tapping a promotion raises the email dialog instead of opening the
        // promotion.
        MoreTabs.signInNew("");
        TabActivity tabs = MoreTabs.openMore();
        tap(tabs, list(tabs), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_dtd_email_edittext);
        // Pairs of input and expected toast: each even index is typed, and the odd index after it
        // is the toast the continue button must show.
        String[] entries = {"", "Please enter your email address", "someone.example.com", "Please enter a valid email address",
                "some one@example.com", "Please remove spaces from the email address"};
        for (int i = 0; i < entries.length; i += 2) {
            email.setText(entries[i]);
            dialog.findViewById(R.id.dialog_dtd_email_continue_button).performClick();
            assertEquals(entries[i + 1], ShadowToast.getTextOfLatestToast());
        }
        // A random UUID makes the address unique for every run.
        email.setText(UUID.randomUUID() + "@example.com");
        dialog.findViewById(R.id.dialog_dtd_email_continue_button).performClick();
        MoreTabs.idle(2);
        assertFalse(dialog.isShowing());
        Fragment top = tabs.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Once the dialog has closed, the tapped row 0 opens, so promotion_id is "1".
        assertEquals("1", top.getArguments().getString("promotion_id"));
    }
}

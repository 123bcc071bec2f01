/*
 * Drives CountryPicker through Robolectric in a single test. The builder must refuse to build
 * without a listener. Once shown, the picker lists every ISO country, and the search box filters
 * that list down to no rows or to one. A tapped row is handed to the listener and closes the
 * picker.
 */
package app.country.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.velroro.dubaidesignweek.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @Test
    public void searchesCountriesAndHandsTheChoiceOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // Building with an activity but no listener must throw IllegalStateException; the next
            // line only runs if build returned, so reaching it fails the test.
            new CountryPicker.Builder().with(activity).build();
            throw new AssertionError("built without a listener");
        } catch (IllegalStateException e) {
            assertEquals("The country picker needs a listener", e.getMessage());
        }
        List<Country> chosen = new ArrayList<>();
        CountryPicker picker = new CountryPicker.Builder().with(activity).listener(chosen::add).build();
        picker.show(activity.getSupportFragmentManager());
        // Idling the main looper runs the fragment transaction that show queued, so getView
        // returns the inflated layout.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.getView().findViewById(R.id.country_picker_list);
        EditText search = picker.getView().findViewById(R.id.country_picker_search);
        // With an empty search the adapter holds one row per code from Locale.getISOCountries.
        assertEquals(Locale.getISOCountries().length, list.getAdapter().getCount());

        search.setText("zzz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, picker.getView().findViewById(R.id.country_picker_empty).getVisibility());

        // Even with its leading space this query must leave exactly one row.
        search.setText(" saudi");
        assertEquals(1, list.getAdapter().getCount());
        // The click goes through the list's item click path with the adapter's own row view, as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saudi Arabia", chosen.get(0).getName());
        // The chosen Country carries the placeholder mipmap as its flag.
        assertEquals(R.mipmap.img_placeholder, chosen.get(0).getFlag());
        // After the choice is delivered the picker is no longer added to the fragment manager.
        assertFalse(picker.isAdded());
    }
}

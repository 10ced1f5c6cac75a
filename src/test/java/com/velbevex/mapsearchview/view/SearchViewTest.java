/*
 * Drives the search widget the way a user would, and records every listener callback in order in
 * one list. Clicking the search button must open the container before any text is entered. The
 * text change is then debounced off the main thread, so the test alternates real sleeps with
 * draining the main looper until the search event arrives.
 */
package com.velbevex.mapsearchview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.velbevex.mapsearchview.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The search box: the search button opens the field, and typing searches once the text has rested
 * for 600 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchViewTest {

    @Test
    public void typingSearchesAfterThePause() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SearchView searchView = new SearchView(activity, Robolectric.buildAttributeSet().build());
        final List<String> events = new ArrayList<>();
        // Each callback appends a tag, so the assertions can check both which events fired and
        // their order.
        searchView.setSearchEventListener(new SearchView.SearchEventListener() {
            public void onTextFieldCleaned() { events.add("cleaned"); }

            public void onEditTextFocused() { events.add("focused"); }

            public void doSearch(String text) { events.add("search " + text); }
        });

        searchView.findViewById(R.id.imageViewSearchAddress).performClick();
        assertTrue(searchView.isSearchContainerVisible());
        ((EditText) searchView.findViewById(R.id.editTextSearch)).setText("Main St");
        // The debounce runs on a java.util.Timer, then posts to the main thread.
        for (int i = 0; i < 50 && !events.contains("search Main St"); i++) {
            // Sleeping gives the timer thread real time to fire, and idle() then runs whatever it
            // posted to the main looper. Fifty rounds of 100 ms cap the wait at about 5 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Opening the field focuses it before any text arrives, so focus must be the first event
        // recorded.
        assertEquals("focused", events.get(0));
        assertEquals("search Main St", events.get(events.size() - 1));
    }
}

/*
 * Checks that the start sequence reaches a home tab filled from the backend: four categories with
 * "Cleaning" first, at least two offers and three popular services.
 */
package com.dalvolin.srvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvolin.srvme.activities.Dashboard;

import org.junit.Test;

/** The start: SplashActivity leads to the Dashboard's home tab showing the backend's catalogue. */
public class StartTest extends AppTestBase {

    @Test
    public void splashLeadsToTheHomeTabWithTheCatalogue() throws Exception {
        Dashboard dashboard = StartApp.start();

        RecyclerView categories = (RecyclerView) shown(dashboard, R.id.dash_categories);
        assertEquals(4, categories.getAdapter().getItemCount());
        // getChildAt(0) is the first row laid out, which is position 0 because the list has not
        // been scrolled.
        TextView first = categories.getChildAt(0).findViewById(R.id.category_name);
        assertEquals("Cleaning", first.getText().toString());
        assertTrue(((RecyclerView) shown(dashboard, R.id.offers_recyclerView)).getAdapter().getItemCount() >= 2);
        assertEquals(3, ((RecyclerView) shown(dashboard, R.id.popular_services)).getAdapter().getItemCount());
    }
}

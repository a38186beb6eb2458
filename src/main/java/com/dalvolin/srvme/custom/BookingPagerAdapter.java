/*
 * Supplies the fragments of the bookings pager: CurrentFragment for position 0 and PastFragment
 * for every other position, with the page count set by the caller.
 */
package com.dalvolin.srvme.custom;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvolin.srvme.fragments.CurrentFragment;
import com.dalvolin.srvme.fragments.PastFragment;

/**
 * Pages of the bookings tab: 0 the current bookings, 1 the past ones.
 */
public class BookingPagerAdapter extends FragmentStatePagerAdapter {

    private final int numOfTabs;

    public BookingPagerAdapter(FragmentManager fm, int numOfTabs) {
        // Only the visible page is moved to resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the past list, so a count above 2 repeats it.
        return position == 0 ? new CurrentFragment() : new PastFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}

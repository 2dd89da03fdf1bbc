/*
 * Builds the data entry screen as a ViewPager whose adapter creates the family form, the members
 * form or the review list from the page position. The number of pages follows AppState's current
 * tab, so pages open one at a time as the user moves forward.
 */
package com.velvevio.tablet.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.AppState;

/**
 * Holds the pager with the three entry tabs: family, members and review.
 */
public class DataEntryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_data_entry, container, false);

        ViewPager viewPager = (ViewPager)v.findViewById(R.id.viewpager);
        // Pages are fragments nested in this one, so they use the child fragment manager.
        // FragmentPagerAdapter keeps the pages it has built and calls getItem only for positions
        // it does not yet hold.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FamilyEntryFragment();
                    case 1:
                        return new MemberEntryFragment();
                    // Position 2 and any higher position fall here. With getCount capped at
                    // current tab + 1, only position 2 can reach it.
                    default:
                        return new ReviewFragment();
                }
            }

            // Only the tabs that Next has opened (AppState's current tab) are shown and built.
            @Override
            public int getCount() {
                // Current tab 0 gives 1 page and tab 2 gives 3 pages. ViewPager needs
                // notifyDataSetChanged after this count changes, so whatever advances the tab must
                // also notify the adapter.
                return AppState.get().getCurrentTab() + 1;
            }
        });

        return v;
    }
}

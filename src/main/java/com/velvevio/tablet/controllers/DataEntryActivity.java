/*
 * Hosts a DataEntryFragment through SingleFragmentActivity and exposes the layout's ViewPager,
 * which FamilyEntryFragment uses to switch tabs.
 */
package com.velvevio.tablet.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.velvevio.tablet.R;
import com.velvevio.tablet.utils.SingleFragmentActivity;

public class DataEntryActivity extends SingleFragmentActivity {
    private ViewPager mViewPager;

    @Override
    protected Fragment createFragment() {
        return new DataEntryFragment();
    }

    /**
     * The pager is looked up on the first call and cached; until a view with R.id.viewpager exists
     * this returns null, and the lookup is tried again on the next call.
     */
    public ViewPager getViewPager() {
        if (mViewPager == null)
            mViewPager = (ViewPager)findViewById(R.id.viewpager);

        return mViewPager;
    }
}

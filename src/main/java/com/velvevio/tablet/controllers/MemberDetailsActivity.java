package com.velvevio.tablet.controllers;

import android.support.v4.app.Fragment;

import com.velvevio.tablet.utils.SingleFragmentActivity;

public class MemberDetailsActivity extends SingleFragmentActivity {
    /**
     * Intent extra key read by MemberDetailsFragment: the member's position in the family's
     * members, read as an int.
     */
    public static final String EXTRA_MEMBER_POSITION = "member_position";

    @Override
    protected Fragment createFragment() {
        return new MemberDetailsFragment();
    }
}

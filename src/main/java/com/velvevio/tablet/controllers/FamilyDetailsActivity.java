/*
 * Hosts a FamilyDetailsFragment; the two extra keys name the family id and the read-only flag that
 * the fragment reads from this activity's intent.
 */
package com.velvevio.tablet.controllers;

import android.support.v4.app.Fragment;

import com.velvevio.tablet.utils.SingleFragmentActivity;

public class FamilyDetailsActivity extends SingleFragmentActivity {
    public static final String EXTRA_FAMILY_ID = "family_id";
    public static final String EXTRA_READ_ONLY = "read_only";

    @Override
    protected Fragment createFragment() {
        return new FamilyDetailsFragment();
    }
}

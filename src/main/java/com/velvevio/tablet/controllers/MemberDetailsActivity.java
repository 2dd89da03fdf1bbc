package com.velvevio.tablet.controllers;

import android.support.v4.app.Fragment;

import com.velvevio.tablet.utils.SingleFragmentActivity;

public class MemberDetailsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MemberDetailsFragment();
    }
}

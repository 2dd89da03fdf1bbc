/*
 * Hosts LoginFragment as the screen's single fragment, with the action bar turned off before it is
 * created.
 */
package com.velvevio.tablet.controllers;

import android.support.v4.app.Fragment;

import com.velvevio.tablet.utils.SingleFragmentActivity;

public class LoginActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        showActionBar = false;
        return new LoginFragment();
    }
}

package com.velvevio.tablet.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

import com.velvevio.tablet.R;

/**
 * An activity that shows the one fragment that createFragment gives in R.id.fragmentContainer.
 * createFragment may set showActionBar to false to hide the action bar.
 */
public abstract class SingleFragmentActivity extends ActionBarActivity {
    protected boolean showActionBar = true;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        if (!showActionBar) {
            getSupportActionBar().hide();
        }
    }
}

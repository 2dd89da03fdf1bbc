/*
 * Runs the home screen: it lays out fragment_home, hosts a HomeFragment in fragmentContainer, and
 * wires the add button and the Sync all menu item. Adding a record resets AppState's nominee flag
 * and tab, calls Family.getNew and Member.getNew, then opens DataEntryActivity. Sync all sets
 * AppState's sync-all flag and asks the HomeFragment to sync when its list has entries, otherwise
 * it shows a toast.
 */
package com.velvevio.tablet.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.Member;
import com.velvevio.tablet.utils.Common;

public class HomeActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);

        Button btnAdd = (Button)findViewById(R.id.button_add_new_record);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set is nominee status
                AppState.get().setNominee(false);
                // These values are reset before the entry screens open; FamilyEntryFragment's Next
                // later moves the tab to 1.
                AppState.get().setCurrentTab(0);

                // Create new family and member objects
                Family.getNew(HomeActivity.this);
                Member.getNew(HomeActivity.this);

                // Start data entry activity
                Intent i = new Intent(HomeActivity.this, DataEntryActivity.class);
                startActivity(i);
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        // After a configuration change the FragmentManager restores the existing HomeFragment, so
        // a new one is added only on first creation.
        if (fragment == null) {
            fragment = new HomeFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sync_all) {
            // Check is record exits to sync
            HomeFragment homeFragment = (HomeFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (homeFragment.listCount() > 0) {
                // The flag is set before syncAll() runs; a single sync from FamilyDetailsFragment
                // sets it back to false.
                AppState.get().setSyncAll(true);
                homeFragment.syncAll();
            }
            else {
                Common.showErrorToast(this, "Nothing to sync.");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

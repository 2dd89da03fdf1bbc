/*
 * Lists the families held by the Families store, opens a read-only details screen when one is
 * tapped, and drives a sync that handles one family per call. onCreate hands the store's family
 * list straight to the adapter, so refresh only has to call notifyDataSetChanged and retitle the
 * action bar with the store's count. syncAll takes the first family in the list, makes it Family's
 * existing instance, stores its id in AppState and passes its JSON to WebRequestHandler.sync. When
 * the list is empty it instead clears AppState's sync-all flag and shows a toast.
 */
package com.velvevio.tablet.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.handlers.WebRequestHandler;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.utils.Common;

import java.util.ArrayList;

import org.json.JSONException;

public class HomeFragment extends ListFragment {
    /**
     * List given to the adapter as its backing data; ArrayAdapter reads this list itself rather
     * than a copy of it.
     */
    private ArrayList<Family> mFamilies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFamilies = Families.get(getActivity()).getFamilies();
        // Because the adapter wraps the list object, later changes to the list appear once
        // notifyDataSetChanged is called in refresh.
        FamilyAdapter adapter = new FamilyAdapter(mFamilies);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The extras open the details screen read-only (value 1) and identify the family by its id
        // as a string; the clicked item can be cast to Family because the adapter only holds
        // Family objects.
        Intent i = new Intent(getActivity(), FamilyDetailsActivity.class);
        i.putExtra(FamilyDetailsActivity.EXTRA_READ_ONLY, 1);
        i.putExtra(FamilyDetailsActivity.EXTRA_FAMILY_ID, ((Family)(l.getItemAtPosition(position))).getId().toString());
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on every resume picks up families added or changed while another screen was
        // in front.
        refresh();
    }

    /**
     * Redraws the rows from the backing list and sets the title from the store's count, not the
     * adapter's; for example, three families give "CSC (3)".
     */
    public void refresh() {
        ((FamilyAdapter)getListAdapter()).notifyDataSetChanged();
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("CSC (" +
                Families.get(getActivity()).getCount() + ")");
    }

    public int listCount() {
        return getListAdapter().getCount();
    }

    /**
     * Each call syncs only the item at position 0, after refresh has brought the list up to date.
     */
    public void syncAll() {
        refresh();
        if (getListView().getAdapter().getCount() > 0) {
            WebRequestHandler requestHandler = new WebRequestHandler(getActivity());
            try {
                // The chosen family is left in Family's existing slot and its id in AppState, so
                // code outside this method can read which family is being synced.
                Family.setExisting((Family)getListAdapter().getItem(0));
                AppState.get().setSyncFamilyID(((Family) getListAdapter().getItem(0)).getId().toString());
                // The JSON built with toJSON(true) is what gets sent; if building it throws a
                // JSONException, no request is made.
                requestHandler.sync(Family.getExisting().toJSON(true));
            } catch (JSONException e) {

            }
        } else {
            // With no families left, the sync-all flag is cleared and the user is told the sync
            // finished.
            AppState.get().setSyncAll(false);
            Common.showErrorToast(getActivity(), "Synced Successfully.");
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout instead of using
     * ArrayAdapter's default view.
     */
    private class FamilyAdapter extends ArrayAdapter<Family> {
        private FamilyAdapter(ArrayList<Family> families) {
            super(getActivity(), 0, families);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new layout is inflated only when no old row is offered for
            // reuse.
            if (convertView == null) {
                convertView = getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.family_list_item, null);
            }

            // The white 4-pixel divider is set on the whole ListView, and it is set again on every
            // row bind.
            getListView().setDivider(new ColorDrawable(Color.WHITE));
            getListView().setDividerHeight(4);

            // The row shows the family's first member, so every listed family needs at least one
            // member for get(0) to succeed.
            Family f = getItem(position);

            // Populate listview

            TextView txtHeadName = (TextView)convertView.findViewById(R.id.head_name);txtHeadName.setText(f.getMembers().get(0).toString());


            return convertView;
        }
    }
}

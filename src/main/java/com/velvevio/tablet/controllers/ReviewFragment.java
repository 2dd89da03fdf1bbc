/*
 * Shows a one-row list holding the family from Family.getExisting() and opens
 * FamilyDetailsActivity when a row is tapped. The private adapter builds each row from the
 * family_list_item layout using the family's toString(), and onResume asks it to redraw so the row
 * reflects changes made on the details screen.
 */
package com.velvevio.tablet.controllers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.Family;

import java.util.ArrayList;

public class ReviewFragment extends ListFragment {
    private ArrayList<Family> mFamilies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list always holds exactly one entry, so the adapter draws a single row.
        mFamilies = new ArrayList<Family>();
        mFamilies.add(Family.getExisting());
        FamilyAdapter adapter = new FamilyAdapter(mFamilies);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The intent carries only the read-only extra, set to the int 0; neither the clicked
        // position nor the id goes into it.
        Intent i = new Intent(getActivity(), FamilyDetailsActivity.class);
        i.putExtra(FamilyDetailsActivity.EXTRA_READ_ONLY, 0);
        startActivity(i);
    }

    @Override
    public void onResume(){
        // After the superclass call, the adapter is told its data changed so the row text is
        // rebuilt from the same Family object.
        super.onResume();
        ((FamilyAdapter)getListAdapter()).notifyDataSetChanged();
    }

    private class FamilyAdapter extends ArrayAdapter<Family> {
        private FamilyAdapter(ArrayList<Family> families) {
            // The layout resource is 0 because getView inflates family_list_item itself rather
            // than relying on the adapter's default row.
            super(getActivity(), 0, families);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a new row needs inflating.
            if(convertView == null){
                convertView = getActivity().getLayoutInflater().inflate(R.layout.family_list_item, null);
            }

            // The divider colour and height apply to the whole list, so they are set again each
            // time a row is drawn.
            getListView().setDivider(new ColorDrawable(Color.WHITE));
            getListView().setDividerHeight(4);

            Family f = getItem(position);

            TextView txtHeadName = (TextView)convertView.findViewById(R.id.head_name);
            txtHeadName.setText(f.toString());

            return convertView;
        }
    }
}

/*
 * Shows one family's details and its member table, and offers actions on that family. All data
 * comes from the shared Family.getExisting() object. When the intent carries a family id,
 * onCreateView first replaces that object with the family looked up by that id; otherwise the
 * family already current is shown. The read-only extra decides which of two button sections is
 * hidden. Save stores the family and any typed panchayat or village name, then returns home. Sync
 * records the family id in AppState and sends the family's JSON through WebRequestHandler. Each
 * member row opens MemberDetailsActivity by its position.
 */
package com.velvevio.tablet.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.handlers.WebRequestHandler;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.ListType;
import com.velvevio.tablet.models.ListTypes;
import com.velvevio.tablet.utils.Constants;

import org.json.JSONException;

public class FamilyDetailsFragment extends Fragment {
    TextView txtStateName;
    TextView txtDistrictName;
    TextView txtBlockName;
    TextView txtReligionName;
    TextView txtCommunityName;
    TextView txtBPLCard;
    TextView txtRationCard;

    Button    btnEdit;
    Button    btnDelete;
    Button    btnSave;
    Button    btnSync;
    Button    btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_family_details, container, false);

        // Get family id from activity passed
        String familyID = getActivity().getIntent().getStringExtra(FamilyDetailsActivity.EXTRA_FAMILY_ID);

        // Retrieve family information
        if (familyID != null)
            Family.setExisting(Families.get(getActivity()).getFamily(familyID));

        // Every getter below reads Family.getExisting(), so with no id in the intent it must
        // already be set. Its state, district, block, religion and community items must all be
        // non-null, since getName() is called on each.
        txtStateName = (TextView)v.findViewById(R.id.text_state_name);
        txtStateName.setText(Family.getExisting().getState().getName());

        txtDistrictName = (TextView)v.findViewById(R.id.text_district_name);
        txtDistrictName.setText(Family.getExisting().getDistrict().getName());

        txtBlockName = (TextView)v.findViewById(R.id.text_block_name);
        txtBlockName.setText(Family.getExisting().getBlock().getName());

        txtReligionName = (TextView)v.findViewById(R.id.text_religion_name);
        txtReligionName.setText(Family.getExisting().getReligion().getName());

        txtCommunityName = (TextView)v.findViewById(R.id.text_community_name);
        txtCommunityName.setText(Family.getExisting().getCommunity().getName());

        txtBPLCard = (TextView)v.findViewById(R.id.text_bpl_card);
        // BPL and ration share one card number field. Each row shows that number when its own card
        // flag is set, otherwise "No"; for example, BPL true with card number 4711 and ration
        // false shows 4711 and "No".
        txtBPLCard.setText(Family.getExisting().isBPLCard() ? Family.getExisting().getCardNo() : "No");

        txtRationCard = (TextView)v.findViewById(R.id.text_ration_card);
        txtRationCard.setText(Family.getExisting().isRationCard() ? Family.getExisting().getCardNo() : "No");

        btnEdit = (Button)v.findViewById(R.id.button_edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit only finishes this activity, so the screen below it in the back stack
                // resumes with the shared Family as it is.
                getActivity().finish();
            }
        });

        btnDelete = (Button)v.findViewById(R.id.button_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because setCancelable(false) is set, the dialog closes only through Ok or
                // Cancel.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Alert")
                        .setMessage("Are you sure, you want to delete?")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Delete snap shot
                                getActivity().deleteFile(Family.getExisting().getId().toString() + ".jpg");
                                Intent i = new Intent(getActivity(), HomeActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                                // HomeActivity instead of stacking a new one on top.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });

        btnSave = (Button)v.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save this family
                Families.get(getActivity()).addFamily(Family.getExisting());

                // This runs after addFamily, so typed Others names for panchayat and village are
                // added to their lists once the family itself has been stored.
                _checkPanchayatVillageTypeExtension();

                // Go back to home screen
                AppState.get().setCurrentTab(0);
                // This is the same CLEAR_TOP return as Delete, made after AppState's current tab
                // has been reset to 0.
                Intent i = new Intent(getActivity(), HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btnSync = (Button)v.findViewById(R.id.button_sync);
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save sync family id
                AppState.get().setSyncFamilyID(Family.getExisting().getId().toString());

                // A single sync, as HomeActivity marks Sync all: a refused Sync all leaves its
                // flag set, and the answer would then go to HomeFragment.
                AppState.get().setSyncAll(false);

                // A new handler is built on each click with the activity as its context;
                // toJSON(true) is the form that includes the family's "<id>.jpg" photo.
                WebRequestHandler webRequestHandler = new WebRequestHandler(getActivity());

                try {
                    // Send current family details
                    webRequestHandler.sync(Family.getExisting().toJSON(true));
                }
                catch (JSONException ex) {

                }
            }
        });

        btnCancel = (Button)v.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel, like Edit, only finishes this activity.
                getActivity().finish();
            }
        });

        setMemberDetails(v);

        return v;
    }

    private void setMemberDetails(View v) {

        // Load member details like name, relationship, age and nominee from member records
        // Get the latest values from Member Object and set it directly into table row

        // Check Show only buttons. Used when showing details after save new family
        if (getActivity().getIntent().getIntExtra(FamilyDetailsActivity.EXTRA_READ_ONLY, 0) == 0) {
            // Show all buttons
            LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.after_save_section);
            // A missing read-only extra reads as 0, the editable case: after_save_section is
            // hidden and before_save_section stays. Any other value hides before_save_section
            // instead; for example, EXTRA_READ_ONLY = 1 leaves only the after-save buttons.
            linearLayout.setVisibility(View.GONE);
        }
        else {
            // Show only after save buttons
            LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.before_save_section);
            linearLayout.setVisibility(View.GONE);
        }

        // Rows are appended after whatever the table layout already holds, in getMembers() order;
        // an empty member list adds no rows.
        TableLayout table = (TableLayout)v.findViewById(R.id.table_family_details);

        for (int i = 0; i < Family.getExisting().getMembers().size(); i++) {
            // 1. Create row in table layout
            TableRow row = new TableRow(getActivity());
            // The anonymous listener needs a final copy of i. It ties each row to its own member
            // index, which MemberDetailsActivity receives as EXTRA_MEMBER_POSITION.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MemberDetailsActivity.class);
                    intent.putExtra(MemberDetailsActivity.EXTRA_MEMBER_POSITION, position);
                    startActivity(intent);
                }
            });

            // 2. Create cell and its content
            LinearLayout cell = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.table_cell_template, null);
            // Each cell and text view is inflated fresh with no parent, so every column gets its
            // own views; adding one view to two parents would throw.
            TextView tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.table_text_template, null);

            // 3. Add text to cell
            tv.setText(Family.getExisting().getMembers().get(i).getFirstName());

            // 4. Add cell to row
            cell.addView(tv);
            row.addView(cell);

            // Repeat 2 to 4 for Relationship
            cell = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.table_cell_template, null);
            tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.table_text_template, null);
            tv.setText(Family.getExisting().getMembers().get(i).getRelation().getName());
            cell.addView(tv);
            row.addView(cell);

            // Repeat 2 to 4 for Age
            cell = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.table_cell_template, null);
            tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.table_text_template, null);
            tv.setText(Family.getExisting().getMembers().get(i).getAge());
            cell.addView(tv);
            row.addView(cell);

            // Repeat 2 to 4 for Nominee
            cell = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.table_cell_template, null);
            tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.table_text_template, null);
            tv.setText(Family.getExisting().getMembers().get(i).isNominate() ? "Yes" : "No");
            cell.addView(tv);
            row.addView(cell);

            // 5. Add row to table
            table.addView(row);
        }
    }

    /**
     * Panchayat and village are checked separately. When the stored item's id equals
     * SPINNER_OTHERS_ID, a new ListType is built with SPINNER_EXTENSION_ID, the list's key type
     * and the typed name, and passed to that type's ListTypes through extendListType. For example,
     * village Others with "New Colony" typed gives ListType(SPINNER_EXTENSION_ID,
     * VILLAGE_KEY_TYPE, "New Colony"), while a regular village adds nothing.
     */
    private void _checkPanchayatVillageTypeExtension() {
        // Save extension for other value to ListTypes

        // Check and save other value for Panchayat
        if (Family.getExisting().getPanchayat().getId() == Constants.SPINNER_OTHERS_ID) {
            ListType listType = new ListType(Constants.SPINNER_EXTENSION_ID, Constants.PANCHAYAT_KEY_TYPE,
                    Family.getExisting().getOtherPanchayat());

            // Add to ListTypes
            ListTypes.get(getActivity(), Constants.PANCHAYAT_KEY_TYPE).extendListType(listType);
        }

        // Check and save other value for Village
        if (Family.getExisting().getVillage().getId() == Constants.SPINNER_OTHERS_ID) {
            ListType listType = new ListType(Constants.SPINNER_EXTENSION_ID, Constants.VILLAGE_KEY_TYPE,
                    Family.getExisting().getOtherVillage());

            // Add to ListTypes
            ListTypes.get(getActivity(), Constants.VILLAGE_KEY_TYPE).extendListType(listType);
        }
    }
}

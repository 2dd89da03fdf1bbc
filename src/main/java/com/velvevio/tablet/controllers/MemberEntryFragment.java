/*
 * Edits the members of the family being entered and works on two shared objects:
 * Family.getExisting() for the family and Member.getExisting() for the member shown in the form.
 * The relation spinner and gender radio group write into the current member as soon as they
 * change. _saveMember copies the rest of the form in, validates the member, adds or updates it in
 * the family, then starts a new member and rebuilds the form and the table. _updateTable lists
 * each member with Edit, which loads a clone into the form, and Delete, which asks for
 * confirmation first. Back and Next move DataEntryActivity's pager to pages 0 and 2.
 */
package com.velvevio.tablet.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.ListType;
import com.velvevio.tablet.models.ListTypes;
import com.velvevio.tablet.models.Member;
import com.velvevio.tablet.utils.Constants;

import java.util.ArrayList;

public class MemberEntryFragment extends Fragment {
    /**
     * These view fields are set in _setControls, which must run before any listener or helper here
     * reads them.
     */
    EditText txtFirstName, txtMiddleName, txtSurName, txtAge, txtRelation, txtUIDAI;
    Button btnAdd, btnUpdate, btnNext, btnBack;
    Spinner spnRelation, spnEducation;
    RadioGroup rdoGender;
    RadioButton rdoGenderMale, rdoGenderFemale, rdoGenderTransgender,
            rdoInternet, rdoInternetNo, rdoComputer, rdoComputerNo,
            rdoEmail, rdoEmailNo, rdoNominate, rdoNominateNo;
    TableLayout mTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_member_entry, container, false);
        // _setControls runs before the listeners below are attached because it assigns the view
        // fields they capture, and it also fills both spinners and the member table.
        _setControls(v);

        // Handle Spinner value selection changes
        spnRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen relation goes straight into the current member; _saveMember never
                // reads the relation spinner, so this listener is the only place the relation is
                // stored.
                Member.getExisting().setRelation((ListType)parent.getSelectedItem());

                // The entry whose id equals SPINNER_OTHERS_ID shows the free-text relation box and
                // focuses it, and any other entry hides it; the box text is saved as the other
                // relation regardless of visibility.
                if (((ListType)parent.getSelectedItem()).getId() == Constants.SPINNER_OTHERS_ID) {
                    txtRelation.setVisibility(View.VISIBLE);
                    txtRelation.requestFocus();
                } else
                    txtRelation.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Handle RadioGroup check changes
        rdoGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to its own gender constant; when the group is cleared none of
                // them is checked, so the member's gender keeps its previous value.
                if (rdoGenderMale.isChecked()) {
                    Member.getExisting().setGender(Constants.GENDER_MALE);
                } else if (rdoGenderFemale.isChecked()) {
                    Member.getExisting().setGender(Constants.GENDER_FEMALE);
                } else if (rdoGenderTransgender.isChecked()) {
                    Member.getExisting().setGender(Constants.GENDER_TRANSGENDER);
                }
            }
        });

        // Handle button clicks - Add, Update, Back & Next
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add saves the form as a new member of the family.
                _saveMember(false);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update replaces the family's copy of the member loaded by an Edit button; Edit
                // makes this button visible and hides Add.
                _saveMember(true);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DataEntryActivity)getActivity()).getViewPager().setCurrentItem(0);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 2 is recorded in AppState and the pager adapter is notified before moving,
                // so the pager can rebuild its pages for the new tab before page 2 is shown.
                AppState.get().setCurrentTab(2);
                ((DataEntryActivity)getActivity()).getViewPager().getAdapter().notifyDataSetChanged();
                ((DataEntryActivity)getActivity()).getViewPager().setCurrentItem(2);
            }
        });

        return v;
    }

    private void _setControls(View v) {
        // Initiate controls and set properties and back office values
        txtFirstName = (EditText)v.findViewById(R.id.text_first_name);
        txtMiddleName = (EditText)v.findViewById(R.id.text_middle_name);
        txtSurName = (EditText)v.findViewById(R.id.text_surname);
        txtAge = (EditText)v.findViewById(R.id.text_age);
        txtUIDAI = (EditText)v.findViewById(R.id.text_uidai);
        txtRelation = (EditText)v.findViewById(R.id.text_relation);
        spnRelation = (Spinner)v.findViewById(R.id.spinner_relation);
        _fillSpinner(spnRelation, Constants.RELATION_KEY_TYPE);
        spnEducation = (Spinner)v.findViewById(R.id.spinner_education);
        _fillSpinner(spnEducation, Constants.EDUCATION_KEY_TYPE);
        rdoGender = (RadioGroup)v.findViewById(R.id.radio_gender);
        rdoGenderMale = (RadioButton)v.findViewById(R.id.radio_gender_male);
        rdoGenderFemale = (RadioButton)v.findViewById(R.id.radio_gender_female);
        rdoGenderTransgender = (RadioButton)v.findViewById(R.id.radio_gender_transgender);
        rdoComputer = (RadioButton)v.findViewById(R.id.radio_can_you_operate_computer_yes);
        rdoInternet = (RadioButton)v.findViewById(R.id.radio_can_you_use_internet_yes);
        rdoEmail = (RadioButton)v.findViewById(R.id.radio_can_you_use_internet_email_yes);
        rdoNominate = (RadioButton)v.findViewById(R.id.radio_nominate_for_digital_literacy_yes);
        rdoComputerNo = (RadioButton)v.findViewById(R.id.radio_can_you_operate_computer_no);
        rdoInternetNo = (RadioButton)v.findViewById(R.id.radio_can_you_use_internet_no);
        rdoEmailNo = (RadioButton)v.findViewById(R.id.radio_can_you_use_internet_email_no);
        rdoNominateNo = (RadioButton)v.findViewById(R.id.radio_nominate_for_digital_literacy_no);
        btnAdd = (Button)v.findViewById(R.id.button_add_member);
        btnUpdate = (Button)v.findViewById(R.id.button_update_member);
        btnBack = (Button)v.findViewById(R.id.button_back);
        btnNext = (Button)v.findViewById(R.id.button_next);
        // Next starts disabled while the family has no members; a successful save enables it.
        btnNext.setEnabled(Family.getExisting().getMembers().size() != 0);

        mTable = (TableLayout)v.findViewById(R.id.table_member_details);
        _updateTable();
    }

    /**
     * Loads the list types for the given key into the spinner's adapter. For relations, the entry
     * at index 1 is handled specially. If the family already has members and the current member's
     * relation id is not 1, that entry is removed so it cannot be picked. Otherwise, as with an
     * empty family, the entry at index 1 is the only choice. For example, the first member added
     * can only take that relation, and editing a member whose relation id is 1 also offers only
     * that entry.
     */
    private void _fillSpinner(Spinner spn, String type) {
        ArrayList<ListType> listTypes = ListTypes.get(getActivity(), type).getListTypes();

        if (type.equals(Constants.RELATION_KEY_TYPE)) {
            if (Family.getExisting().getMembers().size() != 0 &&
                    Member.getExisting().getRelation().getId() != 1) {
                listTypes.remove(1);
            } else {
                ArrayList<ListType> headOnly = new ArrayList<ListType>();
                headOnly.add(listTypes.get(1));
                listTypes = headOnly;
            }
        }

        ArrayAdapter<ListType> listTypeArrayAdapter = new ArrayAdapter<ListType>(getActivity(),
                android.R.layout.simple_spinner_item, listTypes);

        listTypeArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(listTypeArrayAdapter);
    }

    /**
     * Copies the text fields, the education spinner and the four yes buttons into the current
     * member; relation and gender were already written by their listeners. If the member
     * validates, it is added or updated by the flag and a new member is started. The gender is
     * set, the relation spinner, form and table are rebuilt, and the screen returns to Add mode.
     * Otherwise the member's own error text is shown in a dialog and the family methods are not
     * called.
     */
    private void _saveMember(boolean updateFlag) {

        // Validate form and add new member into the family according to the flag
        // passed - update or new add

        Member.getExisting().setFirstName(txtFirstName.getText().toString());
        Member.getExisting().setMiddleName(txtMiddleName.getText().toString());
        Member.getExisting().setSurName(txtSurName.getText().toString());
        Member.getExisting().setAge(txtAge.getText().toString());
        Member.getExisting().setUIDAI(txtUIDAI.getText().toString());
        Member.getExisting().setOtherRelation(txtRelation.getText().toString());
        Member.getExisting().setEducation((ListType)spnEducation.getSelectedItem());
        // Each yes/no pair stores only whether its yes button is checked, so a pair with neither
        // button checked saves as false.
        Member.getExisting().setComputer(rdoComputer.isChecked());
        Member.getExisting().setInternet(rdoInternet.isChecked());
        Member.getExisting().setEmail(rdoEmail.isChecked());
        Member.getExisting().setNominate(rdoNominate.isChecked());

        if (Member.getExisting().validate()) {
            if (!updateFlag) {
                Family.getExisting().addMember(Member.getExisting());
            } else {
                Family.getExisting().updateMember(Member.getExisting());
            }

            // getNew is called before the controls are refilled, so _updateForm and _fillSpinner
            // read the next member rather than the one just saved.
            Member.getNew(getActivity());
            Member.getExisting().setGender(Constants.SPINNER_PLEASE_SELECT_ID);
            btnNext.setEnabled(true);
            // Re-populate controls
            _fillSpinner(spnRelation, Constants.RELATION_KEY_TYPE);
            // The form is refilled from the new member so the saved values do not stay in the
            // fields.
            _updateForm();
            _updateTable();
            btnUpdate.setVisibility(View.GONE);
            btnAdd.setVisibility(View.VISIBLE);
            txtFirstName.requestFocus();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Alert")
                    .setMessage("Saved successfully.")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage(Member.getExisting().getError())
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Writes the current member back into every control. The relation spinner is refilled first
     * because the entries it offers depend on the family size and the member's relation. The
     * relation is then matched by each item's text rather than by object identity; with no match,
     * the selection stays where the new adapter put it.
     */
    private void _updateForm() {
        // Populate existing member's details into the form controls
        txtFirstName.setText(Member.getExisting().getFirstName());
        txtMiddleName.setText(Member.getExisting().getMiddleName());
        txtSurName.setText(Member.getExisting().getSurName());
        txtAge.setText(Member.getExisting().getAge());
        txtUIDAI.setText(Member.getExisting().getUIDAI());

        _fillSpinner(spnRelation, Constants.RELATION_KEY_TYPE);
        for (int i = 0; i < spnRelation.getAdapter().getCount(); i++) {
            if (spnRelation.getAdapter().getItem(i).toString()
                    .equals(Member.getExisting().getRelation().toString())) {
                spnRelation.setSelection(i);
                break;
            }
        }

        // The free-text box is shown only when the selected item's text is exactly "Others".
        if (spnRelation.getSelectedItem().toString().equals("Others")) {
            txtRelation.setVisibility(View.VISIBLE);
        } else
            txtRelation.setVisibility(View.GONE);
        txtRelation.setText(Member.getExisting().getOtherRelation());

        int pos = ((ArrayAdapter)spnEducation.getAdapter()).
                getPosition(Member.getExisting().getEducation());
        // An education not found in the adapter gives -1, which falls back to the first item.
        if (pos == -1)
            pos = 0;
        spnEducation.setSelection(pos);

        if (Member.getExisting().getGender() == Constants.GENDER_MALE)
            rdoGenderMale.setChecked(true);
        else if (Member.getExisting().getGender() == Constants.GENDER_FEMALE)
            rdoGenderFemale.setChecked(true);
        else if (Member.getExisting().getGender() == Constants.GENDER_TRANSGENDER)
            rdoGenderTransgender.setChecked(true);
        else {
            // For a gender matching none of the three constants, every button is unchecked and the
            // group is cleared, so no choice from the previous member stays checked.
            rdoGenderMale.setChecked(false);
            rdoGenderFemale.setChecked(false);
            rdoGenderTransgender.setChecked(false);
            rdoGender.clearCheck();
        }

        // For each yes/no pair, false checks the No button rather than leaving the pair empty.
        if (Member.getExisting().isComputer())
            rdoComputer.setChecked(true);
        else
            rdoComputerNo.setChecked(true);

        if (Member.getExisting().isInternet())
            rdoInternet.setChecked(true);
        else
            rdoInternetNo.setChecked(true);

        if (Member.getExisting().isEmail())
            rdoEmail.setChecked(true);
        else
            rdoEmailNo.setChecked(true);

        if (Member.getExisting().isNominate())
            rdoNominate.setChecked(true);
        else
            rdoNominateNo.setChecked(true);
    }

    /**
     * Rebuilds the member table from the family's current list. Child 0 is kept and every later
     * row is removed; for example, a table with four children drops three before the new rows are
     * appended. Each member then gets a row with its first name and a cell holding Edit and Delete
     * buttons.
     */
    private void _updateTable() {

        // Populate existing family's members into TableLayout
        if (mTable.getChildCount() > 1)
            mTable.removeViews(1, mTable.getChildCount() - 1);
        for (int i = 0; i < Family.getExisting().getMembers().size(); i++) {
            // Declared final so the click handlers capture this member object rather than reading
            // the list by index when clicked.
            final Member member = Family.getExisting().getMembers().get(i);
            TableRow row = new TableRow(getActivity());

            LinearLayout cell;
            cell = (LinearLayout)getActivity().getLayoutInflater()
                    .inflate(R.layout.table_cell_template, null);
            TextView tv = (TextView)getActivity().getLayoutInflater().
                    inflate(R.layout.table_text_template, null);
            tv.setText(Family.getExisting().getMembers().get(i).getFirstName());
            cell.addView(tv);
            row.addView(cell);

            cell = (LinearLayout)getActivity().getLayoutInflater()
                    .inflate(R.layout.table_cell_template, null);
            Button btnEdit = (Button)getActivity().getLayoutInflater().
                    inflate(R.layout.table_button_template, null);
            // The index and member id are stored on the button, but the click handlers below use
            // the captured member instead of these values.
            btnEdit.setId(i);
            btnEdit.setText("Edit");
            btnEdit.setTag(member.getId().toString());
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit makes a clone of this row's member the current member, fills the form
                    // from it and switches from Add to Update.
                    Member.setExisting(member.clone());
                    _updateForm();
                    btnAdd.setVisibility(View.GONE);
                    btnUpdate.setVisibility(View.VISIBLE);
                }
            });
            cell.addView(btnEdit);

            Button btnDelete = (Button)getActivity().getLayoutInflater().
                    inflate(R.layout.table_button_template, null);
            btnDelete.setId(i);
            btnDelete.setText("Delete");
            btnDelete.setTag(Family.getExisting().getMembers().get(i).getId().toString());
            // Delete is disabled on the first row, so the member at index 0 cannot be removed from
            // this table.
            if (i == 0)
                btnDelete.setEnabled(false);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Alert")
                            .setMessage("Are you sure, you want to delete?")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which ) {
                                    // If the deleted member has the same id as the member in the
                                    // form, the form resets to a new member in Add mode. The table
                                    // is rebuilt either way so the rows and their indexes match
                                    // the shortened list.
                                    Family.getExisting().deleteMember(member);
                                    if (member.getId().equals(Member.getExisting().getId())) {
                                        Member.getNew(getActivity());
                                        _updateForm();
                                        btnUpdate.setVisibility(View.GONE);
                                        btnAdd.setVisibility(View.VISIBLE);
                                    }
                                    _updateTable();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                }
            });

            cell.addView(btnDelete);
            row.addView(cell);
            mTable.addView(row);
        }
    }

    private void _fillGarbage() {

        // Method to fill up controls automatically for testing

        spnRelation.setSelection(0);
        spnEducation.setSelection(1);

        txtFirstName.setText("hello");
        txtAge.setText("12");

        Family.getExisting().setComNone(true);
    }
}

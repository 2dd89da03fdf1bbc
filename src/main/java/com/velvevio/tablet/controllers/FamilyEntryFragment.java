/*
 * Builds the first data-entry tab, where the current family's location, religion, community,
 * ration and BPL card answers and communication devices are entered. Each list spinner is filled
 * from ListTypes for its key type. Listeners write choices straight into the shared
 * Family.getExisting() object as they change. Next copies the remaining fields, validates them,
 * and either moves the pager to tab 1 or shows the error. Choosing Others reveals a free-text
 * field, a Yes on one card question hides the other, and the None box is kept apart from the four
 * device boxes. A camera result is saved under the family id and recorded on the family.
 */
package com.velvevio.tablet.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.ListType;
import com.velvevio.tablet.models.ListTypes;
import com.velvevio.tablet.utils.Camera;
import com.velvevio.tablet.utils.Constants;
import com.velvevio.tablet.utils.FileHandler;

import java.util.ArrayList;

public class FamilyEntryFragment extends Fragment {
    Spinner spnState;
    Spinner spnDistrict;
    Spinner spnBlock;
    Spinner spnPanchayat;
    Spinner spnVillage;
    Spinner spnReligion;
    Spinner spnCommunity;

    EditText txtPanchayat;
    EditText txtVillage;
    EditText txtAddress;
    EditText txtPincode;
    EditText txtMobile;
    EditText txtEmail;
    EditText txtReligion;
    EditText txtCardNo;

    TextView lblBPL;
    TextView lblRation;

    RadioGroup rdoBPL;
    RadioGroup rdoRation;

    CheckBox chkTelephone;
    CheckBox chkLaptop;
    CheckBox chkInternet;
    CheckBox chkCybercafe;
    CheckBox chkNone;

    Button btnNext;
    Button btnPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_family_entry, container, false);

        // The soft keyboard is kept hidden when the form opens.
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This must run before any listener is attached, since it assigns every field used below.
        _setControls(v);

        spnPanchayat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners also report their initial selection, so Family receives the first
                // panchayat even if the user never changes it.
                Family.getExisting().setPanchayat((ListType)parent.getSelectedItem());

                // Check is other value selected
                if (((ListType)parent.getSelectedItem()).getId() == Constants.SPINNER_OTHERS_ID) {
                    // A custom panchayat forces the village spinner to its last entry, on the
                    // assumption that this entry is the Others item; for example, a 5-item village
                    // list selects index 4. That selection fires the village listener, which
                    // stores the village and shows txtVillage.
                    txtPanchayat.setVisibility(View.VISIBLE);
                    // Select Other value in Village
                    spnVillage.setSelection(spnVillage.getAdapter().getCount() - 1);
                }
                else
                    txtPanchayat.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the typed field's visibility changes here; its text reaches Family when
                // Next is pressed.
                Family.getExisting().setVillage((ListType)parent.getSelectedItem());

                if (((ListType)parent.getSelectedItem()).getId() == Constants.SPINNER_OTHERS_ID) {
                    txtVillage.setVisibility(View.VISIBLE);
                }
                else
                    txtVillage.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnReligion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Family.getExisting().setReligion((ListType)parent.getSelectedItem());

                if (((ListType)parent.getSelectedItem()).getId() == Constants.SPINNER_OTHERS_ID) {
                    // Focus moves straight to the typed religion so it can be entered at once.
                    txtReligion.setVisibility(View.VISIBLE);
                    txtReligion.requestFocus();
                }
                else
                    txtReligion.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rdoBPL.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ration field disable and assign no
                if (checkedId == R.id.radio_bpl_card_yes) {
                    // Any checked id other than the Yes button, including -1 when the group is
                    // cleared, counts as No. While BPL Yes is checked, the ration question stays
                    // hidden and the shared card number field is shown.
                    lblRation.setVisibility(View.GONE);
                    rdoRation.setVisibility(View.GONE);
                    txtCardNo.setVisibility(View.VISIBLE);
                    txtCardNo.requestFocus();

                    Family.getExisting().setBPLCard(true);
                }
                else {
                    lblRation.setVisibility(View.VISIBLE);
                    rdoRation.setVisibility(View.VISIBLE);
                    // Answering No hides the card number field but keeps any number typed in it,
                    // and Next still copies that text into Family.
                    txtCardNo.setVisibility(View.GONE);

                    Family.getExisting().setBPLCard(false);
                }
            }
        });

        rdoRation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // BPL field disable and assign no
                if (checkedId == R.id.radio_ration_voter_card_yes) {
                    // This mirrors the BPL group with the roles swapped; both groups share the
                    // same txtCardNo.
                    lblBPL.setVisibility(View.GONE);
                    rdoBPL.setVisibility(View.GONE);
                    txtCardNo.setVisibility(View.VISIBLE);
                    txtCardNo.requestFocus();

                    Family.getExisting().setRationCard(true);
                }
                else {
                    lblBPL.setVisibility(View.VISIBLE);
                    rdoBPL.setVisibility(View.VISIBLE);
                    txtCardNo.setVisibility(View.GONE);
                    Family.getExisting().setRationCard(false);
                }
            }
        });

        chkTelephone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking any device box clears None, and the cleared None box fires its own
                // listener, which stores false. Unchecking a device box leaves None as it is.
                Family.getExisting().setComPhone(isChecked);

                if (isChecked)
                    chkNone.setChecked(false);
            }
        });

        chkLaptop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Family.getExisting().setComComputer(isChecked);

                if (isChecked)
                    chkNone.setChecked(false);
            }
        });

        chkInternet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Family.getExisting().setComInternet(isChecked);

                if (isChecked)
                    chkNone.setChecked(false);
            }
        });

        chkCybercafe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Family.getExisting().setComCybercafe(isChecked);

                if (isChecked)
                    chkNone.setChecked(false);
            }
        });

        chkNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking None unchecks all four device boxes. Each of their listeners then
                // stores false and, being unchecked, leaves None alone, so the calls do not loop.
                // Unchecking None changes nothing else.
                Family.getExisting().setComNone(isChecked);

                if (isChecked) {
                    chkTelephone.setChecked(false);
                    chkInternet.setChecked(false);
                    chkLaptop.setChecked(false);
                    chkCybercafe.setChecked(false);
                }
            }
        });

        // Text fields and the state, district, block and community spinners are copied into
        // Family only here. Panchayat, village and religion are already stored when selected. On
        // success, AppState and the pager both move to tab 1. The cast requires DataEntryActivity
        // as the host.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Others text fields are copied even while hidden, so Family gets whatever was
                // last typed in them, possibly an empty string.
                Family.getExisting().setOtherPanchayat(txtPanchayat.getText().toString());
                Family.getExisting().setOtherVillage(txtVillage.getText().toString());
                Family.getExisting().setAddress(txtAddress.getText().toString());
                Family.getExisting().setPincode(txtPincode.getText().toString());
                Family.getExisting().setMobile(txtMobile.getText().toString());
                Family.getExisting().setEmail(txtEmail.getText().toString());
                Family.getExisting().setOtherReligion(txtReligion.getText().toString());
                Family.getExisting().setCardNo(txtCardNo.getText().toString());
                Family.getExisting().setState((ListType)spnState.getSelectedItem());
                Family.getExisting().setDistrict((ListType)spnDistrict.getSelectedItem());
                Family.getExisting().setBlock((ListType)spnBlock.getSelectedItem());
                Family.getExisting().setCommunity((ListType)spnCommunity.getSelectedItem());

                // Check all mandatory fields are completed
                if (Family.getExisting().validate()) {
                    // Move to the members tab
                    AppState.get().setCurrentTab(1);
                    ((DataEntryActivity)getActivity()).getViewPager().getAdapter().notifyDataSetChanged();
                    ((DataEntryActivity)getActivity()).getViewPager().setCurrentItem(1);
                }
                else {
                    // After validate() fails, the message comes from getError() on the same
                    // family. Ok only dismisses the dialog, and every value entered stays in
                    // place.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Error")
                            .setMessage(Family.getExisting().getError())
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new Camera from both the activity and this fragment.
                new Camera(getActivity(), FamilyEntryFragment.this).start();
            }
        });

        return v;
    }

    // The camera's picture is stored as "<family id>.jpg", the file that Family.toJSON(true) sends.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled capture, leaves the stored photo name
        // unchanged; requestCode is not checked.
        if (resultCode == Activity.RESULT_OK) {
            String photoName = Family.getExisting().getId().toString() + ".jpg";
            // The image is read as a Bitmap from the "data" extra and written under the id-based
            // name, so repeated photos for one family use the same file name.
            new FileHandler(getActivity()).saveBitmap((Bitmap)data.getExtras().get("data"), photoName);
            Family.getExisting().setPhotoName(photoName);
        }
    }

    /**
     * Looks up every field and fills the seven spinners from their lists. All of this must happen
     * before onCreateView attaches listeners that refer to these fields.
     */
    private void _setControls(View v) {
        spnState = (Spinner)v.findViewById(R.id.spinner_state);
        _fillSpinner(spnState, Constants.STATE_KEY_TYPE);

        spnDistrict = (Spinner)v.findViewById(R.id.spinner_district);
        _fillSpinner(spnDistrict, Constants.DISTRICT_KEY_TYPE);

        spnBlock = (Spinner)v.findViewById(R.id.spinner_block);
        _fillSpinner(spnBlock, Constants.BLOCK_KEY_TYPE);

        spnPanchayat = (Spinner)v.findViewById(R.id.spinner_panchayat);
        _fillSpinner(spnPanchayat, Constants.PANCHAYAT_KEY_TYPE);

        spnVillage = (Spinner)v.findViewById(R.id.spinner_village);
        _fillSpinner(spnVillage, Constants.VILLAGE_KEY_TYPE);

        txtPanchayat = (EditText)v.findViewById(R.id.text_panchayat);
        txtVillage = (EditText)v.findViewById(R.id.text_village);
        txtAddress = (EditText)v.findViewById(R.id.text_address);
        txtPincode = (EditText)v.findViewById(R.id.text_pincode);
        txtMobile = (EditText)v.findViewById(R.id.text_mobile_number);
        txtEmail = (EditText)v.findViewById(R.id.text_email);
        txtReligion = (EditText)v.findViewById(R.id.text_religion);
        txtCardNo = (EditText)v.findViewById(R.id.text_card_no);

        spnReligion = (Spinner)v.findViewById(R.id.spinner_religion);
        _fillSpinner(spnReligion, Constants.RELIGION_KEY_TYPE);

        spnCommunity = (Spinner)v.findViewById(R.id.spinner_community);
        _fillSpinner(spnCommunity, Constants.COMMUNITY_KEY_TYPE);

        lblBPL = (TextView)v.findViewById(R.id.label_bpl);
        lblRation = (TextView)v.findViewById(R.id.label_ration);

        rdoBPL = (RadioGroup)v.findViewById(R.id.radio_bpl_card);
        rdoRation = (RadioGroup)v.findViewById(R.id.radio_ration_voter_card);

        chkTelephone = (CheckBox)v.findViewById(R.id.checkbox_telephone);
        chkLaptop = (CheckBox)v.findViewById(R.id.checkbox_laptop);
        chkInternet = (CheckBox)v.findViewById(R.id.checkbox_internet);
        chkCybercafe = (CheckBox)v.findViewById(R.id.checkbox_cybercafe);
        chkNone = (CheckBox)v.findViewById(R.id.checkbox_none);

        btnNext = (Button)v.findViewById(R.id.button_next);
        btnPhoto = (Button)v.findViewById(R.id.button_photo);
    }

    /**
     * The ArrayAdapter shows each ListType through its toString(), in the order getListTypes()
     * returns them, using the platform's stock spinner layouts.
     */
    private void _fillSpinner(Spinner spn, String type) {
        ArrayList<ListType> listTypes = ListTypes.get(getActivity(), type).getListTypes();

        ArrayAdapter<ListType> listTypeArrayAdapter = new ArrayAdapter<ListType>(getActivity(), android.R.layout.simple_spinner_item, listTypes);
        listTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn.setAdapter(listTypeArrayAdapter);
    }

    private void _fillGarbage() {
        spnVillage.setSelection(1);
        txtPincode.setText("123456");
        spnReligion.setSelection(1);
        spnCommunity.setSelection(1);
        chkNone.setChecked(true);
        Family.getExisting().setComNone(true);
    }
}

/*
 * Fills a read-only member screen from the family held by Family.getExisting(). The hosting
 * activity's intent supplies the list position, and that member is looked up in the family's
 * member list. Each field is copied into its TextView, with the relation, gender and yes/no flags
 * turned into display text first.
 */
package com.velvevio.tablet.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevio.tablet.R;
import com.velvevio.tablet.models.Family;
import com.velvevio.tablet.models.Member;
import com.velvevio.tablet.utils.Constants;

/**
 * Shows the details of the member of Family.getExisting() at the position that
 * MemberDetailsActivity.EXTRA_MEMBER_POSITION gives. Member.getExisting(), which the members form
 * writes into, is left alone.
 */
public class MemberDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_member_details, container, false);
        // When the extra is missing, position 0 is used, which is the family's first member.
        int position = getActivity().getIntent().getIntExtra(MemberDetailsActivity.EXTRA_MEMBER_POSITION, 0);
        Member member = Family.getExisting().getMembers().get(position);

        _setText(v, R.id.text_first_name, member.getFirstName());
        _setText(v, R.id.text_middle_name, member.getMiddleName());
        _setText(v, R.id.text_surname, member.getSurName());
        // The age is passed as a String, so the member keeps it as text rather than as a number.
        _setText(v, R.id.text_age, member.getAge());
        _setText(v, R.id.text_uidai, member.getUIDAI());
        // For the Others relation, the screen shows the name the user typed instead of the list
        // entry's own name.
        _setText(v, R.id.text_relation, member.getRelation().getId() == Constants.SPINNER_OTHERS_ID
                ? member.getOtherRelation() : member.getRelation().getName());
        _setText(v, R.id.text_education, member.getEducation().getName());

        // A gender code that matches none of the three constants leaves the field empty.
        String gender = "";
        if (member.getGender() == Constants.GENDER_MALE)
            gender = "Male";
        else if (member.getGender() == Constants.GENDER_FEMALE)
            gender = "Female";
        else if (member.getGender() == Constants.GENDER_TRANSGENDER)
            gender = "Transgender";
        _setText(v, R.id.text_gender, gender);

        // Each boolean flag is shown as "Yes" or "No".
        _setText(v, R.id.text_computer, member.isComputer() ? "Yes" : "No");
        _setText(v, R.id.text_internet, member.isInternet() ? "Yes" : "No");
        _setText(v, R.id.text_email, member.isEmail() ? "Yes" : "No");
        _setText(v, R.id.text_nominee, member.isNominate() ? "Yes" : "No");

        return v;
    }

    /**
     * The cast assumes each id is a TextView in fragment_member_details. findViewById returns null
     * for an id missing from that layout, and setText would then throw.
     */
    private void _setText(View v, int id, String text) {
        ((TextView)v.findViewById(id)).setText(text);
    }
}

/*
 * Holds one family member's form data. It is built either blank, with every spinner at its
 * please-select entry, or from a stored JSON object, and toJSON writes it back under the same
 * keys. A single shared instance in sMember is replaced by getNew and read or replaced by the
 * static accessors, so screens reach the member being edited without passing it around. validate
 * checks the fields in a fixed order and leaves the message of the first failure in mError for
 * getError.
 */
package com.velvevio.tablet.models;

import android.content.Context;

import com.velvevio.tablet.utils.Constants;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Member implements Cloneable {

    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_MIDDLE_NAME = "middle_name";
    private static final String KEY_SUR_NAME = "sur_name";
    private static final String KEY_AGE = "age";
    private static final String KEY_UIDAI = "uidai";
    private static final String KEY_RELATION = "relation";
    private static final String KEY_EDUCATION_ID = "education_id";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_IS_OPERATE_COMPUTER = "is_operate_computer";
    private static final String KEY_IS_INTERNET_SEARCHING = "is_internet_searching";
    private static final String KEY_IS_INTERNET_EMAIL = "is_internet_email";
    private static final String KEY_IS_NOMINEE = "is_nominee";

    /**
     * Shared current member; getExisting and getsMember both read it, and setExisting and
     * setsMember both replace it.
     */
    private static Member sMember;

    private Context mContext;
    private UUID mId;
    private ListType mRelation;
    private ListType mEducation;
    private String mFirstName, mMiddleName, mSurName, mAge, mUIDAI;
    private String mOtherRelation;
    /**
     * In the blank constructor these flags keep Java's default of false; loaded from JSON, each is
     * true only when its text equals "true", ignoring case.
     */
    private boolean isComputer, isInternet, isEmail, isNominate;
    /**
     * Gender code; SPINNER_PLEASE_SELECT_ID (0) means none chosen, which validate rejects.
     */
    private int mGender;
    /**
     * Empty until validate fails, then holds the message of the first check that failed.
     */
    private String mError;

    public static Member getNew(Context context) {
        // Each call discards the previous shared member, so code still holding the old one no
        // longer sees edits made through getExisting.
        sMember = new Member(context);
        return sMember;
    }

    public static Member getExisting() {
        return sMember;
    }

    public static void setExisting(Member member) {
        sMember = member;
    }

    private Member(Context context) {
        mContext = context;
        mId = UUID.randomUUID();
        // Relation and education start at the entry stored under SPINNER_PLEASE_SELECT_ID, so
        // validate reports them as not selected until the user picks one.
        mRelation = ListTypes.get(mContext, Constants.RELATION_KEY_TYPE).getListTypes().get(Constants.SPINNER_PLEASE_SELECT_ID);
        mEducation = ListTypes.get(mContext, Constants.EDUCATION_KEY_TYPE).getListTypes().get(Constants.SPINNER_PLEASE_SELECT_ID);
        mFirstName = "";
        mMiddleName = "";
        mSurName = "";
        mAge = "";
        mUIDAI = "";
        mOtherRelation = "";
        mError = "";
        mGender = Constants.SPINNER_PLEASE_SELECT_ID;
    }

    public Member(Context context, JSONObject jsonObject) throws JSONException {
        mContext = context;
        // A fresh random id is drawn on every load, so the same stored member gets a different id
        // each time it is parsed.
        mId = UUID.randomUUID();
        // Every key is required: getString throws JSONException when one is missing.
        mFirstName = jsonObject.getString(KEY_FIRST_NAME);
        mMiddleName = jsonObject.getString(KEY_MIDDLE_NAME);
        mSurName = jsonObject.getString(KEY_SUR_NAME);
        mAge = jsonObject.getString(KEY_AGE);
        mUIDAI = jsonObject.getString(KEY_UIDAI);

        // Education is looked up by its numeric id, which is read as text and then parsed.
        mEducation = ListTypes.get(mContext, Constants.EDUCATION_KEY_TYPE).getListType(Integer.parseInt(jsonObject.getString(KEY_EDUCATION_ID)));
        mRelation = ListTypes.get(mContext, Constants.RELATION_KEY_TYPE).getListType(jsonObject.getString(KEY_RELATION));

        // A relation name not found in the Relations list is kept as free text under a synthetic
        // Others entry. For example, a stored "Uncle" that is not in the list gives relation id
        // SPINNER_OTHERS_ID and mOtherRelation "Uncle", which toJSON writes back unchanged.
        if (mRelation == null) {
            mRelation = new ListType(Constants.SPINNER_OTHERS_ID, Constants.RELATION_KEY_TYPE, "Others");
            mOtherRelation = jsonObject.getString(KEY_RELATION);
        }

        // toJSON writes gender as a number and the four flags as booleans; reading them back with
        // getString and parsing the text restores the same values.
        mGender = Integer.parseInt(jsonObject.getString(KEY_GENDER));
        isComputer = Boolean.valueOf(jsonObject.getString(KEY_IS_OPERATE_COMPUTER));
        isInternet = Boolean.valueOf(jsonObject.getString(KEY_IS_INTERNET_SEARCHING));
        isEmail = Boolean.valueOf(jsonObject.getString(KEY_IS_INTERNET_EMAIL));
        isNominate = Boolean.valueOf(jsonObject.getString(KEY_IS_NOMINEE));
    }

    public UUID getId() {
        return mId;
    }

    public ListType getRelation() {
        return mRelation;
    }

    public void setRelation(ListType relation) {
        mRelation = relation;
    }

    public ListType getEducation() {
        return mEducation;
    }

    public void setEducation(ListType education) {
        mEducation = education;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    public String getSurName() {
        return mSurName;
    }

    public void setSurName(String surName) {
        mSurName = surName;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getUIDAI() {
        return mUIDAI;
    }

    public void setUIDAI(String UIDAI) {
        mUIDAI = UIDAI;
    }

    public String getOtherRelation() {
        return mOtherRelation;
    }

    public void setOtherRelation(String otherRelation) {
        mOtherRelation = otherRelation;
    }

    public boolean isComputer() {
        return isComputer;
    }

    public void setComputer(boolean computer) {
        isComputer = computer;
    }

    public boolean isInternet() {
        return isInternet;
    }

    public void setInternet(boolean internet) {
        isInternet = internet;
    }

    public boolean isEmail() {
        return isEmail;
    }

    public void setEmail(boolean email) {
        isEmail = email;
    }

    public boolean isNominate() {
        return isNominate;
    }

    public void setNominate(boolean nominate) {
        isNominate = nominate;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    public static Member getsMember() {
        return sMember;
    }

    public static void setsMember(Member sMember) {
        Member.sMember = sMember;
    }

    /**
     * Object.clone is shallow: the copy keeps the id and shares the ListType objects. The members
     * form edits a copy, so that only a valid Update changes the family's member.
     */
    @Override
    public Member clone() {
        try {
            return (Member)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Only the first name is returned, so two members with the same first name print alike.
        return mFirstName;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_FIRST_NAME, mFirstName);
        jsonObject.put(KEY_MIDDLE_NAME, mMiddleName);
        jsonObject.put(KEY_SUR_NAME, mSurName);
        jsonObject.put(KEY_AGE, mAge);
        jsonObject.put(KEY_UIDAI, mUIDAI);

        // For Others the free-text relation is written instead of the entry's name, which reverses
        // the lookup done in the JSON constructor.
        if (mRelation.getId() == Constants.SPINNER_OTHERS_ID) {
            jsonObject.put(KEY_RELATION, mOtherRelation);
        } else {
            jsonObject.put(KEY_RELATION, mRelation.getName());
        }

        // Education is stored by id, while relation is stored by name.
        jsonObject.put(KEY_EDUCATION_ID, mEducation.getId());
        jsonObject.put(KEY_GENDER, mGender);
        jsonObject.put(KEY_IS_OPERATE_COMPUTER, isComputer);
        jsonObject.put(KEY_IS_INTERNET_SEARCHING, isInternet);
        jsonObject.put(KEY_IS_INTERNET_EMAIL, isEmail);
        jsonObject.put(KEY_IS_NOMINEE, isNominate);

        return jsonObject;
    }

    public boolean validate() {
        // Checks run in order and stop at the first failure, so only one message is reported at a
        // time.
        boolean valid = false;

        if (mFirstName.trim().length() == 0) {
            mError = "Please enter first name.";
        } else if (mAge.trim().length() < 1 || mAge.trim().length() > 3) {
            mError = "Please enter valid age(maximum 3 digits).";
        } else if ((mUIDAI.trim().length() > 0) && (mUIDAI.trim().length() < 12)) {
            mError = "Please enter a valid 12 digit UIDAI no.";
        } else if (mRelation.getId() == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select relation.";
        } else if (mRelation.getId() == Constants.SPINNER_OTHERS_ID && mOtherRelation.trim().length() == 0) {
            mError = "Please enter relation.";
        } else if (mEducation.getId() == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select education.";
        } else if (mGender == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select gender.";
        } else if (AppState.get().isNominee() && !Family.getExisting().getNomineeId().equals(mId) && isNominate) {
            mError = "One family member is already nominated.";
        } else if(isNominate && (Integer.parseInt(mAge) < 14 || Integer.parseInt(mAge) > 60)) {
            mError = "Nominee's age should be between 14 and 60.";
        } else {
            valid = true;
        }

        return valid;
    }
}

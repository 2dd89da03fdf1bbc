/*
 * Holds one household's survey form (location choices, contact details, card and communication
 * flags, photo name and the member list), with one shared instance kept in a static field that
 * getNew replaces, setExisting swaps and getExisting returns. Location, religion and community
 * values are ListType entries loaded through ListTypes. When an "Others" entry is chosen, the
 * typed text is kept in a separate field. The member add, update and delete methods keep
 * mNomineeId and the AppState nominee flag in step with whichever member is marked nominate.
 * validate checks the form and leaves its message in mError; toJSON and the JSON constructor
 * convert to and from the wire format.
 */
package com.velvevio.tablet.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.velvevio.tablet.utils.Constants;
import com.velvevio.tablet.utils.FileHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Family implements Cloneable {

    /**
     * Shared instance; it is null until getNew or setExisting is first called, so getExisting can
     * return null.
     */
    private static Family sFamily;

    /**
     * Used for ListTypes lookups and for the FileHandler that reads the photo in toJSON.
     */
    private Context mContext;
    /**
     * Changed only through setNominee; the member methods update AppState and mNomineeId but never
     * this flag.
     */
    private boolean isNominee;
    private UUID mId;
    /**
     * Id of the nominated member. It is null on a new family until a nominated member is added,
     * and it becomes a fresh random UUID when the nominee is unmarked or deleted.
     */
    private UUID mNomineeId;
    private ListType mState;
    private ListType mDistrict;
    private ListType mBlock;
    private ListType mPanchayat;
    private ListType mVillage;
    private ListType mReligion;
    private ListType mCommunity;
    private String mOtherPanchayat;
    private String mOtherVillage;
    private String mOtherReligion;
    private String mAddress;
    private String mPincode;
    private String mMobile;
    private String mEmail;
    private boolean isBPLCard;
    private String mCardNo;
    private boolean isRationCard;
    private boolean isComPhone;
    private boolean isComComputer;
    private boolean isComInternet;
    private boolean isComCybercafe;
    private boolean isComNone;
    /**
     * validate checks this name, while toJSON encodes the image file named after mId, not this
     * field or mPhoto.
     */
    private String mPhotoName;
    private String mPhoto;
    private ArrayList<Member> mMembers;
    /**
     * Holds the message from the last failed validate; a passing validate does not clear it.
     */
    private String mError;

    /**
     * JSON field names shared by toJSON and the JSON constructor, so renaming one changes the
     * format in both directions.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_STATE_ID = "state_id";
    private static final String KEY_DISTRICT_ID = "district_id";
    private static final String KEY_BLOCK_ID = "block_id";
    private static final String KEY_PANCHAYAT = "panchayat";
    private static final String KEY_VILLAGE = "village";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_PINCODE = "pincode";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_RELIGION = "religion";
    private static final String KEY_COMMUNITY_ID = "community_id";
    private static final String KEY_IS_BPL_CARD = "bplcard";
    private static final String KEY_CARD_NO = "card_no";
    private static final String KEY_IS_RATION_CARD = "rationcard";
    private static final String KEY_IS_PHONE = "is_phone";
    private static final String KEY_IS_COMPUTER = "is_computer";
    private static final String KEY_IS_INTERNET = "is_internet";
    private static final String KEY_IS_CYBERCAFE = "is_cybercafe";
    private static final String KEY_IS_NONE = "is_none";
    private static final String KEY_PHOTO_NAME = "photo_name";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_MEMBERS = "members";

    private Family(Context context) {
        mContext = context;
        mId = UUID.randomUUID();
        // Each list starts at its first entry. For religion and community that is the Please
        // Select entry. The five region lists get no such entry, so they start at the file's first
        // item, or at Others for panchayat and village when the file has no items. get(0) throws
        // IndexOutOfBoundsException for an empty list.
        mState = ListTypes.get(mContext, Constants.STATE_KEY_TYPE).getListTypes().get(0);
        mDistrict = ListTypes.get(mContext, Constants.DISTRICT_KEY_TYPE).getListTypes().get(0);
        mBlock = ListTypes.get(mContext, Constants.BLOCK_KEY_TYPE).getListTypes().get(0);
        mPanchayat = ListTypes.get(mContext, Constants.PANCHAYAT_KEY_TYPE).getListTypes().get(0);
        mVillage = ListTypes.get(mContext, Constants.VILLAGE_KEY_TYPE).getListTypes().get(0);
        mReligion = ListTypes.get(mContext, Constants.RELIGION_KEY_TYPE).getListTypes().get(0);
        mCommunity = ListTypes.get(mContext, Constants.COMMUNITY_KEY_TYPE).getListTypes().get(0);
        // Text fields start as empty strings, so validate can call trim on them without a null
        // check.
        mOtherPanchayat = "";
        mOtherVillage = "";
        mOtherReligion = "";
        mAddress = "";
        mPincode = "";
        mMobile = "";
        mEmail = "";
        mCardNo = "";
        mPhoto = "";
        mPhotoName = "";
        mMembers = new ArrayList<Member>();
    }

    /**
     * Builds a fresh form with a new random id and makes it the shared instance; the previous
     * shared Family is no longer reachable through getExisting.
     */
    public static Family getNew(Context context) {
        sFamily = new Family(context);
        return sFamily;
    }

    public static Family getExisting() {
        return sFamily;
    }

    /**
     * Makes f the shared instance as is, without copying it.
     */
    public static void setExisting(Family f) {
        sFamily = f;
    }

    public UUID getId() {
        return mId;
    }

    public ListType getState() {
        return mState;
    }

    public void setState(ListType state) {
        mState = state;
    }

    public ListType getDistrict() {
        return mDistrict;
    }

    public void setDistrict(ListType district) {
        mDistrict = district;
    }

    public ListType getBlock() {
        return mBlock;
    }

    public void setBlock(ListType block) {
        mBlock = block;
    }

    public ListType getPanchayat() {
        return mPanchayat;
    }

    public void setPanchayat(ListType panchayat) {
        mPanchayat = panchayat;
    }

    public ListType getVillage() {
        return mVillage;
    }

    public void setVillage(ListType village) {
        mVillage = village;
    }

    public ListType getReligion() {
        return mReligion;
    }

    public void setReligion(ListType religion) {
        mReligion = religion;
    }

    public ListType getCommunity() {
        return mCommunity;
    }

    public void setCommunity(ListType community) {
        mCommunity = community;
    }

    public String getOtherPanchayat() {
        return mOtherPanchayat;
    }

    public void setOtherPanchayat(String otherPanchayat) {
        mOtherPanchayat = otherPanchayat;
    }

    public String getOtherVillage() {
        return mOtherVillage;
    }

    public void setOtherVillage(String otherVillage) {
        mOtherVillage = otherVillage;
    }

    public String getOtherReligion() {
        return mOtherReligion;
    }

    public void setOtherReligion(String otherReligion) {
        mOtherReligion = otherReligion;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getPincode() {
        return mPincode;
    }

    public void setPincode(String pincode) {
        mPincode = pincode;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getCardNo() {
        return mCardNo;
    }

    public void setCardNo(String cardNo) {
        mCardNo = cardNo;
    }

    public boolean isBPLCard() {
        return isBPLCard;
    }

    public void setBPLCard(boolean bPLCard) {
        isBPLCard = bPLCard;
    }

    public boolean isRationCard() {
        return isRationCard;
    }

    public void setRationCard(boolean rationCard) {
        isRationCard = rationCard;
    }

    public boolean isComPhone() {
        return isComPhone;
    }

    public void setComPhone(boolean comPhone) {
        isComPhone = comPhone;
    }

    public boolean isComComputer() {
        return isComComputer;
    }

    public void setComComputer(boolean comComputer) {
        isComComputer = comComputer;
    }

    public boolean isComInternet() {
        return isComInternet;
    }

    public void setComInternet(boolean comInternet) {
        isComInternet = comInternet;
    }

    public boolean isComCybercafe() {
        return isComCybercafe;
    }

    public void setComCybercafe(boolean comCybercafe) {
        isComCybercafe = comCybercafe;
    }

    public boolean isComNone() {
        return isComNone;
    }

    public void setComNone(boolean comNone) {
        isComNone = comNone;
    }

    public String getPhotoName() {
        return mPhotoName;
    }

    public void setPhotoName(String photoName) {
        mPhotoName = photoName;
    }

    public String getPhoto() {
        return this.mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public boolean isNominee() {
        return isNominee;
    }

    /**
     * Sets only this flag; mNomineeId and AppState are maintained separately by the member
     * methods.
     */
    public void setNominee(boolean nominee) {
        isNominee = nominee;
    }

    public UUID getNomineeId() {
        return mNomineeId;
    }

    public void setNomineeId(UUID nomineeId) {
        mNomineeId = nomineeId;
    }

    /**
     * Returns the live list, so edits made through it skip the nominee bookkeeping done in
     * addMember, updateMember and deleteMember.
     */
    public ArrayList<Member> getMembers() {
        return mMembers;
    }

    /**
     * Linear search by id that returns the first match, or null when no member has that id.
     */
    public Member getMember(UUID id) {
        for (Member member: mMembers) {
            if (member.getId().equals(id)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Adding a nominated member does not unmark an earlier nominee, so the most recently added
     * nominated member becomes mNomineeId.
     */
    public void addMember(Member member) {
        if (member.isNominate()) {
            AppState.get().setNominee(true);
            mNomineeId = member.getId();
        }
        mMembers.add(member);
    }

    /**
     * Replaces every stored member whose id matches, keeping its position. set is not a structural
     * change, so calling it inside the for-each loop raises no ConcurrentModificationException.
     */
    public void updateMember(Member member) {
        int i = 0;
        for (Member m: mMembers) {
            if (m.getId().equals(member.getId())) {
                // Example: member A is the nominee and its updated copy has nominate false, so the
                // AppState flag goes false and mNomineeId is replaced.
                if (member.getId().equals(mNomineeId) && !member.isNominate()) {
                    AppState.get().setNominee(false);
                    // A fresh random UUID, not null, marks that there is no nominee.
                    mNomineeId = UUID.randomUUID();
                }
                if (member.isNominate()) {
                    AppState.get().setNominee(true);
                    mNomineeId = member.getId();
                }
                mMembers.set(i, member);
            }
            ++i;
        }
    }

    /**
     * The nominee check reads the flag on the passed-in member, not on the stored copy. Removal
     * goes through the Iterator so entries can be dropped during the loop, and every member with
     * the same id is removed.
     */
    public void deleteMember(Member member) {
        if (member.isNominate()) {
            AppState.get().setNominee(false);
            mNomineeId = UUID.randomUUID();
        }
        Iterator<Member> iter = mMembers.iterator();
        while (iter.hasNext()) {
            Member m = iter.next();
            if (m.getId().equals(member.getId())) {
                iter.remove();
            }
        }
    }

    /**
     * State, district, block and community are sent as numeric ids. Panchayat, village and
     * religion are sent as names, or as the typed text when Others is chosen. This matches the
     * JSON constructor, which looks those three up by name because ListTypes numbers them by
     * position when loading.
     */
    public JSONObject toJSON(boolean isPhoto) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, mId.toString());
        json.put(KEY_STATE_ID, mState.getId());
        json.put(KEY_DISTRICT_ID, mDistrict.getId());
        json.put(KEY_BLOCK_ID, mBlock.getId());
        json.put(KEY_PANCHAYAT, mPanchayat.getName());
        // When Others is chosen, this overwrites the name put just above, since JSONObject.put
        // replaces an existing key.
        if (mPanchayat.getId() == Constants.SPINNER_OTHERS_ID) {
            json.put(KEY_PANCHAYAT, mOtherPanchayat);
        } else {
            json.put(KEY_PANCHAYAT, mPanchayat.getName());
        }
        if (mVillage.getId() == Constants.SPINNER_OTHERS_ID) {
            json.put(KEY_VILLAGE, mOtherVillage);
        } else {
            json.put(KEY_VILLAGE, mVillage.getName());
        }
        json.put(KEY_ADDRESS, mAddress);
        json.put(KEY_PINCODE, mPincode);
        json.put(KEY_MOBILE, mMobile);
        json.put(KEY_EMAIL, mEmail);
        if (mReligion.getId() == Constants.SPINNER_OTHERS_ID) {
            json.put(KEY_RELIGION, mOtherReligion);
        } else {
            json.put(KEY_RELIGION, mReligion.getName());
        }
        json.put(KEY_COMMUNITY_ID, mCommunity.getId());
        // Flags are written as JSON booleans; the JSON constructor reads them back through
        // getString and Boolean.valueOf.
        json.put(KEY_IS_BPL_CARD, isBPLCard);
        json.put(KEY_IS_RATION_CARD, isRationCard);
        json.put(KEY_CARD_NO, mCardNo);
        json.put(KEY_IS_PHONE, isComPhone);
        json.put(KEY_IS_COMPUTER, isComComputer);
        json.put(KEY_IS_INTERNET, isComInternet);
        json.put(KEY_IS_CYBERCAFE, isComCybercafe);
        json.put(KEY_IS_NONE, isComNone);
        json.put(KEY_PHOTO_NAME, mPhotoName);
        if (isPhoto) {
            // Photo is sent as a scaled-down JPEG, Base64 encoded
            FileHandler fileHandler = new FileHandler(mContext);
            // Loads the image saved under the family id and scales it to exactly 160 wide by 200
            // high with filtering, whatever the source aspect ratio. It is then compressed as JPEG
            // at quality 80. Base64.DEFAULT inserts line breaks into the encoded text.
            Bitmap bitmap = fileHandler.loadBitmap(mId.toString() + ".jpg");
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 160, 200, true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String photo = Base64.encodeToString(byteArray, Base64.DEFAULT);
            json.put(KEY_PHOTO, photo);
        }
        JSONArray jsonArray = new JSONArray();
        // Each member serialises itself, and the array keeps the order of mMembers.
        for (Member m: mMembers) {
            jsonArray.put(m.toJSON());
        }
        json.put(KEY_MEMBERS, jsonArray);
        return json;
    }

    /**
     * Reverses toJSON. Panchayat, village and religion are looked up by name; a name not in its
     * list is stored as "Others" with the text kept. mPhoto is not set here and stays null.
     */
    public Family(Context context, JSONObject json) throws JSONException {
        mContext = context;
        // UUID.fromString throws IllegalArgumentException when the stored id is malformed.
        mId = UUID.fromString(json.getString(KEY_ID));
        // Ids are read as strings and parsed, so a JSON number such as 3 is accepted. An id that
        // matches no entry leaves the field null.
        mState = ListTypes.get(mContext, Constants.STATE_KEY_TYPE).getListType(Integer.parseInt(json.getString(KEY_STATE_ID)));
        mDistrict = ListTypes.get(mContext, Constants.DISTRICT_KEY_TYPE).getListType(Integer.parseInt(json.getString(KEY_DISTRICT_ID)));
        mBlock = ListTypes.get(mContext, Constants.BLOCK_KEY_TYPE).getListType(Integer.parseInt(json.getString(KEY_BLOCK_ID)));
        // Example: a panchayat saved as Others with the text "Rampur" comes back as the list entry
        // "Rampur" if the list now holds that name. Whenever the name is found, mOtherPanchayat
        // stays null.
        mPanchayat = ListTypes.get(mContext, Constants.PANCHAYAT_KEY_TYPE).getListType(json.getString(KEY_PANCHAYAT));
        if (mPanchayat == null) {
            mPanchayat = new ListType(Constants.SPINNER_OTHERS_ID, Constants.PANCHAYAT_KEY_TYPE, "Others");
            mOtherPanchayat = json.getString(KEY_PANCHAYAT);
        }
        mVillage = ListTypes.get(mContext, Constants.VILLAGE_KEY_TYPE).getListType(json.getString(KEY_VILLAGE));
        if (mVillage == null) {
            mVillage = new ListType(Constants.SPINNER_OTHERS_ID, Constants.VILLAGE_KEY_TYPE, "Others");
            mOtherVillage = json.getString(KEY_VILLAGE);
        }
        mAddress = json.getString(KEY_ADDRESS);
        mPincode = json.getString(KEY_PINCODE);
        mMobile = json.getString(KEY_MOBILE);
        mEmail = json.getString(KEY_EMAIL);
        mReligion = ListTypes.get(mContext, Constants.RELIGION_KEY_TYPE).getListType(json.getString(KEY_RELIGION));
        if (mReligion == null) {
            // Religion not in the list: it was entered by hand
            mReligion = new ListType(Constants.SPINNER_OTHERS_ID, Constants.RELIGION_KEY_TYPE, "Others");
            mOtherReligion = json.getString(KEY_RELIGION);
        }
        mCommunity = ListTypes.get(mContext, Constants.COMMUNITY_KEY_TYPE).getListType(Integer.parseInt(json.getString(KEY_COMMUNITY_ID)));
        // Boolean.valueOf yields true only for "true" in any letter case; "false" or any other
        // text gives false.
        isBPLCard = Boolean.valueOf(json.getString(KEY_IS_BPL_CARD));
        isRationCard = Boolean.valueOf(json.getString(KEY_IS_RATION_CARD));
        mCardNo = json.getString(KEY_CARD_NO);
        isComPhone = Boolean.valueOf(json.getString(KEY_IS_PHONE));
        isComComputer = Boolean.valueOf(json.getString(KEY_IS_COMPUTER));
        isComInternet = Boolean.valueOf(json.getString(KEY_IS_INTERNET));
        isComCybercafe = Boolean.valueOf(json.getString(KEY_IS_CYBERCAFE));
        isComNone = Boolean.valueOf(json.getString(KEY_IS_NONE));
        mPhotoName = json.getString(KEY_PHOTO_NAME);
        ArrayList<Member> members = new ArrayList<Member>();
        // getString returns the stored members array as text, which is parsed again into a
        // JSONArray.
        JSONArray jsonArray = new JSONArray(json.getString(KEY_MEMBERS));
        for (int i = 0; i < jsonArray.length(); ++i) {
            Member member = new Member(mContext, jsonArray.getJSONObject(i));
            // If several members are nominated, the last one in the array sets mNomineeId. Neither
            // AppState nor isNominee is touched here.
            if (member.isNominate()) {
                mNomineeId = member.getId();
            }
            members.add(member);
        }
        mMembers = members;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets mError and returns
     * false, so only one message is reported per call.
     */
    public boolean validate() {
        if (mPanchayat.getId() == Constants.SPINNER_OTHERS_ID) {
            if (mOtherPanchayat == null || mOtherPanchayat.trim().length() == 0) {
                mError = "Please enter panchayat/municipal name.";
                return false;
            }
        }

        if (mVillage.getId() == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select village/ward.";
            return false;
        } else if (mVillage.getId() == Constants.SPINNER_OTHERS_ID) {
            if (mOtherVillage.trim().length() == 0) {
                mError = "Please enter village/ward name.";
                return false;
            }
        }

        // Only the trimmed length is checked, so any six characters pass.
        if (mPincode.trim().length() != 6) {
            mError = "Please enter a valid 6 digits pincode.";
            return false;
        }

        // Mobile is optional: a blank value passes, and otherwise it must be exactly ten
        // characters after trimming.
        if (mMobile.trim().length() != 0) {
            if (mMobile.trim().length() != 10) {
                mError = "Please enter a valid 10 digits mobile/telephone no.";
                return false;
            }
        }

        Pattern p = Pattern.compile(Constants.EMAIL_PATTERN);

        if (mEmail.trim().length() != 0) {
            if (!p.matcher(mEmail).matches()) {
                mError = "Please enter a valid email address.";
                return false;
            }
        }

        if (mReligion.getId() == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select religion.";
            return false;
        } else if (mReligion.getId() == Constants.SPINNER_OTHERS_ID) {
            if (mOtherReligion.trim().length() == 0) {
                mError = "Please enter religion name.";
                return false;
            }
        }

        if (mCommunity.getId() == Constants.SPINNER_PLEASE_SELECT_ID) {
            mError = "Please select community.";
            return false;
        }

        // BPL is checked first, so when both card flags are set only the BPL message can appear.
        // Both cases use the same mCardNo field.
        if (isBPLCard()) {
            if (mCardNo.trim().length() == 0) {
                mError = "Please enter BPL card no.";
                return false;
            }
        } else if (isRationCard()) {
            if (mCardNo.trim().length() == 0) {
                mError = "Please enter ration/voter card no.";
                return false;
            }
        }

        // Fails only when all five communication flags are false; any single true flag passes.
        if (!isComPhone()) {
            if (!isComComputer()) {
                if (!isComInternet()) {
                    if (!isComCybercafe()) {
                        if (!isComNone()) {
                            mError = "Please select communication facility available.";
                            return false;
                        }
                    }
                }
            }
        }

        // The photo is taken with the form's "Take photo" button; both sync paths send it.
        if (mPhotoName.trim().length() == 0) {
            mError = "Please take the family's photo.";
            return false;
        }

        return true;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the members list, the context and the
     * ListType objects with this instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Needs at least one member; with an empty list, ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public String toString() {
        return mMembers.get(0).getFirstName();
    }
}

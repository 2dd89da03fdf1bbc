package com.velvevio.tablet.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a master list (a state, a village, a relation...): its id, the list it belongs to
 * and the name that the spinners show.
 */
public class ListType {
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private int mId;
    private String mType;
    private String mName;

    public ListType(int id, String type, String name) {
        mId = id;
        mType = type;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, mId);
        json.put(KEY_NAME, mName);
        return json;
    }

    /**
     * Entries are equal when they have the same id, list and name, so that an entry read again
     * from its file is found in a spinner's adapter.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ListType && ((ListType)o).mId == mId && ((ListType)o).mType.equals(mType)
                && ((ListType)o).mName.equals(mName);
    }

    @Override
    public int hashCode() {
        return 31 * mId + mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}

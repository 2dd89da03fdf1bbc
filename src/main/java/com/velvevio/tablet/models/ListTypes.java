/*
 * Loads one named option list from a JSON file named after its type and serves lookups by id or by
 * name. Family uses these lookups to set its defaults and to resolve saved values. Each get call
 * builds a fresh instance that rereads the file, so later get calls see lists written by
 * saveListTypes or extendListType. Read and write errors are shown as toasts rather than thrown.
 */
package com.velvevio.tablet.models;

import android.content.Context;

import com.velvevio.tablet.utils.Common;
import com.velvevio.tablet.utils.Constants;
import com.velvevio.tablet.utils.FileHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ListTypes {

    /**
     * Overwritten on every get call and never read within this class.
     */
    private static ListTypes sListTypes;
    private Context mContext;
    private FileHandler mFileHandler;
    private String mType;
    private ArrayList<ListType> mListTypes;

    public static ListTypes get(Context c, String type) {
        sListTypes = new ListTypes(c.getApplicationContext(), type);
        return sListTypes;
    }

    private ListTypes(Context context, String type) {
        mContext = context;
        mType = type;
        mFileHandler = new FileHandler(context);
        mListTypes = new ArrayList<ListType>();
        // On a read or parse error, the list keeps any entries added before the failure.
        try {
            String listTypes = mFileHandler.readFile(mType + ".json");
            if (listTypes != null) {
                _fillListTypes(listTypes);
            }
        } catch (JSONException e) {
            Common.showErrorToast(mContext, "ListTypes - 55 - " + e.toString());
        } catch (IOException e) {
            Common.showErrorToast(mContext, "ListTypes - 57 - " + e.toString());
        }
    }

    /**
     * Returns a new list, in load order, holding only the entries whose type equals this list's
     * type.
     */
    public ArrayList<ListType> getListTypes() {
        ArrayList<ListType> typeList = new ArrayList<ListType>();
        for (ListType l: mListTypes) {
            if (l.getType().equals(mType)) {
                typeList.add(l);
            }
        }
        return typeList;
    }

    public ListType getListType(int id) {
        Iterator<ListType> iter = mListTypes.iterator();
        while (iter.hasNext()) {
            ListType type = iter.next();
            // Returns the first entry with this id, or null. For panchayat, village and religion,
            // the id is the entry's 1-based position in the file.
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public ListType getListType(String name) {
        Iterator<ListType> iter = mListTypes.iterator();
        while (iter.hasNext()) {
            ListType type = iter.next();
            // Exact, case-sensitive name match; the first hit wins and null means not found.
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public boolean saveListTypes(String listTypes) {
        try {
            // The in-memory list is rebuilt from the given text even when writing the file failed.
            mFileHandler.saveFile(mType + ".json", listTypes, Context.MODE_PRIVATE);
        } catch (IOException e) {
            Common.showErrorToast(mContext, e.toString());
        }
        mListTypes.clear();

        try {
            _fillListTypes(listTypes);
        } catch (JSONException e) {
            Common.showErrorToast(mContext, "ListTypes - 77 - " + e.toString());
        }
        return false;
    }

    public boolean extendListType(ListType listType) {
        // The new entry is appended after Others in memory. Every entry except Others is written,
        // so on reload Others returns to the end and positional ids are reassigned.
        mListTypes.add(listType);
        JSONArray array = new JSONArray();
        try {
            for (ListType l: mListTypes) {
                if (l.getId() != Constants.SPINNER_OTHERS_ID) {
                    array.put(l.toJSON());
                }
            }
        } catch (JSONException e) {
            Common.showErrorToast(mContext,e.toString());
        }
        try {
            mFileHandler.saveFile(mType + ".json", array.toString(), Context.MODE_PRIVATE);
        } catch (IOException e) {
            Common.showErrorToast(mContext,e.toString());
        }

        return false;
    }

    // Adds a "Please Select" entry (id 0) and, for editable lists, an "Others" entry (id -1);
    // panchayats, villages and religions are numbered by position.
    private void _fillListTypes(String listTypes) throws JSONException {
        JSONArray json = new JSONArray(listTypes);
        // Type names are compared by reference, so the names passed in must be the same interned
        // strings as the Constants used here, such as Constants.STATE_KEY_TYPE ("States").
        if (mType != Constants.STATE_KEY_TYPE && mType != Constants.DISTRICT_KEY_TYPE
                && mType != Constants.BLOCK_KEY_TYPE && mType != Constants.PANCHAYAT_KEY_TYPE
                && mType != Constants.VILLAGE_KEY_TYPE) {
            ListType listType = new ListType(Constants.SPINNER_PLEASE_SELECT_ID, mType, "Please Select");
            mListTypes.add(listType);
        }
        for (int i = 0; i < json.length(); ++i) {
            int id;
            if (mType == Constants.PANCHAYAT_KEY_TYPE || mType == Constants.VILLAGE_KEY_TYPE
                    || mType == Constants.RELIGION_KEY_TYPE) {
                // Example for religions: a file [{"name":"X"},{"name":"Y"}] loads as Please Select
                // (0), X (1), Y (2), Others (-1), and any "id" in the file is ignored.
                id = i + 1;
            } else {
                // Other types take their id from the file's "id" field, read as a string and
                // parsed, so a non-numeric value throws NumberFormatException.
                id = Integer.parseInt(json.getJSONObject(i).getString("id"));
            }
            String name = json.getJSONObject(i).getString("name");
            ListType listType = new ListType(id, mType, name);
            mListTypes.add(listType);
        }
        if (mType == Constants.PANCHAYAT_KEY_TYPE || mType == Constants.VILLAGE_KEY_TYPE
                || mType == Constants.RELIGION_KEY_TYPE || mType == Constants.RELATION_KEY_TYPE) {
            ListType listType = new ListType(Constants.SPINNER_OTHERS_ID, mType, "Others");
            mListTypes.add(listType);
        }
    }
}

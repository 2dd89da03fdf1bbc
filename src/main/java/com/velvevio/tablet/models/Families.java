/*
 * Keeps the in-memory list of Family objects, loaded once from families.json in the app's private
 * storage and rewritten in full after each add or delete. One shared instance is built on the
 * application context, and families are matched by comparing each getId() string with the given
 * id.
 */
package com.velvevio.tablet.models;

import android.content.Context;

import com.velvevio.tablet.utils.Common;
import com.velvevio.tablet.utils.FileHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class Families {
    private static final String FILENAME = "families.json";
    private ArrayList<Family> mFamilies;
    private static Families sFamilies;
    private Context mContext;
    private FileHandler mFileHandler;

    //Constructor
    private Families(Context context) {
        mContext = context;
        mFileHandler = new FileHandler(context);
        // The list exists before the file is read, so a read failure leaves an empty list rather
        // than null.
        mFamilies = new ArrayList<Family>();

        //Read from file
        try {
            String families = mFileHandler.readFile(FILENAME);
            // A null read result means no saved data, leaving the list empty.
            if (families != null) {
                _fillProperties(families);
            }
        } catch (JSONException e) {
            Common.showErrorToast(mContext, "ListTypes - 55 - " + e.toString());
        } catch (IOException e) {
            Common.showErrorToast(mContext, "ListTypes - 57 - " + e.toString());
        }
    }

    /*Fill Properties from File*/
    private void _fillProperties(String families) throws JSONException{
        JSONArray json = new JSONArray(families);

        // If an entry fails to parse, the families added before it stay in the list.
        for(int i=0; i<json.length(); i++) {
            Family family = new Family(mContext, json.getJSONObject(i));
            mFamilies.add(family);
        }
    }

    public static Families get(Context c) {
        if(sFamilies == null) {
            // The application context is kept so the singleton holds no activity; the context
            // given on later calls is ignored.
            sFamilies = new Families(c.getApplicationContext());
        }

        return sFamilies;
    }

    public ArrayList<Family> getFamilies() {
        // The live list is returned, so changes made through it reach the file only at the next
        // add or delete.
        return mFamilies;
    }

    public Family getFamily(String id) {
        for(Family f : mFamilies) {
            // The first match is returned, or null when no family has this id.
            if(f.getId().toString().equals(id)) {
                return f;
            }
        }

        return null;
    }

    public void addFamily(Family f) {
        mFamilies.add(f);
        _saveToFile();
    }

    public int getCount() {
        return mFamilies.size();
    }

    /**
     * Every family with this id is removed, the file is rewritten even if none matched, and the
     * private file id + ".jpg" is deleted.
     */
    public void deleteFamily(String id) {
        Iterator<Family> iter = mFamilies.iterator();

        while(iter.hasNext()) {
            Family f = iter.next();

            if (f.getId().toString().equals(id)) {
                iter.remove();
            }
        }

        _saveToFile();
        mContext.deleteFile(id + ".jpg");
    }

    private void _saveToFile() {
        JSONArray array = new JSONArray();
        try {
            for (Family family : mFamilies) {
                // If any family fails to convert, the file is left unchanged while the in-memory
                // list keeps the change.
                array.put(family.toJSON(false));
            }
        } catch(JSONException e) {
            Common.showErrorToast(mContext, e.toString());
            return;
        }

        try {
            // The whole array overwrites families.json each time.
            mFileHandler.saveFile(FILENAME, array.toString(), Context.MODE_PRIVATE);
        } catch (IOException e) {
            Common.showErrorToast(mContext, e.toString());
        }
    }
}

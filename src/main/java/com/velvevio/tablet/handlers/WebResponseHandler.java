/*
 * Interprets server replies, each a JSON object whose service-name field selects the follow-up
 * work. _responseSucceeded parses the reply into the mServiceName and mResponseData fields and
 * shows the server's error text on failure; handleResponse then dispatches on the service name. A
 * login reply saves credentials and the date to preferences and opens HomeActivity. A master-data
 * reply stores nine lookup lists through ListTypes and then does the same. A sync reply deletes
 * the synced family locally and either returns home or hands control to HomeFragment.syncAll. The
 * preferences written here are the ones WebRequestHandler.sync reads back.
 */
package com.velvevio.tablet.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.velvevio.tablet.R;
import com.velvevio.tablet.controllers.HomeActivity;
import com.velvevio.tablet.controllers.HomeFragment;
import com.velvevio.tablet.models.AppState;
import com.velvevio.tablet.models.Families;
import com.velvevio.tablet.models.ListTypes;
import com.velvevio.tablet.models.Login;
import com.velvevio.tablet.utils.Common;
import com.velvevio.tablet.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebResponseHandler {
    private Context mContext;
    private String mResponse, mResponseData, mServiceName;
    private Login mLogin;

    /**
     * The calendar is captured when the handler is constructed, so login_date records that day
     * rather than the day the reply arrives.
     */
    Calendar mCalendar = Calendar.getInstance();
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_DD_MMM_YYYY);
    private SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;

    public WebResponseHandler(Context context) {
        this.mContext = context;
        prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public void handleResponse(String response, Login login) {
        this.mLogin = login;

        // This call must come first because it sets mServiceName; it returns true only after
        // getString succeeded, so the switch never sees null, and an unknown service name matches
        // no case and does nothing.
        if(_responseSucceeded(response)) {
            switch (mServiceName) {
                case WebRequestHandler.SERVICE_USER_LOGIN:
                    _doOnlineLogin();
                    break;
                case WebRequestHandler.SERVICE_GET_MASTERS:
                    _saveMasterData();
                    break;
                case WebRequestHandler.SERVICE_SYNC:
                    _doSync();
                    break;
            }
        }
    }

    private boolean _responseSucceeded(String response) {
        boolean responseSucceeded = false;
        mResponse = response;

        try {
            JSONObject json = new JSONObject(mResponse);
            mServiceName = json.getString(Constants.SERVICE_NAME_KEY);
            String responseStatus = json.getString(Constants.RESPONSE_STATUS_KEY);
            // The error-message key is required: a reply without it throws and counts as a failure
            // even when its status says success.
            String errorMessage = json.getString(Constants.ERROR_MSG_KEY);

            // Response data is optional; when it is absent, mResponseData keeps the value from an
            // earlier reply.
            if(json.has(Constants.RESPONSE_DATA_KEY)) {
                mResponseData = json.getString(Constants.RESPONSE_DATA_KEY);
            }

            // Only an exact match with the failure code counts as failure; any other status string
            // is treated as success.
            if(responseStatus.equals(Constants.RESPONSE_FAILURE_CODE)) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                responseSucceeded = true;
            }
        } catch (JSONException e) {
            // An unparseable reply or a missing required key shows a toast and returns false, so
            // no follow-up runs.
            Common.showErrorToast(mContext, "WebResponseHandler - 98 - " + e.toString());
        }

        return responseSucceeded;
    }

    private void _doOnlineLogin() {
        _saveLoginPrefs();
        _redirect();
    }

    private void _saveMasterData() {
        try {
            // The data is parsed as an object, and each list is read with getString, so a missing
            // key throws.
            JSONObject json = new JSONObject(mResponseData);

            /*Save State List*/
            ListTypes.get(mContext, Constants.STATE_KEY_TYPE).saveListTypes(json.getString(Constants.STATE_KEY_TYPE));

            /*Save Districts*/
            ListTypes.get(mContext, Constants.DISTRICT_KEY_TYPE).saveListTypes(json.getString(Constants.DISTRICT_KEY_TYPE));

            /*Save Blocks*/
            ListTypes.get(mContext, Constants.BLOCK_KEY_TYPE).saveListTypes(json.getString(Constants.BLOCK_KEY_TYPE));

            /*Save Panchayaths*/
            ListTypes.get(mContext, Constants.PANCHAYAT_KEY_TYPE).saveListTypes(json.getString(Constants.PANCHAYAT_KEY_TYPE));

            /*Save Villages*/
            ListTypes.get(mContext, Constants.VILLAGE_KEY_TYPE).saveListTypes(json.getString(Constants.VILLAGE_KEY_TYPE));

            /*Save Religions*/
            ListTypes.get(mContext, Constants.RELIGION_KEY_TYPE).saveListTypes(json.getString(Constants.RELIGION_KEY_TYPE));

            /*Save Communities*/
            ListTypes.get(mContext, Constants.COMMUNITY_KEY_TYPE).saveListTypes(json.getString(Constants.COMMUNITY_KEY_TYPE));

            /*Save Relations*/
            ListTypes.get(mContext, Constants.RELATION_KEY_TYPE).saveListTypes(json.getString(Constants.RELATION_KEY_TYPE));

            /*Save Education*/
            ListTypes.get(mContext, Constants.EDUCATION_KEY_TYPE).saveListTypes(json.getString(Constants.EDUCATION_KEY_TYPE));

        } catch (JSONException e) {
            // On a missing list key, the lists already saved stay saved, but credentials are not
            // stored and no redirect happens.
            Common.showErrorToast(mContext, "WebResponseHandler - 126 - " + e.toString());
            return;
        }

        _saveLoginPrefs();
        _redirect();
    }

    private void _doSync() {
        // The family ID was put in AppState before the sync request was made; its record and photo
        // are removed from local storage.
        Families.get(mContext).deleteFamily(AppState.get().getSyncFamilyID());

        // For a single-family sync the home screen is brought up with CLEAR_TOP, removing
        // activities stacked above it.
        if(!AppState.get().isSyncAll()) {
            Intent i = new Intent(mContext, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);
        }else{
            // For sync-all the context must be an ActionBarActivity whose fragmentContainer holds
            // a HomeFragment, or the casts fail.
            FragmentManager fm = ((ActionBarActivity)mContext).getSupportFragmentManager();
            HomeFragment fragment = (HomeFragment)fm.findFragmentById(R.id.fragmentContainer);

            fragment.syncAll();
        }
    }

    private void _saveLoginPrefs() {
        String currentDate = mSimpleDateFormat.format(mCalendar.getTime());

        /*Save Login Details to Shared Preferences*/
        prefEditor = prefs.edit();
        // mLogin is the Login passed to handleResponse; these keys are the ones
        // WebRequestHandler.sync reads.
        prefEditor.putString("username", mLogin.getUsername());
        prefEditor.putString("password", mLogin.getPassword());
        prefEditor.putString("login_date", currentDate);
        // commit writes synchronously, so the values are stored before the next activity starts.
        prefEditor.commit();
    }

    private void _redirect() {
        Intent i = new Intent(mContext, HomeActivity.class);
        mContext.startActivity(i);
    }
}

/*
 * Builds JSON requests for three services (login, master-data download and sync) and sends them
 * through AsyncWebRequest, which calls asyncResponse with the reply. Every request body has an
 * AUTH_KEY object holding the service name, username and password. Login and master requests take
 * credentials from the Login passed in, while sync reads those that WebResponseHandler saved to
 * shared preferences after an earlier login. Replies go to one WebResponseHandler together with
 * the last Login used.
 */
package com.velvevio.tablet.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvevio.tablet.models.Login;
import com.velvevio.tablet.utils.AsyncWebRequest;
import com.velvevio.tablet.utils.Common;
import com.velvevio.tablet.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRequestHandler implements AsyncWebRequest.OnAsyncRequestComplete{
    public final static String SERVICE_USER_LOGIN = "user_login";
    public final static String SERVICE_GET_MASTERS = "get_masters";
    public final static String SERVICE_SYNC = "sync";

    private Context mContext;
    /**
     * Both objects are rebuilt on every request, so one instance builds only one request at a
     * time.
     */
    private JSONObject requestJSON, authenticationJSON;
    private SharedPreferences prefs;
    private WebResponseHandler mWebResponseHandler;
    private String mUsername, mPassword;
    /**
     * Set only by userLogin and getMasters; sync leaves it alone, so a sync reply is handled with
     * whatever Login was last stored, or null.
     */
    private Login mLogin = null;

    /*Constructor*/
    public WebRequestHandler(Context context) {
        this.mContext = context;
        mWebResponseHandler = new WebResponseHandler(mContext);
    }

    public void userLogin(Login login) {
        mLogin = login;
        String requestData = _getAuthenticationData(login, SERVICE_USER_LOGIN);
        _sendWebRequest(requestData, Constants.MSG_AUTHENTICATING);
    }

    public void getMasters(Login login) {
        mLogin = login;
        String requestData = _getAuthenticationData(login, SERVICE_GET_MASTERS);
        _sendWebRequest(requestData, Constants.MSG_AUTHENTICATING);
    }

    public void sync(JSONObject requestData) {
        requestJSON = new JSONObject();
        authenticationJSON = new JSONObject();
        // Credentials come from the preferences file named after the package; getString returns
        // null if no login was saved, and org.json's put with a null value drops the key, leaving
        // username and password out of the request.
        _getLoginInfo();

        try {
            authenticationJSON.put(Constants.SERVICE_NAME_KEY, SERVICE_SYNC);
            authenticationJSON.put("username", this.mUsername);
            authenticationJSON.put("password", this.mPassword);
            requestJSON.put(Constants.AUTH_KEY, authenticationJSON);
            requestJSON.put("RequestData", requestData);
        } catch (JSONException e) {
            Common.showErrorToast(mContext, "WebRequestHandler - 94 - " + e.toString());
        }

        // The request is sent even if building it threw, carrying whatever fields were put before
        // the failure.
        _sendWebRequest(requestJSON.toString(), Constants.MSG_SYNCING);
    }

    @Override
    public void asyncResponse(String response) {
        // The server's reply is handed on with the stored Login so a successful login or master
        // download can save those credentials.
        mWebResponseHandler.handleResponse(response, mLogin);
    }

    private String _getAuthenticationData(Login login, String serviceName) {
        requestJSON = new JSONObject();
        authenticationJSON = new JSONObject();

        try {
            authenticationJSON.put(Constants.SERVICE_NAME_KEY, serviceName);
            authenticationJSON.put("username", login.getUsername());
            authenticationJSON.put("password", login.getPassword());
            requestJSON.put(Constants.AUTH_KEY, authenticationJSON);
        } catch (JSONException e) {
            Common.showErrorToast(mContext, "WebRequestHandler - 94 - " + e.toString());
        }

        return requestJSON.toString();
    }

    private void _getLoginInfo() {
        prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        mUsername = prefs.getString("username", null);
        mPassword = prefs.getString("password", null);
    }

    private void _sendWebRequest(String requestData, String msg) {
        // Without a network nothing is sent, so asyncResponse is never called for this request.
        if(!Common.isNetworkAvailable(mContext)){
            Common.showErrorToast(mContext, "Internet connection is not available.");
        }else{
            // The progress text and this handler as callback go to AsyncWebRequest; the URL is
            // passed to execute.
            AsyncWebRequest asyncWebRequest = new AsyncWebRequest(mContext, this, requestData, msg);
            // The system property web_url points the requests at another address, such as a stand-in.
            asyncWebRequest.execute(System.getProperty("web_url", Constants.WEB_URL));
        }
    }
}

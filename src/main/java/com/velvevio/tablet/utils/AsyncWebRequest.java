/*
 * Runs one POST off the main thread, in three steps. onPreExecute opens a dialog that cannot be
 * cancelled. doInBackground sends the form body and reads the whole reply. onPostExecute closes
 * the dialog, then either calls the caller back or shows the IO error toast.
 */
package com.velvevio.tablet.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the request data to the url given to execute, as the form field Constants.REQUEST_KEY,
 * while a progress dialog shows the message. The answer's text goes to the caller on the main
 * thread; when no answer comes, an IO error is shown instead.
 */
public class AsyncWebRequest extends AsyncTask<String, Void, String> {

    /**
     * Called on the main thread, and only with a non-null reply.
     */
    public interface OnAsyncRequestComplete {
        void asyncResponse(String response);
    }

    private Context mContext;
    private OnAsyncRequestComplete mCaller;
    private String mRequestData;
    private String mMessage;
    private ProgressDialog mProgressDialog;

    public AsyncWebRequest(Context context, OnAsyncRequestComplete caller, String requestData, String msg) {
        mContext = context;
        mCaller = caller;
        mRequestData = requestData;
        mMessage = msg;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mMessage);
        // Because the dialog cannot be cancelled, the user cannot dismiss it while the request
        // runs; only onPostExecute closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used; any others are ignored.
            HttpURLConnection connection = (HttpURLConnection)new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            // The data is URL-encoded so that characters such as & or = do not split the field.
            // For example, a=b is sent as a%3Db.
            outputStream.write((Constants.REQUEST_KEY + "=" + URLEncoder.encode(mRequestData, "UTF-8"))
                    .getBytes("UTF-8"));
            outputStream.close();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line breaks, so a reply spread over several lines is joined without
            // separators; "{" and "}" on two lines become "{}".
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // The dialog is dismissed before the callback, so the callback can open screens or dialogs
        // of its own.
        mProgressDialog.dismiss();
        if (response == null) {
            Common.showErrorToast(mContext, Constants.MSG_IO_ERROR);
        } else {
            mCaller.asyncResponse(response);
        }
    }
}

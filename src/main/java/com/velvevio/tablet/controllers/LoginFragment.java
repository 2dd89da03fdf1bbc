/*
 * Runs the login form and chooses among a first-time remote setup, a remote login and an offline
 * check against stored credentials. When the view is built, the stored username, password and last
 * login date are read from the app's private SharedPreferences. With no stored username, the click
 * handler fetches masters through WebRequestHandler. When a user is stored and the stored date
 * equals today, the entered credentials are compared locally and HomeActivity is opened on a
 * match. Any other date goes to the server through userLogin.
 */
package com.velvevio.tablet.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevio.tablet.R;
import com.velvevio.tablet.handlers.WebRequestHandler;
import com.velvevio.tablet.models.Login;
import com.velvevio.tablet.utils.Common;
import com.velvevio.tablet.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LoginFragment extends Fragment {
    private WebRequestHandler mWebRequestHandler;
    private SharedPreferences prefs;
    /**
     * Values saved by the last login; each is null when nothing is stored, and a null username
     * makes the click handler treat the login as the first on this device.
     */
    private String prefUsername, prefPassword, prefDate;

    private Login mLogin = new Login();

    private TextView txtUsername, txtPassword;
    private Button btnLogin;

    String currentDate;
    Calendar mCalendar = Calendar.getInstance();
    /**
     * Today's date is formatted and then parsed back with this same pattern, so it keeps only the
     * fields the stored login_date keeps and the two can be compared directly.
     */
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_DD_MMM_YYYY);

    public LoginFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // The preferences file is named after the package and opened in private mode, so only this
        // app reads it.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        prefUsername = prefs.getString("username", null);
        prefPassword = prefs.getString("password", null);
        prefDate = prefs.getString("login_date", null);

        txtUsername = (TextView)v.findViewById(R.id.text_username);
        txtPassword = (TextView)v.findViewById(R.id.text_password);
        btnLogin = (Button)v.findViewById(R.id.button_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebRequestHandler = new WebRequestHandler(getActivity());
                mLogin.setUsername(txtUsername.getText().toString().trim());
                mLogin.setPassword(txtPassword.getText().toString().trim());

                // The user id must be exactly 11 characters after trimming; for example
                // "12345678901" passes here, while "abc" gets the invalid-id toast.
                if (mLogin.getUsername().length() != 11) {
                    Toast.makeText(getActivity(), "Invalid user id.", Toast.LENGTH_SHORT).show();
                } else if (mLogin.getUsername().length() == 0
                        || mLogin.getPassword().length() == 0) {
                    Toast.makeText(getActivity(), R.string.msg_username_pwd_required,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // If the stored username differs from the entered one, the login is refused
                    // without any network call, so only the last user who logged in on this device
                    // can continue.
                    if (prefUsername != null && !prefUsername.equals(mLogin.getUsername())) {
                        Toast.makeText(getActivity(), R.string.msg_invalid_username_pwd,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // No stored username: the entered credentials go to getMasters instead of
                        // a login request.
                        if (prefUsername == null) {
                            mWebRequestHandler.getMasters(mLogin);
                        } else {
                            mCalendar = Calendar.getInstance();
                            currentDate = mSimpleDateFormat.format(mCalendar.getTime());
                            Date lastDate, todayDate;
                            try {
                                // A stored date that does not match the pattern shows the
                                // exception text and ends the click without logging in.
                                lastDate = mSimpleDateFormat.parse(prefDate);
                                todayDate = mSimpleDateFormat.parse(currentDate);
                            } catch (ParseException e) {
                                Common.showErrorToast(getActivity(), "LoginFragment - 116 - " + e.toString());
                                return;
                            }

                            // On the same day as the last login, credentials are checked locally
                            // against preferences and no request is made; on any other day the
                            // login goes to the server through userLogin.
                            if (lastDate.compareTo(todayDate) == 0) {
                                if (mLogin.getUsername().equals(prefUsername)
                                        && mLogin.getPassword().equals(prefPassword)) {
                                    Intent i = new Intent(getActivity(), HomeActivity.class);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getActivity(), R.string.msg_invalid_username_pwd,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else
                                mWebRequestHandler.userLogin(mLogin);
                        }
                    }
                }
            }
        });

        return v;
    }
}

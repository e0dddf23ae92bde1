/*
 * Reads the name and phone number from the shared preferences each time the view is created and
 * writes them into three labels.
 */
package com.qualabex.myprofile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualabex.R;
import com.qualabex.utils.Globals;

/**
 * Shows the name and phone number stored at login.
 */
public class MyProfile extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Globals.sharedpreferences must already be set, as LoginScreen and OtpVerificationScreen
        // do; a missing key shows as an empty value after the label.
        View view = inflater.inflate(R.layout.my_profile, container, false);
        ((TextView) view.findViewById(R.id.txtFirstName)).setText("First Name: " + Globals.sharedpreferences.getString("userFirstname", ""));
        ((TextView) view.findViewById(R.id.txtLastName)).setText("Last Name: " + Globals.sharedpreferences.getString("userLastname", ""));
        ((TextView) view.findViewById(R.id.txtPhoneNumber)).setText("Phone Number: " + Globals.sharedpreferences.getString("userPhonenumber", ""));
        return view;
    }
}

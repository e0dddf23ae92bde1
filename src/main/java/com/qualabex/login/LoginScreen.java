/*
 * Validates the phone and password fields, checks the network, then POSTs both as form parameters
 * to the login endpoint through the queue from Globals. While the request runs, a progress bar is
 * shown and the window ignores touches; both listeners undo this before doing anything else. A
 * true status stores the user in the shared preferences, opens MainActivity or
 * OtpVerificationScreen depending on is_verified, and finishes this screen. A false status shows
 * the server's reason, and an empty body or network error shows a generic message.
 */
package com.qualabex.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualabex.MainActivity;
import com.qualabex.R;
import com.qualabex.registration.OtpVerificationScreen;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with phone and password and stores the user under the preference keys MainActivity
 * reads. A verified user goes back to MainActivity, an unverified one to the OTP screen.
 */
public class LoginScreen extends AppCompatActivity {

    private EditText editPhone, editPassword;
    private ProgressBar progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
        }
        // Globals.sharedpreferences is static and shared; it is created here if still null,
        // because storeUser writes through it.
        if (Globals.sharedpreferences == null) {
            Globals.sharedpreferences = getSharedPreferences(Globals.USER_PREFERENCES, Context.MODE_PRIVATE);
        }
        editPhone = (EditText) findViewById(R.id.editPhone);
        editPassword = (EditText) findViewById(R.id.editPassword);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        // The screen starts with the progress bar gone and the window accepting touches.
        showHideProgressDialog(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is trimmed before the check and the request, but the password is not,
                // so a password of spaces is sent as typed.
                if (editPhone.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(LoginScreen.this, "Phone number cannot be left empty", Toast.LENGTH_SHORT).show();
                } else if (editPassword.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginScreen.this, "Password cannot be left empty", Toast.LENGTH_SHORT).show();
                } else if (Globals.isNetworkAvailable(LoginScreen.this)) {
                    loginUser(editPhone.getText().toString().trim(), editPassword.getText().toString());
                } else {
                    Globals.showInternetError(LoginScreen.this);
                }
            }
        });
    }

    /**
     * FLAG_NOT_TOUCHABLE stops taps while a request is pending, so a second login cannot start;
     * each true call must be followed by a false one or the screen stays frozen.
     */
    public void showHideProgressDialog(boolean showOrHide) {
        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Writes the keys that MainActivity, MyProfile, NotificationsList and OtpVerificationScreen
     * read back.
     */
    private void storeUser(LoginResponse.Data user) {
        SharedPreferences.Editor editor = Globals.sharedpreferences.edit();
        // user_id arrives as a number; the app reads it back with getString.
        editor.putString("userId", String.valueOf(user.getUser_id()));
        editor.putString("userFirstname", user.getFirst_name());
        editor.putString("userLastname", user.getLast_name());
        editor.putString("userPhonenumber", user.getPhone_number());
        editor.putBoolean("isLoggedIn", true);
        editor.putBoolean("isVerifiedUser", user.isIs_verified());
        editor.putBoolean("loginThroughFacebook", false);
        // commit writes synchronously, so the activity started right after already sees the
        // values.
        editor.commit();
    }

    private void loginUser(final String phone, final String password) {
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceURLS.BASE_URL + ServiceURLS.LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // Gson returns null for an empty reply body, which takes the generic-error
                        // branch below.
                        LoginResponse res = gson.fromJson(response, LoginResponse.class);
                        if (res != null) {
                            if (res.isStatus()) {
                                // A true status must carry data, since getData() is dereferenced
                                // without a check.
                                storeUser(res.getData());
                                if (res.getData().isIs_verified()) {
                                    // MainActivity may have finished after a logout, so it is
                                    // started again rather than only uncovered.
                                    Intent openMain = new Intent(LoginScreen.this, MainActivity.class);
                                    openMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(openMain);
                                } else {
                                    startActivity(new Intent(LoginScreen.this, OtpVerificationScreen.class));
                                }
                                // Finishing removes the login screen, so Back does not return to
                                // it.
                                finish();
                            } else {
                                Toast.makeText(LoginScreen.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(LoginScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs into the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/form-data");
                return headers;
            }
        };
        // The timeout is 50000 ms, and retry rethrows at once, so each login is tried only once
        // and any failure goes to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);
    }
}

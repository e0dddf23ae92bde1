/*
 * Checks the code field and the network, then POSTs the trimmed code to a URL that includes the
 * userId stored at login, through the queue from Globals. While the request runs, a progress bar
 * shows and the window ignores touches. A true status saves isVerifiedUser as true, opens
 * MainActivity and finishes this screen. A false status shows the server's reason, and an empty
 * body or network error shows a generic message.
 */
package com.qualabex.registration;

import android.content.Context;
import android.content.Intent;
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
import com.qualabex.myLeads.DefaultResponse;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the code the stored user received; on success marks the user verified and returns to
 * MainActivity.
 */
public class OtpVerificationScreen extends AppCompatActivity {

    private EditText editOtp;
    private ProgressBar progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verification);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Verify Phone Number");
        }
        // Created here if still null, because verifyOtp reads userId and the success path writes
        // through it.
        if (Globals.sharedpreferences == null) {
            Globals.sharedpreferences = getSharedPreferences(Globals.USER_PREFERENCES, Context.MODE_PRIVATE);
        }
        editOtp = (EditText) findViewById(R.id.editOtp);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        showHideProgressDialog(false);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editOtp.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(OtpVerificationScreen.this, "Code cannot be left empty", Toast.LENGTH_SHORT).show();
                } else if (Globals.isNetworkAvailable(OtpVerificationScreen.this)) {
                    // The code is trimmed before sending, matching the check above.
                    verifyOtp(editOtp.getText().toString().trim());
                } else {
                    Globals.showInternetError(OtpVerificationScreen.this);
                }
            }
        });
    }

    /**
     * Touches stay blocked from the true call until a listener makes the false call, so the code
     * cannot be sent twice at once.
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

    private void verifyOtp(final String otp) {
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(this);
        // userId is the value LoginScreen.storeUser saved; with none stored, the URL has an empty
        // segment before /otp/.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceURLS.BASE_URL + ServiceURLS.OTP_VERIFICATION + Globals.sharedpreferences.getString("userId", "") + "/otp/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // Only status and reason are read; no user data comes back here.
                        DefaultResponse res = gson.fromJson(response, DefaultResponse.class);
                        if (res != null) {
                            if (res.isStatus()) {
                                // commit is synchronous, so MainActivity sees the verified flag
                                // when it starts.
                                Globals.sharedpreferences.edit().putBoolean("isVerifiedUser", true).commit();
                                Intent openMain = new Intent(OtpVerificationScreen.this, MainActivity.class);
                                // CLEAR_TOP drops any activities above an existing MainActivity in
                                // its task, and NEW_TASK starts it in its own task.
                                openMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(openMain);
                                // Finishing removes this screen so Back does not return to it.
                                finish();
                            } else {
                                Toast.makeText(OtpVerificationScreen.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OtpVerificationScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(OtpVerificationScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this single pair into the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", otp);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/form-data");
                return headers;
            }
        };
        // 50000 ms timeout; retry rethrows at once, so each attempt is sent only once and failures
        // reach the error listener.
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

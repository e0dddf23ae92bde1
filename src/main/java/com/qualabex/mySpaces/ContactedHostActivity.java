/*
 * Shows the leads recorded for one space. onCreate reads the space id and title from the intent,
 * sets the action bar and, when a network is available, sends a single GET for that space's leads.
 * The Volley reply is parsed with Gson into ContactHostResponse, and its data rows are appended to
 * contactHostList. setupContactHost then either binds those rows to the list view or shows the
 * no-data text. showHideProgressDialog switches the progress bar and the window's touch blocking
 * together, and each reply path turns both off again.
 */
package com.qualabex.mySpaces;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualabex.R;
import com.qualabex.myLeads.ContactHostResponse;
import com.qualabex.myLeads.ContactedHostAdapter;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ContactedHostActivity extends AppCompatActivity {

    private ProgressBar progressDialog;
    /**
     * Rows shown in the list; only a successful reply fills it, and it is handed to
     * ContactedHostAdapter as that adapter's data.
     */
    private List<ContactHostResponse.Data> contactHostList;
    private ContactHostResponse res;
    private RequestQueue requestQueue;
    /**
     * Space id from the "spaceId" extra; it is sent as the space_id query value and also serves as
     * the title when no title is given.
     */
    private String spaceId;
    private ListView listviewMyLeads;
    private ContactedHostAdapter contactedHostAdapter;
    private TextView txtNoDataFound;
    private String spaceTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_host_activity);

        listviewMyLeads = (ListView) findViewById(R.id.listviewMyLeads);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setVisibility(View.GONE);

        spaceId = getIntent().getStringExtra("spaceId");
        spaceTitle = getIntent().getStringExtra("spaceTitle");

        contactHostList = new ArrayList<>();

        if(getSupportActionBar() != null){
            // A null or empty title falls back to the space id, so the bar shows the id instead of
            // a blank title.
            if(spaceTitle != null && !spaceTitle.equalsIgnoreCase("")) {
                getSupportActionBar().setTitle(spaceTitle);
            } else{
                getSupportActionBar().setTitle(spaceId);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Starts with the spinner hidden and the window touchable, so the offline branch below
        // still leaves a usable screen.
        showHideProgressDialog(false);
        if(Globals.isNetworkAvailable(this)){
            getDataFromServerContactHost();
        }else{
            Globals.showInternetError(this);
        }
    }

    private void setupContactHost() {
        // An empty result binds no adapter at all; only the no-data text shows.
        if(contactHostList.size() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            contactedHostAdapter = new ContactedHostAdapter(this, contactHostList);
            listviewMyLeads.setAdapter(contactedHostAdapter);
        }else{
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    //To show/hide progress while fetching data from server not in background
    public void showHideProgressDialog(boolean showOrHide){
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the spinner shows, and
        // clearing it restores input, so each show needs a matching hide on every reply path.
        if(showOrHide == true) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void getDataFromServerContactHost() {
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceURLS.BASE_URL+"space/leads/?space_id=" + spaceId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the screen takes touches again whatever the
                        // payload holds.
                        showHideProgressDialog(false);
                        Gson gson = new Gson();

                        res = gson.fromJson(response, ContactHostResponse.class);
                        if (res != null) {
                            // A false status means the server turned the call down; its reason
                            // text is shown and the list stays as it was.
                            if(res.isStatus()) {
                                // Appends rather than replaces; only onCreate starts a request, so
                                // after one reply the list holds just that reply.
                                contactHostList.addAll(res.getData());
                                setupContactHost();

                            }else{
                                Toast.makeText(ContactedHostActivity.this,res.getReason(),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            // Parsing gave null, for example from an empty body, so a generic
                            // message is shown instead.
                            Toast.makeText(ContactedHostActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showHideProgressDialog(false);
                        Toast.makeText(ContactedHostActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Each attempt may wait 50000 ms (50 seconds). retry rethrows the error, so Volley never
        // resends and a timeout goes straight to the error listener, whatever getCurrentRetryCount
        // reports.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id belongs to the up arrow enabled in onCreate; finishing returns to the screen
            // that opened this one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists booking enquiries for one space. It reads spaceId and spaceTitle from the launching
 * intent, uses them for the title and for a space_id query parameter, and otherwise follows the
 * same load, filter and display steps as MyBookings. onCreate wires the views and starts one
 * Volley GET if the network is up. The response listener keeps enquiries with status "2" or "4",
 * then setupRequestedToBook attaches a BookingsAdapter or shows txtNoDataFound. Tapping a row
 * opens RequestedToBookDetail with the row's enquiry id and a bookings flag of true.
 */
package com.qualabex.mybookings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.myLeads.RequestedToBookResponse;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RequestedToBookActivity extends AppCompatActivity {
    private ProgressBar progressDialog;
    private List<RequestedToBookResponse.Data> requestedToBookList;
    private RequestedToBookResponse requestedToBookResponse;
    private BookingsAdapter requestedToBookAdapter;
    private TextView txtNoDataFound;
    private ListView listviewMyLeads;
    private RequestQueue requestQueue;
    private String spaceId, spaceTitle;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_host_activity);
        listviewMyLeads = (ListView) findViewById(R.id.listviewMyLeads);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setVisibility(View.GONE);
        // Either extra is null when the caller did not set it.
        spaceId  = getIntent().getStringExtra("spaceId");
        spaceTitle  = getIntent().getStringExtra("spaceTitle");
        // Must exist before any request, since the response listener adds to it and the click
        // listener reads from it.
        requestedToBookList = new ArrayList<>();
        if(getSupportActionBar()!=null){
            // The title falls back to the id when the title extra is null or empty; for example,
            // spaceTitle "" and spaceId "17" give the title "17".
            if(spaceTitle != null && !spaceTitle.equalsIgnoreCase("")){
                getSupportActionBar().setTitle(spaceTitle);
            }else{
                getSupportActionBar().setTitle(spaceId);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listviewMyLeads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes requestedToBookList, the same list the adapter shows, so rows
                // and indexes line up.
                Intent openDetail = new Intent(RequestedToBookActivity.this, RequestedToBookDetail.class);
                openDetail.putExtra("enquiry_id", String.valueOf(requestedToBookList.get(i).getEnquiry_id()));
                // Sent with every tap, beside the enquiry id passed as a string.
                openDetail.putExtra("bookings",true);
                startActivity(openDetail);
            }
        });
        // Resets the spinner and touch block before the request turns them on again.
        showHideProgressDialog(false);
        if (Globals.isNetworkAvailable(this)) {
            getDataFromServerRequestedToBook();
        } else {
            Globals.showInternetError(this);
        }
    }

    private void setupRequestedToBook() {
        if (requestedToBookList.size() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            requestedToBookAdapter = new BookingsAdapter(this, requestedToBookList);
            listviewMyLeads.setAdapter(requestedToBookAdapter);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on this whole window. Each request path clears it, whether
     * the reply succeeds, fails or comes back with status false.
     */
    public void showHideProgressDialog(boolean showOrHide) {
        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void getDataFromServerRequestedToBook() {
        showHideProgressDialog(true);
        // Every request goes through the app's one shared queue.
        requestQueue = Globals.requestQueue(this);
        // String concatenation turns a missing spaceId into the text "null", giving
        // "?space_id=null". A stored user id of 42 and space 17 give
        // "user/42/requests/?space_id=17".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  ServiceURLS.BASE_URL + "user/" + Globals.sharedpreferences.getString("userId", "") + "/requests/?space_id="+spaceId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Unlike MyBookings, these callbacks check no lifecycle state and use this
                        // activity's views and window directly.
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // A null result from Gson, as for an empty reply, shows the generic server
                        // error below.
                        requestedToBookResponse = gson.fromJson(response, RequestedToBookResponse.class);
                        if (requestedToBookResponse != null) {
                            if (requestedToBookResponse.isStatus()) {
                                // Keep only enquiries whose status is "2" or "4"
                                for (int i = 0; i < requestedToBookResponse.getData().size(); i++) {
                                    // Example: statuses "1", "2", "4" keep the last two, in the
                                    // order the server sent them.
                                    if (requestedToBookResponse.getData().get(i).getEnquiry_status().equalsIgnoreCase("2") ||
                                            requestedToBookResponse.getData().get(i).getEnquiry_status().equalsIgnoreCase("4")){
                                        requestedToBookList.add(requestedToBookResponse.getData().get(i));
                                    }
                                }
                                // Called even when the filter kept nothing, which shows
                                // txtNoDataFound.
                                setupRequestedToBook();
                            } else {
                                // With status false the server's reason is shown and no adapter is
                                // attached.
                                Toast.makeText(RequestedToBookActivity.this, requestedToBookResponse.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RequestedToBookActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(RequestedToBookActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();

            }

        }) {


            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        }
                ;
        // Each attempt may wait 50000 ms. retry rethrows at once, so a timeout ends the request
        // with no second attempt and reaches onErrorResponse.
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
            case android.R.id.home:
               // Up finishes this activity rather than navigating to a parent screen.
               finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

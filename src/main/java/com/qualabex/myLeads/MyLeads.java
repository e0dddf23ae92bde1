/*
 * Fragment with a two-segment control that loads leads from the server: the booked segment lists
 * requests to book, and the requested segment lists hosts contacted. Changing the segment clears
 * the list, checks the network and starts a Volley GET whose URL depends on
 * Globals.myLeadsCalledFrom. The reply is parsed with Gson and either handed to a new adapter or
 * turned into a toast. Booked rows live in the static Globals.requestedToBookList, and tapping one
 * opens RequestedToBookDetail with its enquiry id and position. onCreateView must run before the
 * other methods, since it finds every view they use.
 */
package com.qualabex.myLeads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualabex.R;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class MyLeads  extends Fragment implements RadioGroup.OnCheckedChangeListener
{
    private View view;
    private ListView listviewMyLeads;
    private SegmentedGroup segmentedCtrl;
    private RequestedToBookResponse requestedToBookResponse;
    /**
     * Last parsed replies, replaced by each response.
     */
    private ContactHostResponse res;
    private ProgressBar progressDialog;
    private RequestQueue requestQueue;
    /**
     * Rows of the requested segment, replaced by a new list on each successful reply.
     */
    private List<ContactHostResponse.Data> contactHostList;
    private RequestedToBookAdapter requestedToBookAdapter;
    private ContactedHostAdapter contactedHostAdapter;
    private String URL;
    private TextView txtNoDataFound;
    private LinearLayout swipe_refresh_layout,linearLayoutTopView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.my_leads, container, false);
        segmentedCtrl = (SegmentedGroup) view.findViewById(R.id.segmented_control);
        listviewMyLeads = (ListView) view.findViewById(R.id.listviewMyLeads);
        progressDialog = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        linearLayoutTopView = (LinearLayout) view.findViewById(R.id.linearLayoutTopView);
        swipe_refresh_layout = (LinearLayout) view.findViewById(R.id.swipe_refresh_layout);

        txtNoDataFound.setVisibility(View.GONE);
        // The listener is set before check, so checking booked here starts its first load when
        // booked was not already checked. The lists assigned below are read only in the reply
        // callbacks, which Volley runs later on the main thread, so they exist by then.
        segmentedCtrl.setOnCheckedChangeListener(MyLeads.this);
        segmentedCtrl.check(R.id.segmentBooked);
        contactHostList = new ArrayList<>();
        Globals.requestedToBookList = new ArrayList<>();

        listviewMyLeads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only booked rows open a detail; requested rows act through their own call
                // button.
                if (segmentedCtrl.getCheckedRadioButtonId() == R.id.segmentBooked) {
                    Intent openDetail = new Intent(getActivity(), RequestedToBookDetail.class);
                    // position indexes Globals.requestedToBookList, the same list the booked
                    // adapter was built on, so row and enquiry match. All three extras are
                    // strings.
                    openDetail.putExtra("enquiry_id", String.valueOf(Globals.requestedToBookList.get(position).getEnquiry_id()));
                    openDetail.putExtra("fromLeads", "fromLeads");
                    openDetail.putExtra("position", String.valueOf(position));
                    getActivity().startActivity(openDetail);
                }
            }
        });
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId)
    {
        // The other segment's rows go at once, so they are never shown, or tapped, as this one's.
        listviewMyLeads.setAdapter(null);
        switch (checkedId) {
            case R.id.segmentRequested:
                // Hiding the progress bar first clears a spinner or touch block left by an earlier
                // load, and the fetch turns it back on. With no network it stays off and only the
                // error shows.
                showHideProgressDialog(false);
                if (Globals.isNetworkAvailable(getActivity())) {
                    getDataFromServerContactHost();
                } else {
                    Globals.showInternetError(getActivity());
                }
                break;
            case R.id.segmentBooked:
                showHideProgressDialog(false);
                if (Globals.isNetworkAvailable(getActivity())) {
                    // When Globals.fromLogout is set, the booked list is not fetched and the
                    // cleared list stays empty.
                    if (!Globals.fromLogout) {
                        getDataFromServerRequestedToBook();
                        Globals.fromLogout = false;
                    }
                } else {
                    Globals.showInternetError(getActivity());
                }
                break;
        }
    }

    private void setupContactHost(){
        // With no rows, no adapter is set and only the no-data text shows.
        if(contactHostList.size()>0){
            txtNoDataFound.setVisibility(View.GONE);
            contactedHostAdapter = new ContactedHostAdapter(getActivity(),contactHostList);
            listviewMyLeads.setAdapter(contactedHostAdapter);
        }else{
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    private void setupRequestedToBook(){
        // Same rule for the booked rows in the shared Globals list.
        if(Globals.requestedToBookList.size()>0){
            txtNoDataFound.setVisibility(View.GONE);
            requestedToBookAdapter = new RequestedToBookAdapter(getActivity(),Globals.requestedToBookList);
            listviewMyLeads.setAdapter(requestedToBookAdapter);
        }else{
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on the whole window during a load, so every response and
     * error path must call this with false. getActivity() is null once the fragment is detached;
     * the request callbacks return before calling this then.
     */
    public void showHideProgressDialog(boolean showOrHide) {
        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            if (getActivity() != null)
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            if (getActivity() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void getDataFromServerContactHost() {
        showHideProgressDialog(true);

        // Every request goes through the app's one shared queue.
        requestQueue = Globals.requestQueue(getActivity());
        // Opened from home, this fetches the leads of the user whose id is stored under userId in
        // shared preferences. Otherwise it fetches those of the space in
        // Globals.spaceIdSelectedForMyLeads.
        if (Globals.myLeadsCalledFrom.equalsIgnoreCase("home")) {
            URL = ServiceURLS.BASE_URL + "user/" + Globals.sharedpreferences.getString("userId", "") + "/leads";
        }else {
            URL = ServiceURLS.BASE_URL + "space/leads/?space_id=" + Globals.spaceIdSelectedForMyLeads;
        }


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }

                showHideProgressDialog(false);
                Gson gson = new Gson();
                res = gson.fromJson(response, ContactHostResponse.class);
                // Gson returns null for an empty body, which gets the generic server-error toast.
                if (res != null) {
                    if (res.isStatus()) {
                        // A fresh list replaces the old one and setupContactHost builds a new
                        // adapter on it, so the adapter that was showing is never changed
                        // underneath.
                        contactHostList = new ArrayList<>();
                        contactHostList.addAll(res.getData());
                        setupContactHost();
                    }else{
                        Toast.makeText(getActivity(),res.getReason() ,Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                showHideProgressDialog(false);
                Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            // Content type sent with the request; a GET carries no body.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Each attempt may take 50000 ms (50 s). retry rethrows its error, so the first timeout or
        // failure ends the request and reaches onErrorResponse, and the retry count never leads to
        // a second try.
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

    private void getDataFromServerRequestedToBook() {
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(getActivity());
        // Home lists all of the user's requests; otherwise only those for the selected space,
        // under the same user id.
        if (Globals.myLeadsCalledFrom.equalsIgnoreCase("home")) {
            URL = ServiceURLS.BASE_URL + "user/" + Globals.sharedpreferences.getString("userId", "") + "/requests/";
        }else {
            URL = ServiceURLS.BASE_URL + "user/" + Globals.sharedpreferences.getString("userId", "") + "/requests/?space_id=" + Globals.spaceIdSelectedForMyLeads;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) {
                    return;
                }
                showHideProgressDialog(false);
                Gson gson = new Gson();
                requestedToBookResponse = gson.fromJson(response, RequestedToBookResponse.class);
                if (requestedToBookResponse != null) {
                    if (requestedToBookResponse.isStatus()) {
                        // Reassigning the static list also changes what item clicks and onResume
                        // read.
                        Globals.requestedToBookList =new ArrayList<>();
                        Globals.requestedToBookList.addAll(requestedToBookResponse.getData());
                        setupRequestedToBook();
                    }else{
                        Toast.makeText(getActivity(), requestedToBookResponse.getReason() ,Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                showHideProgressDialog(false);
                Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Same single-attempt, 50 s policy as the contacted-host request.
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
    public void onResume() {
        super.onResume();

        // RadioGroup calls its listener only when the checked id changes. If booked is already
        // checked nothing reloads here, which avoids a second load right after onCreateView.
        segmentedCtrl.check(R.id.segmentBooked);
        // Redraws the booked rows so changes made to the shared list while paused show up. This is
        // skipped before the first booked adapter exists.
        if(Globals.requestedToBookList.size()>0 && requestedToBookAdapter !=null){
            requestedToBookAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Lists enquiries for the user whose id is stored in shared preferences, keeping those with status
 * "2" or "4" and showing them through a BookingsAdapter, or showing txtNoDataFound when none
 * remain. onCreateView wires the views, then starts one Volley GET if the network is up. The
 * response listener fills requestedToBookList and calls setupRequestedToBook. While the request
 * runs, showHideProgressDialog shows the spinner and blocks touches on the whole host window.
 * Tapping a row opens CheckoutPage with that row's enquiry id.
 */
package com.qualabex.mybookings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.qualabex.MainActivity;
import com.qualabex.R;
import com.qualabex.checkout.CheckoutPage;
import com.qualabex.myLeads.RequestedToBookResponse;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyBookings extends Fragment {
    private ListView listviewMyLeads;
    private RequestQueue requestQueue;
    private View view;
    private ProgressBar progressDialog;
    private List<RequestedToBookResponse.Data> requestedToBookList;
    private RequestedToBookResponse requestedToBookResponse;
    private BookingsAdapter requestedToBookAdapter;
    private TextView txtNoDataFound;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // RequestedToBookActivity uses the same layout, so both rely on its listviewMyLeads,
        // progressBar and txtNoDataFound ids.
        view = inflater.inflate(R.layout.contact_host_activity, container, false);
        // This only skips a detached fragment. A host that is not a MainActivity throws
        // ClassCastException.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Bookings");
        }
        listviewMyLeads = (ListView) view.findViewById(R.id.listviewMyLeads);
        progressDialog = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setVisibility(View.GONE);
        // Position i indexes requestedToBookList directly. This works because the adapter is built
        // over that same list, so row positions and list indexes match.
        listviewMyLeads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent openCheckout = new Intent(getActivity(), CheckoutPage.class);
                openCheckout.putExtra("enquiry_id", String.valueOf(requestedToBookList.get(i).getEnquiry_id()));
                startActivity(openCheckout);
            }
        });
        // Reassigned on each onCreateView, so a recreated view starts with an empty list instead
        // of appending to the old results.
        requestedToBookList = new ArrayList<>();
        // Starts hidden and clears any touch block left on the window;
        // getDataFromServerRequestedToBook turns both back on.
        showHideProgressDialog(false);
        if (Globals.isNetworkAvailable(getActivity())) {
            getDataFromServerRequestedToBook();
        } else {
            Globals.showInternetError(getActivity());
        }

        return view;
    }

    private void setupRequestedToBook() {
        if (requestedToBookList.size() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            requestedToBookAdapter = new BookingsAdapter(getActivity(), requestedToBookList);
            listviewMyLeads.setAdapter(requestedToBookAdapter);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the fragment attached, since getActivity() is used without a check. FLAG_NOT_TOUCHABLE
     * applies to the whole activity window, not only to this fragment, so every path that shows
     * the spinner must later pass false.
     */
    public void showHideProgressDialog(boolean showOrHide) {
        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void getDataFromServerRequestedToBook() {
        showHideProgressDialog(true);
        // Every request goes through the app's one shared queue.
        requestQueue = Globals.requestQueue(getActivity());
        // The user id comes from shared preferences with "" as the fallback, giving for example
        // "user/42/requests/", or "user//requests/" when no id is stored.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceURLS.BASE_URL + "user/" + Globals.sharedpreferences.getString("userId", "") + "/requests/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // Gson returns null for an empty reply, which lands in the else branch
                        // below; a reply that is not valid JSON throws instead.
                        requestedToBookResponse = gson.fromJson(response, RequestedToBookResponse.class);
                        if (requestedToBookResponse != null) {
                            if (requestedToBookResponse.isStatus()) {
                                // Keep only enquiries whose status is "2" or "4"
                                for (int i = 0; i < requestedToBookResponse.getData().size(); i++) {
                                    // Example: statuses "1", "2", "4", "3" keep the second and
                                    // third entries, in the order the server sent them.
                                    if (requestedToBookResponse.getData().get(i).getEnquiry_status().equalsIgnoreCase("2") ||
                                            requestedToBookResponse.getData().get(i).getEnquiry_status().equalsIgnoreCase("4")){
                                        requestedToBookList.add(requestedToBookResponse.getData().get(i));

                                    }
                                }
                                // Runs even when the filter kept nothing, so a reply whose entries
                                // were all filtered out shows txtNoDataFound.
                                setupRequestedToBook();
                            } else {
                                // A reply with status false shows the server's reason and leaves
                                // the list without an adapter.
                                Toast.makeText(getActivity(), requestedToBookResponse.getReason(), Toast.LENGTH_LONG).show();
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


            // Declares a JSON content type; this subclass supplies no body for the GET.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        }
                ;
        // Each attempt may wait 50000 ms. retry rethrows at once, so a timeout ends the request
        // with no second attempt and goes to onErrorResponse, and the reported retry count never
        // leads to a retry.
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
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, which lets them touch views.
        requestQueue.add(stringRequest);
    }


}

/*
 * On view creation, resets its list and, if the network is up, sends one GET for the stored user's
 * notifications through the queue from Globals. The reply is appended to the list, and the adapter
 * is set on that same list, or a no-data label is shown when it is empty. A tap opens
 * RequestedToBookDetail for the tapped notification's enquiry. While the request runs, a progress
 * bar shows and the activity window ignores touches.
 */
package com.qualabex.notifications;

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
import com.qualabex.R;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored user's notifications; tapping one opens its enquiry.
 */
public class NotificationsList extends Fragment {

    private ListView listviewMyLeads;
    private ProgressBar progressDialog;
    private TextView txtNoDataFound;
    private RequestQueue requestQueue;
    /**
     * A new list is made on each onCreateView, so a recreated view starts empty before the reply
     * is appended.
     */
    private List<NotificationsResponse.Data> notificationsList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_host_activity, container, false);
        listviewMyLeads = (ListView) view.findViewById(R.id.listviewMyLeads);
        progressDialog = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setVisibility(View.GONE);
        notificationsList = new ArrayList<>();

        listviewMyLeads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent openDetail = new Intent(getActivity(), RequestedToBookDetail.class);
                // The position indexes the same list the adapter shows; the id is passed as a
                // string, along with a marker extra that names where the detail was opened from.
                openDetail.putExtra("enquiry_id", String.valueOf(notificationsList.get(position).getEnquiry_id()));
                openDetail.putExtra("fromNotification", "fromNotification");
                startActivity(openDetail);
            }
        });

        showHideProgressDialog(false);
        // Only one fetch runs per view creation; without a network only the error is shown.
        if (Globals.isNetworkAvailable(getActivity())) {
            getDataFromServer();
        } else {
            Globals.showInternetError(getActivity());
        }
        return view;
    }

    public void showHideProgressDialog(boolean showOrHide) {
        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            // The touch flag is changed only while the fragment is attached, since getActivity()
            // is null otherwise.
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

    private void getDataFromServer() {
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(getActivity());
        // The userId stored at login is put into the path; with no stored id the path has an empty
        // segment before /notifications/.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceURLS.BASE_URL + ServiceURLS.NOTIFICATIONS + Globals.sharedpreferences.getString("userId", "") + "/notifications/",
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
                        NotificationsResponse res = gson.fromJson(response, NotificationsResponse.class);
                        // Gson returns null for an empty body, which takes the generic-error
                        // branch.
                        if (res != null) {
                            if (res.isStatus()) {
                                // A true status must carry a data list, since addAll is called on
                                // it without a check.
                                notificationsList.addAll(res.getData());
                                if (notificationsList.size() > 0) {
                                    txtNoDataFound.setVisibility(View.GONE);
                                    listviewMyLeads.setAdapter(new NotificationsAdapter(getActivity(), notificationsList));
                                } else {
                                    txtNoDataFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detached check as in onResponse, so a late error does not touch the
                // fragment.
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
        // 50000 ms timeout; retry rethrows at once, so the request is tried only once.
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

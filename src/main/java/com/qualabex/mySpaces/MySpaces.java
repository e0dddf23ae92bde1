/*
 * Lists the signed-in user's spaces ten at a time in a LoadMoreListView. onCreateView requests
 * page 0. Each Volley reply is parsed with Gson, every item is copied into a SpaceList and added
 * to dealList, and setupCardView then either builds the NewCardViewAdapter or refreshes it.
 * currentPage and shouldLoadMore carry the paging state between replies: a full page of ten sets
 * shouldLoadMore and advances currentPage, and the load-more listener then requests that page.
 * When no page remains, the listener only ends the loading state, after a one-second delay.
 */
package com.qualabex.mySpaces;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.qualabex.utils.Globals;
import com.qualabex.utils.LoadMoreListView;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MySpaces extends Fragment {

    private View view;
    private NewCardViewAdapter cardviewAdapter;
    private RequestQueue requestQueue;
    private ProgressBar progressDialog;
    private SpaceListingResponse res;
    /**
     * Every item loaded so far, across all pages; the adapter is built over this same list, so
     * later pages appear after notifyDataSetChanged.
     */
    private List<SpaceList> dealList;
    private List<SpaceList> dummyDealList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Next page number to send as cp; it advances only after a full page arrives.
     */
    private int currentPage;
    /**
     * True once the last reply held ten or more items; setupCardView also reads it to tell whether
     * an adapter already exists.
     */
    private boolean shouldLoadMore;
    private TextView txtNoDataFound;
    private LoadMoreListView recyclerView;
    private SpaceList spaceList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_spaces, container, false);
        recyclerView = (LoadMoreListView) view.findViewById(R.id.recyclerView);
        progressDialog = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setVisibility(View.GONE);

        dealList = new ArrayList<>();
        dummyDealList = new ArrayList<>();

        shouldLoadMore = false;
        currentPage = 0;

        // Casts the host to MainActivity, so this fragment must sit in that activity to set its
        // title.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Spaces");
        }

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        showHideProgressDialog(false);
        if(Globals.isNetworkAvailable(getActivity())){
            shouldLoadMore = false;
            currentPage = 0;
            getDataFromServer(currentPage);
        }else{
            Globals.showInternetError(getActivity());
        }

        recyclerView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests only when the previous page was full; otherwise no call is made and the
                // footer is reset.
                if(shouldLoadMore) {
                    if(Globals.isNetworkAvailable(getActivity())){
                        getDataFromServer(currentPage);
                    }else{
                        Globals.showInternetError(getActivity());
                    }
                }else{

                    // Clears the loading flag now, and onLoadMoreComplete clears the load-more
                    // footer one second later.
                    recyclerView.setLoading(false);
                    onLoadMoreComplete();
                }
            }
        });

        return view;
    }

    //To load data to user interface
    private void setupCardView() {
        // The reply calls this before it updates shouldLoadMore. So false means this is the first
        // page and the adapter must be created, while true means an earlier full page already
        // built it.
        if(!shouldLoadMore) {
            if(dealList.size() > 0) {
                txtNoDataFound.setVisibility(View.GONE);
                cardviewAdapter = new NewCardViewAdapter(getActivity(), dealList, getActivity());
                recyclerView.setAdapter(cardviewAdapter);
            }else{
                txtNoDataFound.setVisibility(View.VISIBLE);
            }
        }else{
            cardviewAdapter.notifyDataSetChanged();
            // Moves the selection to ten rows before the end. Example: with 10 earlier rows and a
            // new page of 4, the count is 14, so row 4 is selected.
            recyclerView.setSelection(cardviewAdapter.getCount()-10);
            recyclerView.setLoading(false);
        }
    }

    //To show/hide progress while fetching data from server not in background
    public void showHideProgressDialog(boolean showOrHide){
        // The window ignores touches while the spinner shows; the getActivity checks skip the
        // window flags when the fragment has no activity.
        if(showOrHide == true) {
            progressDialog.setVisibility(View.VISIBLE);
            if(getActivity() != null)
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            progressDialog.setVisibility(View.GONE);
            if(getActivity() != null)
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    //To get data from server
    private void getDataFromServer(int page){
        //For Refreshing data, this code is there
        if(dealList.size() > 0 && shouldLoadMore == false) {
            // With items loaded and no further page pending, a call counts as a fresh load, so the
            // old rows are dropped and the adapter is told before the new page arrives.
            dealList.clear();
            if(cardviewAdapter != null)
                cardviewAdapter.notifyDataSetChanged();
        }
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(getActivity());

        // Asks for ten items per page (ipp) at page cp, filtered by the userId saved in shared
        // preferences.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ServiceURLS.BASE_URL+ServiceURLS.SPACE_QUERY+"?user_id="+Globals.sharedpreferences.getString("userId","")+"&ipp=10&cp=" + page,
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

                        res = gson.fromJson(response, SpaceListingResponse.class);
                        if (res != null) {
                            if(res.isStatus()) {
                                //If every thing is correct this code is executed
                                for(int i=0;i<res.getData().size();i++) {
                                    spaceList = new SpaceList(res.getData().get(i).getSpace_title(),res.getData().get(i).getImage_name(),
                                            res.getData().get(i).getSpace_address(),"",res.getData().get(i).getSpace_id(),res.getData().get(i).getUser_id(),
                                            res.getData().get(i).getAvailable_from(),res.getData().get(i).getAvailable_to(),
                                            String.valueOf(res.getData().get(i).getMin_price()));
                                    dealList.add(spaceList);
                                }
                                // Rendering comes before shouldLoadMore changes, and setupCardView
                                // relies on that order to tell the first page from later ones.
                                setupCardView();
                                // A full page of ten means more may follow, while a shorter one
                                // ends paging. Example: a reply of 10 on page 0 sets currentPage
                                // to 1, while a reply of 7 leaves it unchanged and stops load-more
                                // requests.
                                if(res.getData().size() >= 10){
                                    shouldLoadMore = true;
                                    currentPage++;
                                }else{
                                    shouldLoadMore = false;
                                }
                            }else{
                                // On a false status the server's reason is shown and the paging
                                // state stays as it was, so the next load-more asks for the same
                                // page again.
                                Toast.makeText(getActivity(),res.getReason(),Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detached-fragment guard as the success path, applied before any
                        // view or window is touched.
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
        // Each attempt may wait 50000 ms, and there is no resend, because retry rethrows the
        // error.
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

    /**
     * Posts the footer completion to the main thread one second later; only the no-more-pages
     * branch of the load-more listener calls it.
     */
    private void onLoadMoreComplete() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // this code will be executed after 1 second
                recyclerView.onLoadMoreComplete();
            }
        };
        new Handler(getActivity().getMainLooper()).postDelayed(r, 1000);
    }
}

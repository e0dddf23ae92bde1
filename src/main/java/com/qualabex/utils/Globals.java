package com.qualabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.qualabex.myLeads.RequestedToBookResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the stored user's preferences and the selections that one
 * screen makes for the next one to read.
 */
public class Globals {

    public static final String USER_PREFERENCES = "UserPreferences";

    public static SharedPreferences sharedpreferences;

    public static boolean fromLogout;

    // "home" for the My Leads tab; any other value makes MyLeads show one space's leads.
    public static String myLeadsCalledFrom = "home";

    public static boolean myLeadsMargin;

    public static String spaceSelected;

    public static String spaceForDetailTitle;

    public static String spaceIdSelectedForMyLeads;

    public static String fromUserId;

    // The booked leads that MyLeads lists; RequestedToBookDetail writes its changes back here.
    public static List<RequestedToBookResponse.Data> requestedToBookList = new ArrayList<>();

    private static RequestQueue requestQueue;

    /** The one queue all requests share: each Volley queue starts worker threads that never stop. */
    public static RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showInternetError(Context context) {
        Toast.makeText(context, "No internet connection. Please check your connection and try again.", Toast.LENGTH_LONG).show();
    }
}

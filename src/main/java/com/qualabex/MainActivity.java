/*
 * Runs the app's main screen, where a bottom tab bar and a navigation drawer both swap fragments
 * into the main container. Login and verification flags in the shared preferences decide which
 * screens a user may reach. onCreate starts crash reporting and the Facebook SDK and stores the
 * preferences handle in Globals. It may also forward a notification launch to the lead detail
 * screen before it wires up the tabs and the drawer. Logout is a server POST: only a response
 * whose status is true clears the stored user fields, revokes Facebook permissions for Facebook
 * logins and returns to the login screen.
 */
package com.qualabex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualabex.aboutus.AboutUs;
import com.qualabex.contactus.ContactUs;
import com.qualabex.login.LoginScreen;
import com.qualabex.logout.LogoutResponse;
import com.qualabex.myLeads.MyLeads;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.mySpaces.MySpaces;
import com.qualabex.mybookings.MyBookings;
import com.qualabex.myprofile.MyProfile;
import com.qualabex.notifications.NotificationsList;
import com.qualabex.privacypolicy.PrivacyPolicy;
import com.qualabex.registration.OtpVerificationScreen;
import com.qualabex.termsandconditions.TermsandConditions;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {

    /**
     * Tab bar whose home, search and more tabs each pick the fragment for the main container.
     */
    private BottomBar bottomBar;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Transaction used for the most recent tab switch; each tab selection begins a new one.
     */
    private FragmentTransaction transactionFragment;
    /**
     * Fragment chosen by the last tab selection. It is kept across selections, so a tab that sends
     * the user to login or verification re-commits the fragment that was already chosen.
     */
    private Fragment fragment;
    public Toolbar toolbar;
    /**
     * Loading indicator that showHideProgressDialog toggles together with a window flag that
     * blocks touches.
     */
    private ProgressBar progressDialog;
    private RequestQueue requestQueue;
    private DrawerLayout mDrawer;
    /**
     * Title chosen by selectDrawerItem; it is applied to the action bar only when a fragment was
     * created.
     */
    private String actionBarTitle = "";
    private NavigationView nvDrawer;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Editor for the user preferences, created in onCreate only when the preferences exist;
     * logoutUser writes the cleared user fields through it.
     */
    SharedPreferences.Editor editor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The SDK is initialised before any AccessToken lookup that logout performs.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        // Globals.sharedpreferences is read without null checks in the tab listener and the drawer
        // code, so it must be assigned before they run.
        Globals.sharedpreferences = getSharedPreferences(Globals.USER_PREFERENCES, Context.MODE_PRIVATE);
        fragmentManager = getSupportFragmentManager();
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden, which also clears the not-touchable window flag.
        showHideProgressDialog(false);
        // Globals.fromLogout is set to true by the drawer's logout item; it is reset on each
        // creation of this activity.
        Globals.fromLogout = false;

        bottomBar = (BottomBar) findViewById(R.id.bottom_navigation);

        // Both extras are null-checked before equalsIgnoreCase, so a launch without them falls
        // through to the first tab.
        if (getIntent().getStringExtra("notification") != null && getIntent().getStringExtra("notification").equalsIgnoreCase("fromNotification")) {

            // A non-empty enquiry_id opens the lead detail screen on top of this activity and
            // passes the id plus a fromNotification marker. In this branch no default tab position
            // is set.
            if (getIntent().getStringExtra("enquiry_id") != null && !getIntent().getStringExtra("enquiry_id").equalsIgnoreCase("")) {
                Intent openCheckout = new Intent(this, RequestedToBookDetail.class);
                openCheckout.putExtra("enquiry_id", getIntent().getStringExtra("enquiry_id"));
                openCheckout.putExtra("fromNotification", "fromNotification");
                startActivity(openCheckout);
            } else {
                bottomBar.setDefaultTabPosition(0);
            }

        } else {
            bottomBar.setDefaultTabPosition(0);
        }

        if (Globals.sharedpreferences != null) {
            editor = Globals.sharedpreferences.edit();
        }

        // The drawer is set up first because updateNavigationDrawer does nothing while nvDrawer is
        // still null.
        setupNavigationDrawer();
        updateNavigationDrawer();

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {

                // The home tab needs no login; it records "home" in Globals.myLeadsCalledFrom
                // before it creates MyLeads.
                if (tabId == R.id.action_home) {

                    Globals.myLeadsCalledFrom = "home";
                    fragment = new MyLeads();
                    getSupportActionBar().setTitle("My Leads");
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                } else if (tabId == R.id.action_search) {

                    // A guest makes this activity finish and restart itself with animations turned
                    // off, which resets the tab bar. The login screen then opens on top.
                    if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);

                        Intent openLogin = new Intent(MainActivity.this, LoginScreen.class);
                        startActivity(openLogin);
                    } else if (!Globals.sharedpreferences.getBoolean("isVerifiedUser", false)) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);

                        Intent openOTP = new Intent(MainActivity.this, OtpVerificationScreen.class);
                        startActivity(openOTP);
                    } else {
                        fragment = new MySpaces();
                        getSupportActionBar().setTitle("My Spaces");
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }

                } else if (tabId == R.id.action_more) {

                    // Same login and verification gate as the search tab, here guarding the
                    // notifications list.
                    if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);

                        Intent openLogin = new Intent(MainActivity.this, LoginScreen.class);
                        startActivity(openLogin);
                    } else if (!Globals.sharedpreferences.getBoolean("isVerifiedUser", false)) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);

                        Intent openOTP = new Intent(MainActivity.this, OtpVerificationScreen.class);
                        startActivity(openOTP);
                    } else {
                        fragment = new NotificationsList();
                        getSupportActionBar().setTitle("Notifications");
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }

                }

                // The fragment is null only until a tab has created one; after that every
                // selection replaces the container's content.
                if (fragment != null) {
                    transactionFragment = fragmentManager.beginTransaction();
                    transactionFragment.replace(R.id.main_container, fragment).commit();
                }

            }
        });

    }

    /*
   * Function to setup navigationdrawer
   *
   */
    private void setupNavigationDrawer() {
        // The toolbar becomes the action bar, with a transparent background and no elevation.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getSupportActionBar().setElevation(0);
        }

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle is built after mDrawer is assigned because its constructor takes the drawer.
        // syncState draws the drawer indicator to match the drawer's current state.
        drawerToggle = setupDrawerToggle();
        drawerToggle.syncState();
        mDrawer.addDrawerListener(drawerToggle);

        nvDrawer = (NavigationView) findViewById(R.id.nvView);
        // Index 0 is the first header view of the navigation view.
        View headerLayout = nvDrawer.getHeaderView(0); // 0-index header
        TextView txtNavHeader = (TextView) headerLayout.findViewById(R.id.txtNavHeader);

        Globals.sharedpreferences = getSharedPreferences(Globals.USER_PREFERENCES, Context.MODE_PRIVATE);
        if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
            txtNavHeader.setText("Welcome Guest");
        } else {
            // With no stored first name the header reads "Welcome " followed by an empty string.
            txtNavHeader.setText("Welcome " + Globals.sharedpreferences.getString("userFirstname", ""));
        }


        setupDrawerContent(nvDrawer);
    }

    private ActionBarDrawerToggle setupDrawerToggle() {

        // The two string resources describe the open and close actions for accessibility.
        return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home button opens the drawer from the start edge instead of navigating
            // up.
            case android.R.id.home:
                mDrawer.openDrawer(Gravity.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
    * Function that sets all the listeners and performs actions for the navigationdrawer
    * Sets listeners to the items in the navigationdrawer,  and switches to fragments based upon item selected
    * */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true marks the tapped item as the selected one.
                        return true;
                    }
                });
    }

    /**
     * Maps a drawer item to a fragment class and an action bar title. Every branch of the switch
     * assigns fragmentClass, so the reflective creation below always has a class. The item is
     * always checked and the drawer always closed, even when creation fails.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Create a new fragment and specify the fragment to show based on nav item clicked
        Fragment fragment = null;
        Class fragmentClass;

        switch (menuItem.getItemId()) {

            case R.id.login:
                // Guests get MyLeads in the container while the login screen opens above it;
                // unverified users get the same with the OTP screen.
                if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
                    actionBarTitle = "My Leads";
                    Globals.myLeadsCalledFrom = "home";
                    fragmentClass = MyLeads.class;
                    Intent openLogin = new Intent(this, LoginScreen.class);
                    startActivity(openLogin);

                } else if (!Globals.sharedpreferences.getBoolean("isVerifiedUser", false)) {
                    actionBarTitle = "My Leads";
                    Globals.myLeadsCalledFrom = "home";
                    fragmentClass = MyLeads.class;
                    Intent openOTP = new Intent(this, OtpVerificationScreen.class);
                    startActivity(openOTP);
                } else {
                    // With no stored first name this title reads "Guest's Profile".
                    actionBarTitle = Globals.sharedpreferences.getString("userFirstname", "Guest") + "'s Profile";
                    fragmentClass = MyProfile.class;
                }
                break;
            case R.id.myBookings:
                fragmentClass = MyBookings.class;
                actionBarTitle = "My Bookings";
                break;
            case R.id.aboutUs:
                fragmentClass = AboutUs.class;
                actionBarTitle = "About Us";
                break;
            case R.id.contactUs:
                fragmentClass = ContactUs.class;
                actionBarTitle = "Contact Us";
                break;
            case R.id.privacy:
                fragmentClass = PrivacyPolicy.class;
                actionBarTitle = "Privacy Policy";
                break;
            case R.id.terms:
                fragmentClass = TermsandConditions.class;
                actionBarTitle = "Terms and Conditions";
                break;
            // The logout request is sent asynchronously, and MyLeads is shown at once. Stored
            // login data is cleared only later, in the server response handler.
            case R.id.logout:
                Globals.fromLogout = true;
                getDataFromServerLogout();
                Globals.myLeadsCalledFrom = "home";
                fragmentClass = MyLeads.class;
                actionBarTitle = "My Leads";
                break;
            default:
                Globals.myLeadsCalledFrom = "home";
                fragmentClass = MyLeads.class;
                actionBarTitle = "My Leads";
        }

        try {
            // newInstance needs a public no-argument constructor; on failure the exception is
            // printed, fragment stays null and the container is left unchanged.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
            getSupportActionBar().setTitle(actionBarTitle);
        }

        // Highlight the selected item
        menuItem.setChecked(true);
        // Set action bar title
        setTitle(menuItem.getTitle());
        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Calling syncState here keeps the indicator correct after saved state has been restored.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Without this call the toggle's indicator would not follow orientation or size changes.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Signs the user out locally. It sets isLoggedIn to false, resets the first name to "Guest",
     * blanks the last name, phone number and userId, and commits synchronously. It then opens the
     * login screen and finishes this activity so Back does not return here. When the preferences
     * are null it does nothing.
     */
    private void logoutUser() {

        if (Globals.sharedpreferences != null) {

            // A missing loginThroughFacebook flag defaults to false, which selects the plain
            // logout branch.
            if (Globals.sharedpreferences.getBoolean("loginThroughFacebook", false) == false) {

                if (editor != null) {
                    editor.putBoolean("isLoggedIn", false);
                    editor.putString("userFirstname", "Guest");
                    editor.putString("userLastname", "");
                    editor.putString("userPhonenumber", "");
                    editor.putString("userId", "");
                    editor.commit();
                }

                Intent openLogin = new Intent(this, LoginScreen.class);
                startActivity(openLogin);
                finish();

            } else {

                // Revocation runs asynchronously, so the local fields below are cleared without
                // waiting for its result.
                logOutOfFacebook();

                if (editor != null) {
                    editor.putBoolean("isLoggedIn", false);
                    editor.putString("userFirstname", "Guest");
                    editor.putString("userLastname", "");
                    editor.putString("userPhonenumber", "");
                    editor.putString("userId", "");
                    editor.commit();
                }

                Intent openLogin = new Intent(this, LoginScreen.class);
                startActivity(openLogin);
                finish();
            }

        }

    }

    private void logOutOfFacebook() {
        // Make a Graph API request to revoke the permissions the user granted to your app
        if (AccessToken.getCurrentAccessToken() != null) {
            // A DELETE on the user's permissions edge revokes the app's grants. The callback
            // clears the SDK's local login whatever the response holds.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null,
                    HttpMethod.DELETE,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            // Destroy local Facebook token
                            LoginManager.getInstance().logOut();
                        }
                    }
            ).executeAsync();
        }
    }

    /*
   * Function to update the navigation drawer, to update the login item title and the logout item visibility
   */
    public void updateNavigationDrawer() {

        // nvDrawer is null until setupNavigationDrawer has run.
        if (nvDrawer != null) {

            Menu menu = nvDrawer.getMenu();

            if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
                // Guests see "Login"; logged-in users see, for example, "Guest's Profile" when no
                // first name is stored.
                menu.findItem(R.id.login).setTitle("Login");
            } else {
                menu.findItem(R.id.login).setTitle(Globals.sharedpreferences.getString("userFirstname", "Guest") + "'s Profile");
            }

            // The logout item is visible only while isLoggedIn is true.
            if (!Globals.sharedpreferences.getBoolean("isLoggedIn", false)) {
                menu.findItem(R.id.logout).setVisible(false);
            } else {
                menu.findItem(R.id.logout).setVisible(true);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the login state when the user comes back from the login or OTP screens, so the
        // drawer titles match.
        updateNavigationDrawer();
    }

    //Function to send the logout request to the server
    private void getDataFromServerLogout() {
        // Every request goes through the app's one shared queue.
        requestQueue = Globals.requestQueue(this);
        // For userId "42" the URL is BASE_URL + MY_PROFILE + "42/logout/"; with no stored id,
        // "/logout/" directly follows MY_PROFILE.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceURLS.BASE_URL + ServiceURLS.MY_PROFILE + Globals.sharedpreferences.getString("userId", "") + "/logout/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        LogoutResponse res = gson.fromJson(response, LogoutResponse.class);

                        // A null parse result gets the same generic server-error toast as a failed
                        // request.
                        if (res != null) {

                            // Only a true status clears the stored login through logoutUser; a
                            // false status shows the server's reason and leaves the user logged
                            // in.
                            if (res.isStatus()) {
                                Toast.makeText(MainActivity.this, "Logout Successful", Toast.LENGTH_SHORT).show();
                                logoutUser();
                            } else {
                                Toast.makeText(MainActivity.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(MainActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network or HTTP failure the stored login data stays untouched.
                        Toast.makeText(MainActivity.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request sends this one header and no body parameters.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/form-data");
                return headers;
            }


        };

        // Each attempt waits up to 50000 ms. Because retry rethrows the error, Volley makes no
        // further attempt and hands the first failure to the error listener.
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
        // thread, where the toasts are shown.
        requestQueue.add(stringRequest);
    }

    /**
     * function to show or hide the loading dialog
     *
     * @param val true to show the progress bar and block touches, false to hide it
     */
    public void showHideProgressDialog(boolean val) {
        // While the indicator is shown, FLAG_NOT_TOUCHABLE makes the window ignore all touches;
        // hiding it clears the flag again.
        if (val) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

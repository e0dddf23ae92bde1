/*
 * Shows the details of one space. onCreate hides the content, then getDataFromServer fetches the
 * space chosen in Globals.spaceSelected, parses the JSON into SpaceDetailResponse and fills the
 * views, revealing the content and the bottom buttons once a reply arrives. While the request
 * runs, showHideProgressDialog shows a spinner and makes the window ignore touches. The two
 * buttons open the contact and booking screens with the same space id and title. The share menu
 * item posts spaceUrl, set from the reply, through the Facebook SDK, which uses a fixed store link
 * while spaceUrl is still empty.
 */
package com.qualabex.detailview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.qualabex.mySpaces.ContactedHostActivity;
import com.qualabex.mybookings.RequestedToBookActivity;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SpaceDetail extends AppCompatActivity {

    private FrameLayout relativeWholeLayout;
    private TextView txtSpaceDetailTitle, txtSpaceDetailAddress, txtSpaceDetailDescription, txtSpaceDetailAvailableDate, txtSpaceDetailAvailableStatus;
    private TextView txtSpaceDetailLandlordRules;
    private ImageView imgSpaceDetailBackground;
    private ProgressBar progressDialog;
    private RequestQueue requestQueue;
    /**
     * Holds the last parsed reply; it stays null until a response arrives and is replaced on each
     * one.
     */
    private SpaceDetailResponse res;
    private Button btnDetailContactHost, btnDetailRequestBooking;
    private LinearLayout linearLayoutBottomButtons;
    /**
     * Starts empty, so a share made before the reply loads gets the fallback link in
     * postOnFacebookWithMessage.
     */
    private String spaceUrl = "";
    private ArrayList<String> spacesAvailable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Globals.spaceForDetailTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtSpaceDetailTitle = (TextView) findViewById(R.id.txtSpaceDetailTitle);
        txtSpaceDetailAddress = (TextView) findViewById(R.id.txtSpaceDetailAddress);
        txtSpaceDetailDescription = (TextView) findViewById(R.id.txtSpaceDetailDescription);
        txtSpaceDetailAvailableDate = (TextView) findViewById(R.id.txtSpaceDetailAvailableDate);
        txtSpaceDetailAvailableStatus = (TextView) findViewById(R.id.txtSpaceDetailAvailableStatus);
        txtSpaceDetailLandlordRules = (TextView) findViewById(R.id.txtSpaceDetailLandlordRules);
        imgSpaceDetailBackground = (ImageView) findViewById(R.id.imgSpaceDetailBackground);
        btnDetailContactHost = (Button) findViewById(R.id.btnDetailContactHost);
        btnDetailRequestBooking = (Button) findViewById(R.id.btnDetailRequestBooking);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        relativeWholeLayout = (FrameLayout) findViewById(R.id.relativeWholeLayout);
        linearLayoutBottomButtons = (LinearLayout) findViewById(R.id.linearLayoutBottomButtons);
        spacesAvailable = new ArrayList<>();

        // The content and buttons stay hidden until onResponse reveals them. With no network or a
        // failed request, the screen stays empty and no button can open a screen before the detail
        // loads.
        relativeWholeLayout.setVisibility(View.GONE);
        linearLayoutBottomButtons.setVisibility(View.GONE);

        btnDetailContactHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openContactHost = new Intent(SpaceDetail.this, ContactedHostActivity.class);
                // Both screens get the id under "spaceId" and the title under "spaceTitle", taken
                // from Globals rather than from the reply.
                openContactHost.putExtra("spaceId", Globals.spaceSelected);
                openContactHost.putExtra("spaceTitle", Globals.spaceForDetailTitle);
                startActivity(openContactHost);
            }
        });

        btnDetailRequestBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openRequestToBook = new Intent(SpaceDetail.this, RequestedToBookActivity.class);
                openRequestToBook.putExtra("spaceId", Globals.spaceSelected);
                openRequestToBook.putExtra("spaceTitle", Globals.spaceForDetailTitle);
                startActivity(openRequestToBook);
            }
        });

        // Starts from a known state, with the spinner hidden and touches enabled, before the fetch
        // turns both on again.
        showHideProgressDialog(false);
        // Without a connection no request is made, so the content stays hidden.
        if (Globals.isNetworkAvailable(this)) {
            getDataFromServer();
        } else {
            Globals.showInternetError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.share_button:
                // spaceUrl is whatever the last successful reply set, or empty before that.
                postOnFacebookWithMessage(this, "Checkout this space", spaceUrl, this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passing true shows the spinner and sets FLAG_NOT_TOUCHABLE, so the window ignores taps while
     * loading; passing false undoes both. Both request listeners pass false, since otherwise the
     * screen would stay untouchable.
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

    private void getDataFromServer() {
        showHideProgressDialog(true);

        // The URL ends with the selected space id and a trailing slash; for example, an id of 42
        // gives BASE_URL + SPACE_DETAIL + "42/".
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ServiceURLS.BASE_URL + ServiceURLS.SPACE_DETAIL + Globals.spaceSelected + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showHideProgressDialog(false);
                        // The content is revealed before parsing, so it also appears, with its
                        // layout defaults, when the reply reports a failure or parses to null.
                        relativeWholeLayout.setVisibility(View.VISIBLE);
                        linearLayoutBottomButtons.setVisibility(View.VISIBLE);

                        //parse response using gson in response pojo
                        Gson gson = new Gson();
                        res = gson.fromJson(response, SpaceDetailResponse.class);

                        if (res != null) {
                            // A false status shows the server's reason in a toast, and the views
                            // keep their layout text.
                            if (res.isStatus()) {

                                spaceUrl = res.getData().getSpace_url();
                                txtSpaceDetailAddress.setText(res.getData().getSpace_address());

                                // The image is loaded only for a non-empty name, which Picasso
                                // treats as the address to fetch.
                                if (res.getData().getImage_name() != null && !res.getData().getImage_name().equalsIgnoreCase("")) {
                                    Picasso.with(SpaceDetail.this)
                                            .load(res.getData().getImage_name())
                                            .into(imgSpaceDetailBackground);
                                }

                                if (res.getData().getAvailable_from() != null) {
                                    // Shown as "<from> to <to>", each through formatDate, or as
                                    // "<from> Onwards" when there is no end date.
                                    txtSpaceDetailAvailableDate.setText(formatDate(res.getData().getAvailable_from()) + (res.getData().getAvailable_to() == null ? " Onwards" : " to " + formatDate(res.getData().getAvailable_to())));
                                } else {
                                    txtSpaceDetailAvailableDate.setText("Date not available");
                                }

                                // Only "1", in any case, sets the text; any other value leaves
                                // whatever the layout holds.
                                if (res.getData().getAvailable_status().equalsIgnoreCase("1")) {
                                    txtSpaceDetailAvailableStatus.setText("Available");
                                }

                                // From API 24 the fromHtml overload that takes a flag is used;
                                // older versions have only the single-argument one.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtSpaceDetailDescription.setText(Html.fromHtml(res.getData().getSpace_description(), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    txtSpaceDetailDescription.setText(Html.fromHtml(res.getData().getSpace_description()));
                                }

                                // Missing or empty rules are shown as "Not Applicable".
                                if (res.getData().getSpace_rules() == null || res.getData().getSpace_rules().equalsIgnoreCase("")) {
                                    txtSpaceDetailLandlordRules.setText("Not Applicable");
                                } else {
                                    txtSpaceDetailLandlordRules.setText(res.getData().getSpace_rules());
                                }
                                txtSpaceDetailTitle.setText(res.getData().getSpace_title());
                            } else {
                                Toast.makeText(SpaceDetail.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Reached when Gson yields null, such as for an empty body.
                            Toast.makeText(SpaceDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure, touches are re-enabled but the content
                        // stays hidden.
                        showHideProgressDialog(false);
                        Toast.makeText(SpaceDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Each attempt waits up to 50000 ms. retry rethrows the error, so the first failure goes
        // straight to onErrorResponse without another attempt.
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
     * Turns a "yyyy-MM-dd" string into a day with an English ordinal suffix, month name and year,
     * e.g. day 21 gives "21st Mar, ...". Text in another form is returned as it is.
     */
    private String formatDate(String dateSelected) {
        Date dateSelectedAsDate = null;
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            dateSelectedAsDate = originalFormat.parse(dateSelected);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateSelected;
        }
        SimpleDateFormat newFormat;

        // parse accepts text that only begins with a date, so the date is formatted again to put
        // the two-digit day at the end before the suffix check.
        String selectedDate = originalFormat.format(dateSelectedAsDate);
        // The suffix comes from the day's last digits: day 01 or 21 gives 'st', 22 gives 'nd' and
        // 03 gives 'rd'. Days 11, 12 and 13 fall through to 'th', as do days such as 14 or 30.
        if (selectedDate.endsWith("1") && !selectedDate.endsWith("11"))
            newFormat = new SimpleDateFormat("d'st' MMM, yyyy");
        else if (selectedDate.endsWith("2") && !selectedDate.endsWith("12"))
            newFormat = new SimpleDateFormat("d'nd' MMM, yyyy");
        else if (selectedDate.endsWith("3") && !selectedDate.endsWith("13"))
            newFormat = new SimpleDateFormat("d'rd' MMM, yyyy");
        else
            newFormat = new SimpleDateFormat("d'th' MMM, yyyy");

        // The month name follows the default locale, while the suffix is always English.
        return newFormat.format(dateSelectedAsDate);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.share_button, menu);
        return true;
    }


    public void postOnFacebookWithMessage(Activity activity, String fbDesc, String fbUrl, Context context) {
        if (Globals.isNetworkAvailable(SpaceDetail.this)) {

            // Initialises the SDK with the given context before any share object is built.
            FacebookSdk.sdkInitialize(context);
            final ShareDialog shareDialog = new ShareDialog(activity);

            // This callback is passed only to ShareApi.share, so its alerts follow the direct-post
            // path; the dialog path does not report through it.
            FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    Log.d("HelloFacebook", "Canceled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
                    String title = "Error";
                    String alertMessage = error.getMessage();
                    showResult(title, alertMessage);
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("HelloFacebook", "Success!");
                    // An alert appears only when the result carries a post id.
                    if (result.getPostId() != null) {
                        String title = "Success";
                        String id = result.getPostId();
                        String alertMessage = "successfully_posted_post " + id;
                        showResult(title, alertMessage);
                    }
                }

                private void showResult(String title, String alertMessage) {
                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(alertMessage)
                            .setPositiveButton("Ok", null)
                            .show();
                }

            };

            try {
                // Throws if the named package is not installed, which jumps to the catch and its
                // install message before any content is built.
                context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                final Profile profile = Profile.getCurrentProfile();

                // A null or empty link, as before the detail loads, is replaced by the fixed store
                // link.
                String contentUrl = fbUrl;
                if (contentUrl == null || contentUrl.equals(""))
                    contentUrl = "https://play.google.com/store/apps/details?id=com.example.spaces&hl=en";

                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle("Space Rentals")
                        .setContentDescription(fbDesc)
                        .setContentUrl(Uri.parse(contentUrl))
                        .build();


                // The dialog is tried first. A direct post needs a current profile and publish
                // permission; when neither route applies, nothing is shared and no message
                // appears.
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    shareDialog.show(linkContent);
                } else if (profile != null && hasPublishPermission()) {
                    ShareApi.share(linkContent, shareCallback);
                }
            } catch (Exception e) {

                // Any exception in the try block, not only a missing package, ends with this
                // install message.
                Toast.makeText(context, "You don't have Facebook installed in your device, Please install and try again", Toast.LENGTH_LONG).show();
            }

        } else
            Toast.makeText(context, "Please connect to the internet and try using the application!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when a current token exists and its granted permissions include
     * "publish_actions".
     */
    public static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
}

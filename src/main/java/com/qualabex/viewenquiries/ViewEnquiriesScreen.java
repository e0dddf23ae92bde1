/*
 * Shows one enquiry fetched from the server by its id and lets the user download and open its
 * invoice PDF. onCreate reads the id from the launching intent, binds the views, wires the invoice
 * button and, when the device is online, calls getDataFromServer. That method sends a Volley GET
 * and fills every field from the parsed response. showHideProgressDialog shows the progress bar
 * and blocks touches while the request is in flight. The invoice button is visible only for status
 * "4". Tapping it creates <external storage>/pdf/<id>.pdf, downloads into that file on a
 * background thread and then calls showPdf, which rebuilds the same path from enquiry_id to open
 * it.
 */
package com.qualabex.viewenquiries;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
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
import com.qualabex.R;
import com.qualabex.utils.Downloader;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewEnquiriesScreen extends AppCompatActivity {

    /**
     * Bound once in onCreate and filled in the request's response listener.
     */
    private TextView txtEnquiryTitle, txtEnquiryDate, txtEnquiryRentAmount, txtEnquiryStatus, txtEnquiryAppearingDate,
            txtEnquiryDisappearingDate, txtEnquiryDescription, txtEnquiryWebsite, txtEnquirySocialMedia;

    private AppCompatButton btnInvoice;

    private ProgressBar progressDialog;

    private RequestQueue requestQueue;

    /**
     * Stays null when the intent has no extras; it is used in the request URL, the invoice file
     * name, the encoded invoice path and showPdf's path.
     */
    private String enquiry_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_enquiries);

        // Get the details of the enquiry as Id passed from previous screen
        Bundle intentData = getIntent().getExtras();

        if (intentData != null) {
            enquiry_id = intentData.getString("enquiry_id");
        }

        // getSupportActionBar returns null when the theme provides no action bar, so the title and
        // up button are set only when there is one.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle("Enquiry Details");

            // Display the back button for the toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtEnquiryTitle = (TextView) findViewById(R.id.txtEnquiryTitle);

        txtEnquiryDate = (TextView) findViewById(R.id.txtEnquiryDate);

        txtEnquiryRentAmount = (TextView) findViewById(R.id.txtEnquiryRentAmount);

        txtEnquiryStatus = (TextView) findViewById(R.id.txtEnquiryStatus);

        txtEnquiryAppearingDate = (TextView) findViewById(R.id.txtEnquiryAppearingDate);

        txtEnquiryDisappearingDate = (TextView) findViewById(R.id.txtEnquiryDisappearingDate);

        txtEnquiryDescription = (TextView) findViewById(R.id.txtEnquiryDescription);

        txtEnquiryWebsite = (TextView) findViewById(R.id.txtEnquiryWebsite);

        txtEnquirySocialMedia = (TextView) findViewById(R.id.txtEnquirySocialMedia);

        btnInvoice = (AppCompatButton) findViewById(R.id.btnInvoice);

        progressDialog = (ProgressBar) findViewById(R.id.progressBar);

        // Starting in the hidden state also clears FLAG_NOT_TOUCHABLE, so the window accepts
        // touches until a request begins.
        showHideProgressDialog(false);

        // Initially hide the invoice button as there is no status of the enquiry is launched or not
        btnInvoice.setVisibility(View.GONE);

        // Download the Invoice sent from the BackEnd
        btnInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file ends up at <root>/pdf/<enquiry_id>.pdf, the same path that showPdf
                // builds later.
                String baseDir = Environment.getExternalStorageDirectory().toString();

                File directory = new File(baseDir, "pdf");

                // The result of mkdir is ignored, so an existing pdf directory lets the code carry
                // on.
                directory.mkdir();

                File file = new File(directory, enquiry_id + ".pdf");

                try {

                    // createNewFile returns false for a file that already exists, and that file is
                    // reused. Only an IOException stops the download.
                    file.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ViewEnquiriesScreen.this, "The invoice could not be saved.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The download and the viewer launch both run on a worker thread, in that order,
                // so showPdf starts only after DownloadFile has returned.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        // The invoice URL is the qualabex.invoice_url property, or its default,
                        // followed by "generate-invoice-pdf/" and the Base64 of the id. For
                        // example, id "42" is encoded from the bytes "42" as NDI=.
                        Downloader.DownloadFile(System.getProperty("qualabex.invoice_url", "https://invoices.example/") + "generate-invoice-pdf/" + base64Encoding(enquiry_id), file);

                        showPdf();
                    }
                });

            }
        });


        // The request is sent only when connected; otherwise every field keeps its layout text and
        // the invoice button stays hidden.
        if (Globals.isNetworkAvailable(this)) { // Check whether the device is connected to the internet or not

            getDataFromServer();

        } else { // Display error if there is no internet connection

            Globals.showInternetError(this);
        }


    }

    // Perform various action with the toolbar button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing the
            // activity returns to the previous screen.
            case android.R.id.home: {

                finish();

                return true;

            }
        }
        // Every other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Show progress dialog to prevent the user from further interaction
    public void showHideProgressDialog(boolean showHide) {

        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until it is cleared, so each path
        // that ends a request must call this with false; both Volley listeners do.
        if (showHide) {

            progressDialog.setVisibility(View.VISIBLE);

            // Disable any further interaction of the user with the app
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        } else {

            progressDialog.setVisibility(View.GONE);

            // Enable user interaction with the app
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    /**
     * Encodes the id's UTF-8 bytes as Base64. data starts as an empty array, so an encoding
     * failure produces the encoding of no bytes rather than an exception.
     */
    private String base64Encoding(String enqId){
        byte[] data = new byte[0];
        try {
            data = enqId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    // Get the details of the enquiry from server with the help of Id
    private void getDataFromServer() {

        // Blocks touches first; one of the two listeners unblocks them when the request ends.
        showHideProgressDialog(true);

        requestQueue = Globals.requestQueue(this);

        // Send the request to the server to get the details of the enquiry
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ServiceURLS.BASE_URL +
                        ServiceURLS.VIEW_ENQUIRY +
                        enquiry_id + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Unblocking comes before parsing, so the window is usable again whatever
                        // the body holds.
                        showHideProgressDialog(false);

                        Gson gson = new Gson();

                        // Gson returns null for an empty body, and that case is handled by the
                        // server-error toast below.
                        ViewEnquiryResponse res = gson.fromJson(response, ViewEnquiryResponse.class);

                        if (res != null) {

                            // On success each field is rendered in turn with "Not Available" as
                            // its fallback. The "4" comparison puts the literal first, so a null
                            // status hides the invoice button.
                            if (res.isStatus()) {

                                // Show the invoice button only when the Enquiry is Launched
                                if ("4".equalsIgnoreCase(res.getData().getEnquiry_status())) {

                                    btnInvoice.setVisibility(View.VISIBLE);

                                } else {

                                    btnInvoice.setVisibility(View.GONE);
                                }

                                // Only null counts as a missing title; an empty title is shown as
                                // it is.
                                if (res.getData().getSpace_title() != null) {

                                    txtEnquiryTitle.setText(res.getData().getSpace_title()); // Set the title of the space
                                } else {

                                    txtEnquiryTitle.setText("Not Available");
                                }

                                // Check the status of the enquiry and set the same
                                if (res.getData().getEnquiry_status() != null) {

                                    // Check the current status of the enquiry if it is pending, accepted, rejected or launched

                                    if (res.getData().getEnquiry_status().equalsIgnoreCase("1")) { // pending status

                                        // Codes "1" to "4" map in order to Pending, Accepted,
                                        // Rejected and Launched. Any other code leaves the view's
                                        // earlier text and color unchanged.
                                        txtEnquiryStatus.setTextColor(Color.DKGRAY);

                                        txtEnquiryStatus.setText("Pending");

                                    } else if (res.getData().getEnquiry_status().equalsIgnoreCase("2")) { // accepted status

                                        txtEnquiryStatus.setTextColor(Color.GREEN);

                                        txtEnquiryStatus.setText("Accepted");

                                    } else if (res.getData().getEnquiry_status().equalsIgnoreCase("3")) { // rejected status

                                        txtEnquiryStatus.setTextColor(Color.RED);

                                        txtEnquiryStatus.setText("Rejected");
                                    } else if (res.getData().getEnquiry_status().equalsIgnoreCase("4")) { // launched status

                                        // Launched uses the same green as Accepted.
                                        txtEnquiryStatus.setTextColor(Color.GREEN);

                                        txtEnquiryStatus.setText("Launched");
                                    }

                                } else {

                                    // A null status changes only the text; the color stays as the
                                    // layout set it.
                                    txtEnquiryStatus.setText("Not Available");

                                }

                                // Rent/Price of the Space
                                if (res.getData().getPrice() != 0) {

                                    txtEnquiryRentAmount.setText("\u20b9 " + res.getData().getPrice());

                                } else {

                                    // A price of exactly 0 is treated as missing.
                                    txtEnquiryRentAmount.setText("Not Available");

                                }


                                if (res.getData().getEnquiry_date() != null) {

                                    // Each date passes through formatDate; for example
                                    // "2018-03-22" shows as "22nd Mar, 2018", and text it cannot
                                    // parse is shown unchanged.
                                    txtEnquiryDate.setText(formatDate(res.getData().getEnquiry_date()));

                                } else {

                                    txtEnquiryDate.setText("Not Available");

                                }

                                if (res.getData().getActual_appearing_date() != null) {

                                    txtEnquiryAppearingDate.setText(formatDate(res.getData().getActual_appearing_date()));

                                } else {

                                    txtEnquiryAppearingDate.setText("Not Available");

                                }

                                if (res.getData().getActual_disappearing_date() != null) {

                                    txtEnquiryDisappearingDate.setText(formatDate(res.getData().getActual_disappearing_date()));

                                } else {

                                    txtEnquiryDisappearingDate.setText("Not Available");

                                }

                                // Description of the enquiry
                                if (res.getData().getDescription() != null && !res.getData().getDescription().equalsIgnoreCase("")) {

                                    txtEnquiryDescription.setText(res.getData().getDescription());

                                } else {

                                    // Here an empty string counts as missing as well as null,
                                    // unlike the title and dates; the website and social media
                                    // fields below follow the same rule.
                                    txtEnquiryDescription.setText("Not Available");
                                }

                                // Website Link of the enquiry
                                if (res.getData().getWebsite_link() != null && !res.getData().getWebsite_link().equalsIgnoreCase("")) {

                                    txtEnquiryWebsite.setText(res.getData().getWebsite_link());

                                } else {

                                    txtEnquiryWebsite.setText("Not Available");

                                }

                                // Social Media Link of the enquiry
                                if (res.getData().getSocial_media_link() != null && !res.getData().getSocial_media_link().equalsIgnoreCase("")) {

                                    txtEnquirySocialMedia.setText(res.getData().getSocial_media_link());

                                } else {

                                    txtEnquirySocialMedia.setText("Not Available");
                                }


                            } else {

                                // status false: the server's reason text is shown and the fields
                                // keep their layout values.
                                Toast.makeText(ViewEnquiriesScreen.this, res.getReason(), Toast.LENGTH_LONG).show();

                            }

                        } else {

                            Toast.makeText(ViewEnquiriesScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error path must also lift the touch block set when the request
                        // began.
                        showHideProgressDialog(false);

                        // After a failure there is no confirmed status, so the invoice button
                        // stays hidden.
                        btnInvoice.setVisibility(View.GONE);

                        Toast.makeText(ViewEnquiriesScreen.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();

                    }
                }) {

        };

        // Each attempt times out after 50000 ms (50 seconds). retry rethrows at once, so a timeout
        // or error ends the request with no second try. The count of 50000 is only reported to
        // Volley and never decides anything here.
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

        // Volley sends the request asynchronously and by default delivers both listeners on the
        // main thread, which lets them touch the views directly.
        requestQueue.add(stringRequest);
    }


    /* Format a yyyy-MM-dd date for display, e.g. "1st Jan, 2018",
       choosing the ordinal suffix from the day of the month; text in
       another form is shown as it is */

    private String formatDate(String dateSelected) {

        Date dateSelectedAsDate = null;

        // Without an explicit locale, both this formatter and the display formats below use the
        // device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try {

            // SimpleDateFormat is lenient by default and parses from the start of the text, so
            // "2018-13-01" rolls over to January 2019 and text after the date is ignored.
            dateSelectedAsDate = formatter.parse(dateSelected);

        } catch (ParseException e) {
            e.printStackTrace();
            return dateSelected;
        }

        SimpleDateFormat dateFormat;

        // Reformatting as yyyy-MM-dd ends the string with the two-digit day, and the suffix is
        // chosen from that.
        String date = formatter.format(dateSelectedAsDate);

        // Worked cases: "…-01" and "…-21" give "st", "…-11" falls through to "th"; likewise "…-22"
        // gives "nd" but "…-12" gives "th", and "…-13" gives "th" while "…-23" gives "rd".
        if (date.endsWith("1") && !date.endsWith("11")) {

            dateFormat = new SimpleDateFormat("d'st' MMM, yyyy");

        } else if (date.endsWith("2") && !date.endsWith("12")) {

            dateFormat = new SimpleDateFormat("d'nd' MMM, yyyy");

        } else if (date.endsWith("3") && !date.endsWith("13")) {

            dateFormat = new SimpleDateFormat("d'rd' MMM, yyyy");

        } else {

            // Covers 4 to 20 and 24 to 30, including 11, 12 and 13.
            dateFormat = new SimpleDateFormat("d'th' MMM, yyyy");

        }

        // "d" drops the leading zero, so day 01 prints as 1, and MMM gives the short month name.
        return dateFormat.format(dateSelectedAsDate);
    }

    public void showPdf() {

        // Must match the file created in the invoice button's click handler, since both use
        // enquiry_id under <external storage>/pdf.
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + enquiry_id + ".pdf");

        PackageManager packageManager = getPackageManager();
        // This intent carries only a MIME type and no data; it is used only to ask whether any
        // installed activity handles PDFs.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // Without an app that views PDFs there is nothing to open; showPdf runs off the UI thread,
        // so the toast is posted to it.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ViewEnquiriesScreen.this, "No app to open the invoice was found.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // A file:// URI may not leave the app, so the viewer is given the file through FileProvider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/pdf");
        // The viewer has no access to this app's files of its own, so the intent grants it read
        // access to this one content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);

    }
}

/*
 * Shows the checkout state of one enquiry, whose id arrives as the "enquiry_id" intent extra. On
 * create it fetches the enquiry with Volley, and showProgress turns its status code into a
 * four-step tracker and decides which action links are enabled. The offline-payment link posts a
 * payment request and, on success, redraws the tracker as launched and shows the amount due. The
 * invoice link downloads a PDF on a background thread and then hands it to a viewer through
 * FileProvider. Both requests use the queue from Globals and block touches through
 * showHideProgressDialog until their response or error arrives.
 */
package com.qualabex.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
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
import com.qualabex.R;
import com.qualabex.detailview.SpaceDetail;
import com.qualabex.utils.Downloader;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.qualabex.viewenquiries.ViewEnquiriesScreen;
import com.qualabex.viewenquiries.ViewEnquiryResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CheckoutPage extends AppCompatActivity {

    /**
     * Action links of the checkout card; showProgress and the payment response switch them between
     * enabled at full opacity and disabled at half opacity, setting enabled, clickable and alpha
     * together.
     */
    private TextView txtCheckoutViewSpace, txtCheckoutViewEnquiry, txtCheckoutPayOffline, txtCheckoutViewInvoice;
    /**
     * Status texts that show the landlord approval, legal and space state as words such as
     * Pending, Accepted, Rejected or Launched.
     */
    private TextView txtCheckoutLegalStatus, txtCheckoutLandlordApprovalStatus, txtCheckoutSpaceStatus;
    /**
     * Tracker segments between the steps; a step is drawn as reached by giving it the
     * state_selected_line or state_circle background.
     */
    private View viewPendingLine, viewAcceptedCircle, viewAcceptedLine, viewLaunchedCircle;
    /**
     * Step labels of the tracker; the current step is coloured #FF4858 and drawn bold.
     */
    private TextView txtSent, txtPending, txtAccepted, txtLaunched;
    /**
     * Reassigned from Globals.requestQueue each time a request is built, so it holds the shared
     * queue rather than one owned by this screen.
     */
    private RequestQueue requestQueue;
    /**
     * enquiry_id comes from the launching intent and is used in every request URL and in the
     * invoice file name; enquiry_status holds the last code fetched, and "1" to "4" are the codes
     * showProgress draws.
     */
    private String enquiry_id, enquiry_status;
    /**
     * Visible, with touches blocked, only while a server request is in flight.
     */
    private ProgressBar progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_screen);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Checkout");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPendingLine = findViewById(R.id.viewPendingLine);
        viewAcceptedCircle = findViewById(R.id.viewAcceptedCircle);
        viewAcceptedLine = findViewById(R.id.viewAcceptedLine);
        viewLaunchedCircle = findViewById(R.id.viewLaunchedCircle);
        txtCheckoutViewSpace = (TextView) findViewById(R.id.txtCheckoutViewSpace);
        txtCheckoutViewEnquiry = (TextView) findViewById(R.id.txtCheckoutViewEnquiry);
        txtCheckoutPayOffline = (TextView) findViewById(R.id.txtCheckoutPayOffline);
        txtCheckoutViewInvoice = (TextView) findViewById(R.id.txtCheckoutViewInvoice);
        txtCheckoutLegalStatus = (TextView) findViewById(R.id.txtCheckoutLegalStatus);
        txtCheckoutLandlordApprovalStatus = (TextView) findViewById(R.id.txtCheckoutLandlordApprovalStatus);
        txtCheckoutSpaceStatus = (TextView) findViewById(R.id.txtCheckoutSpaceStatus);
        txtSent = (TextView) findViewById(R.id.txtSent);
        txtPending = (TextView) findViewById(R.id.txtPending);
        txtAccepted = (TextView) findViewById(R.id.txtAccepted);
        txtLaunched = (TextView) findViewById(R.id.txtLaunched);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);

        // Starts hidden with touches allowed; each request turns it on, and its listeners turn it
        // off again.
        showHideProgressDialog(false);
        // Read once here; every later URL and the invoice path are built from this value.
        enquiry_id = getIntent().getStringExtra("enquiry_id");
        // Without a network showProgress never runs, so the links and tracker keep the state they
        // were inflated with.
        if (Globals.isNetworkAvailable(this)) {
            getDataFromServerEnquiryStatus(enquiry_id);
        } else {
            Globals.showInternetError(this);
        }

        txtCheckoutViewInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the invoice into <external storage>/pdf/<enquiry_id>.pdf and opens it.
                // mkdir and createNewFile both leave an existing folder or file untouched. showPdf
                // rebuilds the same path, so the two must stay in step.
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, "pdf");
                folder.mkdir();
                File file = new File(folder, enquiry_id+".pdf");
                try {
                    file.createNewFile();
                } catch (IOException e1) {
                    // If the file cannot be created, the download is never started.
                    e1.printStackTrace();
                    Toast.makeText(CheckoutPage.this, "The invoice could not be saved.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The download and showPdf run off the UI thread, one after the other.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The id is Base64 encoded before it is appended to the invoice endpoint,
                        // and the base address comes from the qualabex.invoice_url system
                        // property, with a built-in default when it is unset. showPdf runs only
                        // after DownloadFile returns, on this same background thread.
                        Downloader.DownloadFile(System.getProperty("qualabex.invoice_url", "https://invoices.example/") + "generate-invoice-pdf/" + base64Encoding(enquiry_id), file);
                        showPdf();
                    }
                });


            }
        });

        // showProgress enables this link only for status "2", and a successful payment disables it
        // again.
        txtCheckoutPayOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Globals.isNetworkAvailable(CheckoutPage.this)){
                    getDataFromServer();
                }else {
                    Globals.showInternetError(CheckoutPage.this);
                }
            }
        });

        txtCheckoutViewEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same id on, so the enquiry screen works on the same enquiry.
                Intent openEnquiryDetail = new Intent(CheckoutPage.this, ViewEnquiriesScreen.class);
                openEnquiryDetail.putExtra("enquiry_id", enquiry_id);
                startActivity(openEnquiryDetail);
            }
        });

        txtCheckoutViewSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extra is sent; the only space information this screen provides is what the
                // status fetch stores in Globals.spaceSelected and Globals.spaceForDetailTitle.
                Intent openSpaceDetail = new Intent(CheckoutPage.this, SpaceDetail.class);
                startActivity(openSpaceDetail);
            }
        });
    }

    /**
     * Opens the downloaded invoice in an external PDF viewer, or returns early with a toast when
     * none is installed; it is called from the background runnable after the download.
     */
    public void showPdf() {
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/"+enquiry_id+".pdf");
        PackageManager packageManager = getPackageManager();
        // The probe intent carries only a MIME type, so the query asks whether any activity
        // handles PDFs in general, not this particular file.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // Without an app that views PDFs there is nothing to open; showPdf runs off the UI thread,
        // so the toast is posted to it.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CheckoutPage.this, "No app to open the invoice was found.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        Intent intent = new Intent();
        // getUriForFile needs a provider declared with the authority <package>.fileprovider whose
        // paths cover the external pdf folder, otherwise it throws IllegalArgumentException.
        intent.setAction(Intent.ACTION_VIEW);
        // A file:// URI may not leave the app, so the viewer is given the file through FileProvider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/pdf");
        // The flag gives the receiving viewer read access to this one content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Encodes the value as UTF-8 and then Base64 with DEFAULT flags, which wrap lines and end the
     * output with a newline; for "12" the bytes 0x31 0x32 give "MTI=" followed by that newline. If
     * UTF-8 were unsupported, data would stay the empty array and the result would be an empty
     * string.
     */
    private String base64Encoding(String value){
        byte[] data = new byte[0];

            try {
                data = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * true shows the bar and sets FLAG_NOT_TOUCHABLE on the window, so taps cannot reach the
     * screen while a request runs; false hides it and clears the flag. Every success and error
     * listener here calls it with false first, so a request restores touch however it ends.
     */
    public void showHideProgressDialog(final boolean showOrHide) {

        if (showOrHide) {
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


    /**
     * Records an offline payment for the enquiry by POSTing mode=offline to the payment endpoint
     * built from BASE_URL, CHECK_PAYMENT and enquiry_id.
     */
    private void getDataFromServer() {

        showHideProgressDialog(true);
        // the request queue, a singleton that all requests share
        requestQueue = Globals.requestQueue(this);

        // request a string response from the provided URL
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServiceURLS.BASE_URL+ServiceURLS.CHECK_PAYMENT+enquiry_id+"/payment/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showHideProgressDialog(false);

                        Gson g = new Gson();
                        // Gson returns null for an empty body, which leads to the generic error
                        // toast below.
                        OfflinePaymentResponse res = g.fromJson(response, OfflinePaymentResponse.class);
                        if (res != null) {

                            // A true status means the payment was recorded. The tracker is redrawn
                            // with all four steps reached, much as showProgress draws status "4",
                            // but here the legal text is cleared and the landlord approval text is
                            // left as it was.
                            if (res.isStatus()) {
                                txtCheckoutLegalStatus.setText("");
                                txtCheckoutSpaceStatus.setText("Launched");
                                txtCheckoutPayOffline.setEnabled(false);
                                txtCheckoutPayOffline.setClickable(false);
                                txtCheckoutPayOffline.setAlpha(0.5f);
                                txtCheckoutViewInvoice.setClickable(true);
                                txtCheckoutViewInvoice.setEnabled(true);
                                txtCheckoutViewInvoice.setAlpha(1f);
                                viewPendingLine.setBackgroundResource(R.drawable.state_selected_line);
                                viewAcceptedCircle.setBackgroundResource(R.drawable.state_circle);
                                viewAcceptedLine.setBackgroundResource(R.drawable.state_selected_line);
                                viewLaunchedCircle.setBackgroundResource(R.drawable.state_circle);
                                txtLaunched.setTextColor(Color.parseColor("#FF4858"));
                                txtLaunched.setTypeface(null, Typeface.BOLD);
                                // The other labels go back to black and normal weight, undoing the
                                // highlight an earlier showProgress call put on Pending or
                                // Accepted.
                                txtAccepted.setTextColor(Color.parseColor("#000000"));
                                txtSent.setTextColor(Color.parseColor("#000000"));
                                txtPending.setTextColor(Color.parseColor("#000000"));

                                txtAccepted.setTypeface(null, Typeface.NORMAL);
                                txtSent.setTypeface(null, Typeface.NORMAL);
                                txtPending.setTypeface(null, Typeface.NORMAL);

                                // getData must be present whenever status is true; the price goes
                                // into the dialog as text.
                                showPaymentDialog(String.valueOf(res.getData().getActual_price()));
                            } else {
                                // On a false status the server's reason is shown and the screen is
                                // left unchanged.
                                Toast.makeText(CheckoutPage.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CheckoutPage.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and HTTP errors all end here with one generic
                // message.
                showHideProgressDialog(false);
                Toast.makeText(CheckoutPage.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();

            }
        }){

            /**
             * Passing the payment mode as form parameter
             * */
            @Override
            protected Map<String, String> getParams()
            {
                // Sent as form fields in the request body; Volley reads getParams for POST and PUT
                // requests.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mode", "offline");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Extra headers for the request; this Content-Type entry is the only one added.
                headers.put("Content-Type","application/form-data");
                return headers;
            }
        };

        // add it to the RequestQueue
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
        // Queued asynchronously; Volley calls the listeners later on the main thread, which is why
        // they can touch views directly.
        requestQueue.add(stringRequest);
    }


    /**
     * Shows the amount to pay the host, prefixed with the rupee sign, in a dialog whose only
     * button closes it; Lollipop and later get the Material alert theme explicitly.
     */
    private void showPaymentDialog(String actual_price) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(CheckoutPage.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(CheckoutPage.this);
        }
        builder.setTitle("Offline Payment")
                .setMessage("Thank you for choosing offline payment. Please pay the host \u20b9 " +actual_price)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Fetches the enquiry, keeps its status in enquiry_status and redraws the tracker from it; its
     * space becomes the one View Space opens. The parameter shadows the field of the same name.
     */
    private void getDataFromServerEnquiryStatus(final String enquiry_id) {

        // Same flow as getDataFromServer, but it is a GET with no form fields and the response is
        // parsed as ViewEnquiryResponse.
        showHideProgressDialog(true);
        // the request queue, a singleton that all requests share
        requestQueue = Globals.requestQueue(this);

        // request a string response from the provided URL
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                ServiceURLS.BASE_URL + ServiceURLS.VIEW_ENQUIRY + enquiry_id + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showHideProgressDialog(false);

                        Gson g = new Gson();
                        ViewEnquiryResponse res = g.fromJson(response, ViewEnquiryResponse.class);
                        if (res != null) {

                            if (res.isStatus()) {
                                // enquiry_status keeps the raw code from the server; getData must
                                // be non-null whenever status is true.
                                enquiry_status = res.getData().getEnquiry_status();
                                // The space id is stored as text, so a numeric id 42 becomes "42".
                                Globals.spaceSelected = String.valueOf(res.getData().getSpace_id());
                                Globals.spaceForDetailTitle = res.getData().getSpace_title();
                                showProgress(enquiry_status);
                            } else {
                                Toast.makeText(CheckoutPage.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CheckoutPage.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(CheckoutPage.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();

            }
        }){
        };

        // add it to the RequestQueue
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
     * Draws the tracker and enables actions for status codes "1" Pending, "2" Accepted, "3"
     * Rejected and "4" Launched, and any other code changes nothing. Matching ignores case, and
     * status must not be null. Each branch only sets the steps it reaches and resets none, so
     * drawing a lower code after a higher one would leave the earlier highlights in place.
     */
    private void showProgress(String status) {

        if(status.equalsIgnoreCase("1")){
            txtCheckoutLandlordApprovalStatus.setText("Pending");
            txtCheckoutLegalStatus.setText("Pending");
            txtCheckoutPayOffline.setClickable(false);
            txtCheckoutPayOffline.setAlpha(0.5f);
            txtCheckoutSpaceStatus.setText("Pending");
            txtCheckoutViewInvoice.setClickable(false);
            txtCheckoutViewInvoice.setAlpha(0.5f);
            txtCheckoutViewInvoice.setEnabled(false);
            txtCheckoutPayOffline.setEnabled(false);
            txtPending.setTextColor(Color.parseColor("#FF4858"));
            txtPending.setTypeface(null, Typeface.BOLD);
        }else if(status.equalsIgnoreCase("2")){
            txtCheckoutLandlordApprovalStatus.setText("Accepted");
            txtCheckoutLegalStatus.setText("Pending");
            // Status "2" is the only code that enables the offline-payment link.
            txtCheckoutPayOffline.setClickable(true);
            txtCheckoutPayOffline.setAlpha(1f);
            txtCheckoutSpaceStatus.setText("Accepted");
            txtCheckoutViewInvoice.setClickable(false);
            txtCheckoutViewInvoice.setAlpha(0.5f);
            txtCheckoutViewInvoice.setEnabled(false);
            txtCheckoutPayOffline.setEnabled(true);
            viewPendingLine.setBackgroundResource(R.drawable.state_selected_line);
            viewAcceptedCircle.setBackgroundResource(R.drawable.state_circle);
            txtAccepted.setTextColor(Color.parseColor("#FF4858"));
            txtAccepted.setTypeface(null, Typeface.BOLD);
        }else if(status.equalsIgnoreCase("3")){
            txtCheckoutLandlordApprovalStatus.setText("Rejected");
            txtCheckoutLegalStatus.setText("Rejected");
            txtCheckoutPayOffline.setClickable(false);
            txtCheckoutPayOffline.setAlpha(0.5f);
            txtCheckoutSpaceStatus.setText("Rejected");
            txtCheckoutViewInvoice.setClickable(false);
            txtCheckoutViewInvoice.setAlpha(0.5f);
            txtCheckoutViewInvoice.setEnabled(false);
            txtCheckoutPayOffline.setEnabled(false);
            viewPendingLine.setBackgroundResource(R.drawable.state_selected_line);
            viewAcceptedCircle.setBackgroundResource(R.drawable.state_circle);
            // For a rejection the tracker relabels the Accepted step as Rejected and highlights
            // it, so the tracker stops there.
            txtAccepted.setText("Rejected");
            txtAccepted.setTextColor(Color.parseColor("#FF4858"));
            txtAccepted.setTypeface(null, Typeface.BOLD);
        }else if(status.equalsIgnoreCase("4")){
            txtCheckoutLandlordApprovalStatus.setText("Launched");
            txtCheckoutLegalStatus.setText("Launched");
            txtCheckoutPayOffline.setClickable(false);
            txtCheckoutPayOffline.setAlpha(0.5f);
            txtCheckoutSpaceStatus.setText("Launched");
            // Launched is the only code for which this method enables the invoice link; a
            // successful payment response enables it as well.
            txtCheckoutViewInvoice.setClickable(true);
            txtCheckoutViewInvoice.setAlpha(1f);
            txtCheckoutViewInvoice.setEnabled(true);
            txtCheckoutPayOffline.setEnabled(false);
            viewPendingLine.setBackgroundResource(R.drawable.state_selected_line);
            viewAcceptedCircle.setBackgroundResource(R.drawable.state_circle);
            viewAcceptedLine.setBackgroundResource(R.drawable.state_selected_line);
            viewLaunchedCircle.setBackgroundResource(R.drawable.state_circle);
            txtLaunched.setTextColor(Color.parseColor("#FF4858"));
            txtLaunched.setTypeface(null, Typeface.BOLD);
        }
    }
}

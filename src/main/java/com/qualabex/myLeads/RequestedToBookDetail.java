/*
 * Shows one enquiry fetched from the server and lets the user call the contact, change the price,
 * accept or reject the enquiry, or open its invoice. onCreate reads the enquiry id and origin
 * flags from the launching Intent, binds the views and starts getDataFromServer, whose response
 * fills the screen and is kept in the field res for the click handlers to read. The price and
 * status changes are form POSTs; on success they update the screen and the matching entry of the
 * static list Globals.requestedToBookList. All three requests share one pattern: the progress bar
 * and a touch block are turned on before sending and turned off first thing in both the response
 * and error callbacks.
 */
package com.qualabex.myLeads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualabex.R;
import com.qualabex.utils.Downloader;
import com.qualabex.utils.Globals;
import com.qualabex.utils.ServiceURLS;
import com.qualabex.viewenquiries.ViewEnquiryResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RequestedToBookDetail extends AppCompatActivity {

    private TextView txtSpaceDetailTitle,txtPerson,txtSpaceDetailDescription,
            txtPrice,txtSpaceDetailPhoneNumber,txtEnquiryDate,txtEnquiryAppearingDate,
            txtEnquiryDisappearingDate,txtEnquiryWebsite,txtEnquirySocialMedia;
    private ProgressBar progressDialog;
    private AppCompatButton btnCall,btnEditPrice,btnReject,btnAccept;
    private ImageView imgSpaceDetailBackground;
    /**
     * Reassigned from Globals.requestQueue on each request rather than kept from onCreate.
     */
    private RequestQueue requestQueue;
    /**
     * Server id of the enquiry as text. It is concatenated into every request path, names the
     * saved invoice file and is parsed to an int when the shared list is searched.
     */
    private String enquiry_id;
    /**
     * Non-empty when launched from the leads list. Success handlers then update the shared list
     * entry at index position directly.
     */
    private String fromLeads="";
    /**
     * Decimal index into Globals.requestedToBookList. It is read with Integer.valueOf only when
     * fromLeads is non-empty, so it must be set in that case.
     */
    private String position="";
    /**
     * Used only when fromLeads is null or empty. The shared list is then searched by enquiry id
     * rather than by index.
     */
    private String fromNotification="";
    /**
     * True when the "bookings" extra was set. The edit/invoice button is then hidden and its click
     * handler always takes the price dialog path.
     */
    private boolean showEditButton;
    /**
     * Last enquiry parsed by getDataFromServer; null until that response arrives or when the body
     * parses to null. The call and edit/invoice handlers check it before use.
     */
    private ViewEnquiryResponse res;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requestedbooking_detail);
        // Defaults to false when the Intent has no "bookings" extra.
        showEditButton =  getIntent().getBooleanExtra("bookings",false);
        Bundle extras = getIntent().getExtras();
        // Bundle.getString returns null for a missing key and replaces the "" defaults of the
        // fields. This is why every later check tests for null as well as empty.
        if (extras != null) {
            enquiry_id = extras.getString("enquiry_id");
            fromLeads = extras.getString("fromLeads");
            position = extras.getString("position");
            fromNotification = extras.getString("fromNotification");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Enquiry Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        txtSpaceDetailTitle = (TextView) findViewById(R.id.txtSpaceDetailTitle);
        txtPerson = (TextView) findViewById(R.id.txtPerson);
        txtSpaceDetailDescription = (TextView) findViewById(R.id.txtSpaceDetailDescription);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtSpaceDetailPhoneNumber = (TextView) findViewById(R.id.txtSpaceDetailPhoneNumber);
        btnCall = (AppCompatButton) findViewById(R.id.btnCall);
        btnEditPrice = (AppCompatButton) findViewById(R.id.btnEditPrice);
        progressDialog = (ProgressBar) findViewById(R.id.progressBar);
        btnAccept = (AppCompatButton) findViewById(R.id.btnAccept);
        btnReject = (AppCompatButton) findViewById(R.id.btnReject);
        txtEnquiryDate = (TextView)findViewById(R.id.txtEnquiryDate);
        imgSpaceDetailBackground = (ImageView)findViewById(R.id.imgSpaceDetailBackground);
        txtEnquiryAppearingDate = (TextView)findViewById(R.id.txtEnquiryAppearingDate);
        txtEnquiryDisappearingDate = (TextView)findViewById(R.id.txtEnquiryDisappearingDate);
        txtEnquiryWebsite = (TextView)findViewById(R.id.txtEnquiryWebsite);
        txtEnquirySocialMedia = (TextView)findViewById(R.id.txtEnquirySocialMedia);
        // The background image stays hidden on this screen. No code path here makes it visible.
        imgSpaceDetailBackground.setVisibility(View.GONE);
        // progressDialog must be bound above before this call. It also clears any touch block left
        // on the window before the first request sets one.
        showHideProgressDialog(false);
        // The fetch starts only after every view is bound, because the response callback writes
        // into them.
        if(Globals.isNetworkAvailable(RequestedToBookDetail.this)){
            getDataFromServer();
        }else{
            Globals.showInternetError(RequestedToBookDetail.this);
        }
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialer receives a tel: URI. A blank or null number, or an enquiry that has not
                // loaded, shows a toast instead.
                if(res != null && res.getData() != null && res.getData().getContact_number() != null && !res.getData().getContact_number().equalsIgnoreCase("")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", res.getData().getContact_number(), null));
                    startActivity(intent);
                }
                else{
                    Toast.makeText(RequestedToBookDetail.this,"Sorry, phone number not available.", Toast.LENGTH_LONG).show();
                }
            }
        });
        btnEditPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same button has two roles. When the "bookings" extra is false and the loaded
                // status is "4", it reads "Invoice" and fetches the PDF. In every other case it
                // opens the price dialog. Until the enquiry has loaded, a tap does nothing.
                if (res == null || res.getData() == null) {
                    return;
                }
                // The status check mirrors getDataFromServer, which labels this button "Invoice"
                // under the same two conditions. Changing one without the other would make the
                // label and the action disagree.
                if(!showEditButton && res.getData().getEnquiry_status().equalsIgnoreCase("4")) {
                    // Launched enquiries: download the invoice PDF and open it
                    String path = Environment.getExternalStorageDirectory().toString();
                    File f = new File(path, "pdf");
                    // mkdir returns false if the folder already exists, and its result is not
                    // checked. An existing folder is simply reused.
                    f.mkdir();
                    File file = new File(f, String.valueOf(enquiry_id) + ".pdf");
                    try {
                        // createNewFile returns false without throwing when the file already
                        // exists, so an earlier invoice file is reused as the download target.
                        // Only an IOException stops the flow, with a toast.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(RequestedToBookDetail.this, "The invoice could not be saved.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The download runs on AsyncTask's background executor rather than the UI
                    // thread. showPdf is called there right after DownloadFile returns, so it also
                    // runs off the UI thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The base address comes from the system property qualabex.invoice_url
                            // when set, otherwise from the built-in default. The id is
                            // Base64-encoded by base64Encoding before it is appended to the path.
                            Downloader.DownloadFile(System.getProperty("qualabex.invoice_url", "https://www.partner-portal.example/") + "generate-invoice-pdf/" + base64Encoding(String.valueOf(enquiry_id)), file);
                            showPdf();
                        }
                    });
                }
                else {
                    showChangePriceDialog();
                }

            }
        });
        // The accept and reject buttons only open a confirmation dialog. The request is sent from
        // that dialog's YES button, with status "2" for accept and "3" for reject.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog("2");
            }
        });
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog("3");
            }
        });
    }
    /**
     * The Up arrow enabled in onCreate arrives as android.R.id.home and simply finishes this
     * screen. Any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Builds the price dialog on each call from the custom_dialog layout, so the input field
     * starts empty every time.
     */
    public void showChangePriceDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText editEnterNewPrice = (EditText) dialogView.findViewById(R.id.editEnterNewPrice);
        dialogBuilder.setTitle("Price Edit");
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A blank or whitespace-only entry is rejected with a toast and no request is
                // sent. The dialog still closes, because an AlertDialog button dismisses it after
                // its listener runs.
                if(editEnterNewPrice.getText().toString().trim().equalsIgnoreCase("")){
                    Toast.makeText(RequestedToBookDetail.this,"Price cannot be left empty",Toast.LENGTH_SHORT).show();
                }else{
                    try {
                        // The trimmed text is sent as typed. On success the screen shows it, and
                        // the shared list stores it after Integer.valueOf, so whole-number text is
                        // what the cached entry expects.
                        updatePrice(editEnterNewPrice.getText().toString().trim());
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        // This listener is empty; the button's default dismissal is enough to close the dialog.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }
    /**
     * POSTs the new price as the form field "price" to BASE_URL + "enquiry/<enquiry_id>/price".
     * The screen and the cached list entry are updated only when the server's DefaultResponse
     * reports status true.
     */
    private void updatePrice(final String newPrice) throws JSONException {
        showHideProgressDialog(true);
        // Volley delivers both listeners on the main thread. The callbacks below can therefore
        // touch views directly.
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,  ServiceURLS.BASE_URL + "enquiry/"+ enquiry_id +"/price",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // This local res is a DefaultResponse that shadows the field of the same
                        // name. The loaded enquiry in the field keeps its old price, and the new
                        // price lives only in txtPrice and the shared list.
                        DefaultResponse res = gson.fromJson(response, DefaultResponse.class);
                        if (res != null) {
                            if (res.isStatus()) {
                                Toast.makeText(RequestedToBookDetail.this, "Price Updated", Toast.LENGTH_SHORT).show();
                                txtPrice.setText("Price: "+ newPrice);
                                // Only one copy of the shared list is updated. A leads launch
                                // updates by index, a notification launch searches by id, and a
                                // launch with neither flag leaves the list untouched.
                                if(fromLeads != null && !fromLeads.equalsIgnoreCase("")){
                                    Globals.requestedToBookList.get(Integer.valueOf(position)).setPrice(Integer.valueOf(newPrice));
                                }else if(fromNotification != null && !fromNotification.equalsIgnoreCase("")) {
                                    // An empty or null list is skipped, so a notification launch
                                    // before the list was ever filled changes only this screen.
                                    if (Globals.requestedToBookList != null && Globals.requestedToBookList.size() > 0) {
                                        int listposition = -1;
                                        // The loop does not stop at a match. listposition ends up
                                        // at the last entry whose id equals enquiry_id, or -1 when
                                        // the list does not hold it.
                                        for (RequestedToBookResponse.Data account : Globals.requestedToBookList) {
                                            if (account.getEnquiry_id() == Integer.valueOf(enquiry_id)) {
                                                listposition = Globals.requestedToBookList.indexOf(account);
                                            }
                                        }
                                        // When no entry matches, listposition stays -1 and nothing
                                        // in the list changes.
                                        if (listposition != -1) {
                                            Globals.requestedToBookList.get(listposition).setPrice(Integer.valueOf(newPrice));
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(RequestedToBookDetail.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these params into the POST body. The value is the trimmed
                // text from the dialog.
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("price", newPrice);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/form-data");
                return headers;
            }
        };
        // Requests wait up to 50000 ms for a response.
        stringRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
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
                // retry rethrows every error it receives. A timeout or other failure therefore
                // goes straight to the error listener after a single attempt.
                throw error;
            }
        });
        // The request runs asynchronously. This method returns while the progress bar and touch
        // block are still on, and a callback turns them off.
        requestQueue.add(stringRequest);

    }
    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs, which keeps the
     * user from firing a second request. Every response and error callback here calls this with
     * false before doing anything else, so the block does not outlive a request.
     */
    public void showHideProgressDialog(boolean showOrHide){
        if(showOrHide){
            progressDialog.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else{
            progressDialog.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
    /**
     * status is the value later sent to the server. "2" and "3" get a matching message; any other
     * value gets a dialog with only the title.
     */
    private void confirmationDialog(final String status){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RequestedToBookDetail.this);
        alertDialog.setTitle("Update Enquiry Status");
        if(status.equalsIgnoreCase("2")){
            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want accept this enquiry?");

        }
        else if(status.equalsIgnoreCase("3")){
            // Setting Dialog Message
            alertDialog.setMessage("Are you sure you want reject this enquiry?");

        }
        // on pressing yes button
        alertDialog.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            // The request starts only after YES is pressed. The progress bar and touch block are
            // set inside updateEnquiryStatus.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    updateEnquiryStatus(status);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        });
        // on pressing no button
        alertDialog.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            // cancel just closes the dialog; no state changes.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    /**
     * POSTs the form field "status" to BASE_URL + "enquiry/<enquiry_id>/status/". On success it
     * sets the accept and reject buttons with the same status-to-button mapping getDataFromServer
     * uses, and writes the status into the shared list entry.
     */
    private void updateEnquiryStatus(final String status) throws JSONException{
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,  ServiceURLS.BASE_URL + "enquiry/"+enquiry_id+"/status/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // Local DefaultResponse shadowing the field. The field res keeps the
                        // status it had when the screen loaded.
                        DefaultResponse res = gson.fromJson(response, DefaultResponse.class);
                        if (res != null) {
                            if (res.isStatus()) {
                                Toast.makeText(RequestedToBookDetail.this, "Enquiry status updated", Toast.LENGTH_SHORT).show();
                                // The table matches getDataFromServer. "2" leaves only a disabled
                                // "Enquiry Accepted", "3" leaves only a disabled "Enquiry
                                // Rejected", and "4" leaves a disabled "Enquiry Launched" on the
                                // reject button. The edit/invoice button is not relabelled here,
                                // since that happens only when the enquiry loads.
                                if (status.equalsIgnoreCase("2")) {
                                    btnAccept.setText("Enquiry Accepted");
                                    btnReject.setVisibility(View.GONE);
                                    btnAccept.setVisibility(View.VISIBLE);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);

                                } else if (status.equalsIgnoreCase("3")) {
                                    btnReject.setText("Enquiry Rejected");
                                    btnAccept.setVisibility(View.GONE);
                                    btnReject.setVisibility(View.VISIBLE);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                } else if (status.equalsIgnoreCase("4")) {
                                    btnReject.setText("Enquiry Launched");
                                    btnAccept.setVisibility(View.GONE);
                                    btnReject.setVisibility(View.VISIBLE);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                }
                                // The list stores status as the same string sent to the server.
                                // The entry is chosen by index or by id search exactly as in
                                // updatePrice.
                                if(fromLeads != null && !fromLeads.equalsIgnoreCase("")){
                                    Globals.requestedToBookList.get(Integer.valueOf(position)).setEnquiry_status(status);
                                }else if(fromNotification != null && !fromNotification.equalsIgnoreCase("")){
                                    // Same search as in updatePrice. The last entry whose id
                                    // matches enquiry_id wins; -1 means no match, and the list is
                                    // then left unchanged.
                                    if(Globals.requestedToBookList != null && Globals.requestedToBookList.size() > 0){
                                        int listposition = -1;
                                        for (RequestedToBookResponse.Data account : Globals.requestedToBookList) {
                                            if(account.getEnquiry_id() == Integer.valueOf(enquiry_id)){
                                                listposition = Globals.requestedToBookList.indexOf(account);
                                            }
                                        }
                                        if (listposition != -1) {
                                            Globals.requestedToBookList.get(listposition).setEnquiry_status(status);
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(RequestedToBookDetail.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The status string goes in the form body unchanged, for example "2" after
                // confirming accept.
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("status", status);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/form-data");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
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
     * Opens the downloaded invoice in another app. It is called on the background thread after the
     * download, which is why its toast is posted to the UI thread.
     */
    public void showPdf()
    {
        // This must match the path built in the invoice click handler, <external
        // storage>/pdf/<enquiry_id>.pdf.
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" +  enquiry_id + ".pdf");
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        // The probe intent has a MIME type and no data. It only tests whether any installed
        // activity handles PDFs.
        testIntent.setType("application/pdf");
        // Without an app that views PDFs there is nothing to open; showPdf runs off the UI thread,
        // so the toast is posted to it.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RequestedToBookDetail.this, "No app to open the invoice was found.", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file:// URI may not leave the app, so the viewer is given the file through FileProvider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        // getUriForFile needs a provider declared with the authority <package>.fileprovider whose
        // paths cover the external pdf folder. Otherwise it throws IllegalArgumentException.
        intent.setDataAndType(uri, "application/pdf");
        // The viewer app gets read access only to this one URI, through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
    /**
     * Returns the standard Base64 of the UTF-8 bytes of value. If the encoding lookup fails, data
     * stays an empty array.
     */
    private String base64Encoding(String value){
        // Starts as an empty array so the encoding below has a value even if getBytes throws.
        byte[] data = new byte[0];
        try {
            data = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The result is appended to the invoice URL path in the click handler.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    /**
     * Takes a yyyy-MM-dd string and returns the day with an English ordinal suffix, then the short
     * month name and the year. Text in another form is returned as it is.
     */
    private String formatDate(String dateSelected){
        // Returns a display string for one date field of the enquiry; getDataFromServer calls it
        // only for non-empty values.
        Date dateSelectedAsDate = null;
        // Both parse and the first format use the default locale and time zone, so the round trip
        // yields the same calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads from the start and may ignore trailing text. "2021-05-03 10:00:00"
            // parses as 3 May 2021 and becomes "3rd" plus the short month and ", 2021", while
            // "03/05/2021" fails and is returned unchanged.
            dateSelectedAsDate = sdf.parse(dateSelected);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateSelected;
        }
        String selectedDate = sdf.format(dateSelectedAsDate);
        // selectedDate is the parsed date printed again as yyyy-MM-dd, so its last two characters
        // are the zero-padded day. That is what picks the ordinal suffix. For example, day 01 gives
        // "1st", 02 gives "2nd", 11, 12 and 13 give "11th", "12th" and "13th", 21 gives "21st", 23
        // gives "23rd", and 30 gives "30th". The result reads like "21st MMM, yyyy".
        if (selectedDate.endsWith("1") && !selectedDate.endsWith("11"))
            sdf = new SimpleDateFormat("d'st' MMM, yyyy");
        else if (selectedDate.endsWith("2") && !selectedDate.endsWith("12"))
            sdf = new SimpleDateFormat("d'nd' MMM, yyyy");
        else if (selectedDate.endsWith("3") && !selectedDate.endsWith("13"))
            sdf = new SimpleDateFormat("d'rd' MMM, yyyy");
        else
            sdf = new SimpleDateFormat("d'th' MMM, yyyy");
        // The day pattern is d, not dd, so day 01 prints as "1st" and not "01st".
        return sdf.format(dateSelectedAsDate);
    }
    /**
     * Loads the enquiry with a GET to BASE_URL + VIEW_ENQUIRY + enquiry_id + "/". The response
     * stores res for the click handlers and sets every text field and the state of each button
     * from it.
     */
    private void getDataFromServer(){
        showHideProgressDialog(true);
        requestQueue = Globals.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  ServiceURLS.BASE_URL + ServiceURLS.VIEW_ENQUIRY +enquiry_id+"/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bar and touch block clear before parsing, so a parse
                        // failure leaves no blocked window behind.
                        showHideProgressDialog(false);
                        Gson gson = new Gson();
                        // The field res is replaced here, even when the body parses to null or has
                        // status false. In those cases the call and edit handlers also find no
                        // usable data.
                        res = gson.fromJson(response, ViewEnquiryResponse.class);
                        if (res != null) {
                            if (res.isStatus()) {

                                // Each optional text field follows the same rule: null or "" shows
                                // "Not Available", otherwise the value. The three date fields pass
                                // through formatDate first.
                                if(res.getData().getEnquiry_date() != null && !res.getData().getEnquiry_date().equalsIgnoreCase("")) {
                                    txtEnquiryDate.setText(formatDate(res.getData().getEnquiry_date()));
                                }else{
                                    txtEnquiryDate.setText("Not Available");
                                }
                                if(res.getData().getActual_appearing_date() != null && !res.getData().getActual_appearing_date().equalsIgnoreCase("")) {
                                    txtEnquiryAppearingDate.setText(formatDate(res.getData().getActual_appearing_date()));
                                }else{
                                    txtEnquiryAppearingDate.setText("Not Available");
                                }
                                if(res.getData().getActual_disappearing_date() != null && !res.getData().getActual_disappearing_date().equalsIgnoreCase("")) {
                                    txtEnquiryDisappearingDate.setText(formatDate(res.getData().getActual_disappearing_date()));
                                }else{
                                    txtEnquiryDisappearingDate.setText("Not Available");
                                }
                                if(res.getData().getWebsite_link() != null && !res.getData().getWebsite_link().equalsIgnoreCase("")) {
                                    txtEnquiryWebsite.setText(res.getData().getWebsite_link());
                                }else{
                                    txtEnquiryWebsite.setText("Not Available");
                                }
                                if(res.getData().getSocial_media_link() != null && !res.getData().getSocial_media_link().equalsIgnoreCase("")) {
                                    txtEnquirySocialMedia.setText(res.getData().getSocial_media_link());
                                }else{
                                    txtEnquirySocialMedia.setText("Not Available");
                                }
                                // Only status "2", "3" or "4" locks the buttons. Any other value,
                                // such as "1", shows both accept and reject enabled, so the user
                                // can still decide.
                                if(res.getData().getEnquiry_status().equalsIgnoreCase("2")){
                                    btnAccept.setText("Enquiry Accepted");
                                    btnReject.setVisibility(View.GONE);
                                    btnAccept.setVisibility(View.VISIBLE);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);
                                }else if(res.getData().getEnquiry_status().equalsIgnoreCase("3")){
                                    btnReject.setText("Enquiry Rejected");
                                    btnAccept.setVisibility(View.GONE);
                                    btnReject.setVisibility(View.VISIBLE);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                }
                                else if(res.getData().getEnquiry_status().equalsIgnoreCase("4")){
                                    btnReject.setText("Enquiry Launched");
                                    btnAccept.setVisibility(View.GONE);
                                    btnReject.setVisibility(View.VISIBLE);
                                    btnReject.setClickable(false);
                                    btnReject.setEnabled(false);
                                    btnAccept.setClickable(false);
                                    btnAccept.setEnabled(false);
                                }
                                else{
                                    // Every property is set again here, since the layout's
                                    // starting state is not relied upon for this case.
                                    btnAccept.setVisibility(View.VISIBLE);
                                    btnReject.setVisibility(View.VISIBLE);
                                    btnReject.setClickable(true);
                                    btnReject.setEnabled(true);
                                    btnAccept.setClickable(true);
                                    btnAccept.setEnabled(true);
                                }
                                // This block decides the label that the edit/invoice click handler
                                // checks. Not showEditButton with "4" gives "Invoice", not
                                // showEditButton with another status gives "Edit", and
                                // showEditButton hides the button.
                                if(!showEditButton){
                                    if(res.getData().getEnquiry_status().equalsIgnoreCase("4")){
                                        btnEditPrice.setVisibility(View.VISIBLE);
                                        btnEditPrice.setText("Invoice");
                                    }else{
                                        btnEditPrice.setVisibility(View.VISIBLE);
                                        btnEditPrice.setText("Edit");
                                    }

                                    }else{
                                    btnEditPrice.setVisibility(View.GONE);
                                    btnEditPrice.setText("Edit");
                                }
                                // Title and first name are set as received, with no "Not
                                // Available" fallback.
                                txtSpaceDetailTitle.setText(res.getData().getSpace_title());
                                txtPerson.setText(res.getData().getFirst_name());
                                if(res.getData().getDescription() != null && !res.getData().getDescription().equalsIgnoreCase("")) {
                                    txtSpaceDetailDescription.setText(res.getData().getDescription());
                                }else{
                                    txtSpaceDetailDescription.setText("Not Available");
                                }
                                // String.valueOf prints the price as received, for example "Price:
                                // 1500". updatePrice later overwrites this text with the typed
                                // value.
                                txtPrice.setText("Price: "+String.valueOf(res.getData().getPrice()));
                                // A missing number hides the call button as well as showing "Not
                                // Available". The click handler still checks the number itself.
                                if(res.getData().getContact_number() != null && !res.getData().getContact_number().equalsIgnoreCase("")) {
                                    btnCall.setVisibility(View.VISIBLE);
                                    txtSpaceDetailPhoneNumber.setText(res.getData().getContact_number());
                                }else{
                                    btnCall.setVisibility(View.GONE);
                                    txtSpaceDetailPhoneNumber.setText("Not Available");
                                }
                            } else {
                                // status false shows the server's reason and leaves every field
                                // with its layout default.
                                Toast.makeText(RequestedToBookDetail.this, res.getReason(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showHideProgressDialog(false);
                Toast.makeText(RequestedToBookDetail.this, "There was some error on the server. Please try again.", Toast.LENGTH_LONG).show();
            }
        }) {
        };
        // This policy matches the two POST requests: a 50000 ms timeout, and any failure goes
        // straight to the error listener with no retry.
        stringRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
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
        // The request is sent asynchronously from onCreate, so a tap on any button before the
        // response arrives finds res still null.
        requestQueue.add(stringRequest);
    }
}

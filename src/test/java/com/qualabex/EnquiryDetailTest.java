/*
 * Robolectric tests of the booked-enquiry detail screen against the stub server. They check the
 * fields it shows and its dial intent, price edits, accepting and rejecting, the invoice download
 * handed to a PDF viewer from three screens, and the error paths. Because the screen writes its
 * changes back into Globals.requestedToBookList, each test seeds that list and asserts which
 * cached row each change reached. That row depends on whether the screen was opened from leads or
 * from a notification.
 */
package com.qualabex;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.qualabex.checkout.CheckoutPage;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.myLeads.RequestedToBookResponse;
import com.qualabex.utils.Globals;
import com.qualabex.viewenquiries.ViewEnquiriesScreen;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnquiryDetailTest extends AppTestBase {

    // Caches the list MyLeads would hold (enquiries 2 then 1) and opens the detail with the given extras.
    private RequestedToBookDetail open(String id, String... extras) {
        // Parsed fresh on each call so changes from an earlier open never carry over; the index
        // checks below rely on its order.
        Globals.requestedToBookList = new Gson().fromJson("{\"status\":true,\"data\":[{\"enquiry_id\":2,\"price\":1400,"
                + "\"enquiry_status\":\"2\"},{\"enquiry_id\":1,\"price\":1500,\"enquiry_status\":\"1\"}]}",
                RequestedToBookResponse.class).getData();
        Intent intent = new Intent().putExtra("enquiry_id", id);
        // Extras come in key, value pairs; an odd count would index past the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        RequestedToBookDetail a = Robolectric.buildActivity(RequestedToBookDetail.class, intent).setup().get();
        // Either the price label is filled or some toast appeared, which covers the error replies
        // that never fill it; tests reset the toasts before reopening so an old one cannot end
        // this wait early.
        waitFor(() -> text(a, R.id.txtPrice).startsWith("Price: ") || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    private RequestedToBookDetail fromLeads(String id, int position) {
        // The position tells the screen which cached row to update.
        return open(id, "fromLeads", "fromLeads", "position", String.valueOf(position));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void readsEnquiryAndCallsEnquirer() {
        // Dates set on the stub record to check the screen's formatting: day with an English
        // ordinal suffix, short month name, comma and year.
        server.find("enquiries", 1).addProperty("enquiry_date", "2026-01-22");
        server.find("enquiries", 1).addProperty("disappearing_date", "2026-02-13");
        RequestedToBookDetail a = fromLeads("1", 1);
        assertEquals("Corner Shop Front", text(a, R.id.txtSpaceDetailTitle));
        assertEquals("Meera", text(a, R.id.txtPerson));
        assertEquals("Price: 1500", text(a, R.id.txtPrice));
        assertEquals("22nd Jan, 2026", text(a, R.id.txtEnquiryDate));
        // The appearing date is the stub's own value, formatted the same way.
        assertEquals("1st Feb, 2026", text(a, R.id.txtEnquiryAppearingDate));
        assertEquals("13th Feb, 2026", text(a, R.id.txtEnquiryDisappearingDate));
        assertEquals("9000000003", text(a, R.id.txtSpaceDetailPhoneNumber));
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed.
        a.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000003", dial.getData().toString());
    }

    // An empty price is refused, then a new one is sent, shown and cached.
    @Test
    public void changesPrice() {
        RequestedToBookDetail a = fromLeads("1", 1);
        a.findViewById(R.id.btnEditPrice).performClick();
        ((EditText) dialog().findViewById(R.id.editEnterNewPrice)).setText("  ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Price cannot be left empty");
        // The refused edit leaves the label as it was.
        assertEquals("Price: 1500", text(a, R.id.txtPrice));
        a.findViewById(R.id.btnEditPrice).performClick();
        ((EditText) dialog().findViewById(R.id.editEnterNewPrice)).setText("1800");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Price Updated");
        assertEquals(1800, server.find("enquiries", 1).get("price").getAsInt());
        assertEquals("Price: 1800", text(a, R.id.txtPrice));
        // Opened from leads at position 1, so the update lands in index 1, which holds enquiry 1.
        assertEquals(1800, Globals.requestedToBookList.get(1).getPrice());

        // From a notification, an enquiry the cached list does not hold leaves the list as it was.
        ShadowToast.reset();
        RequestedToBookDetail b = open("5", "fromNotification", "fromNotification");
        b.findViewById(R.id.btnEditPrice).performClick();
        ((EditText) dialog().findViewById(R.id.editEnterNewPrice)).setText("900");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Price Updated");
        assertEquals(900, server.find("enquiries", 5).get("price").getAsInt());
        // Index 0 still holds enquiry 2's price.
        assertEquals(1400, Globals.requestedToBookList.get(0).getPrice());
    }

    // Reject from leads (cached by position), then accept from a notification (cached by enquiry id).
    @Test
    public void acceptsOrRejectsEnquiry() {
        RequestedToBookDetail a = fromLeads("1", 1);
        a.findViewById(R.id.btnReject).performClick();
        // Rejecting asks for confirmation first; the positive button leads to status code 3 on the
        // server.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Enquiry status updated");
        assertEquals("3", server.find("enquiries", 1).get("enquiry_status").getAsString());
        assertEquals("Enquiry Rejected", text(a, R.id.btnReject));
        assertFalse(a.findViewById(R.id.btnReject).isEnabled());
        // Once decided, the enquiry offers neither button again: Reject is relabelled and
        // disabled, Accept is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnAccept).getVisibility());
        assertEquals("3", Globals.requestedToBookList.get(1).getEnquiry_status());

        // Puts the enquiry back to pending on the server so the fresh screen offers Accept again.
        server.find("enquiries", 1).addProperty("enquiry_status", "1");
        ShadowToast.reset();
        RequestedToBookDetail b = open("1", "fromNotification", "fromNotification");
        b.findViewById(R.id.btnAccept).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Enquiry status updated");
        assertEquals("2", server.find("enquiries", 1).get("enquiry_status").getAsString());
        assertEquals("Enquiry Accepted", text(b, R.id.btnAccept));
        assertFalse(b.findViewById(R.id.btnAccept).isEnabled());
        // Though opened without a position, the change still reaches the cached row whose enquiry
        // id is 1.
        assertEquals("2", Globals.requestedToBookList.get(1).getEnquiry_status());

        server.find("enquiries", 5).addProperty("enquiry_status", "1");
        ShadowToast.reset();
        RequestedToBookDetail c = open("5", "fromNotification", "fromNotification");
        c.findViewById(R.id.btnReject).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Enquiry status updated");
        // Rejecting enquiry 5, which the cache does not hold, leaves index 0 (enquiry 2) at code
        // 2.
        assertEquals("2", Globals.requestedToBookList.get(0).getEnquiry_status());
    }

    // The launched enquiry's invoice from the detail, the enquiry view and the checkout; without a PDF viewer, a toast.
    @Test
    public void opensInvoiceOfLaunchedEnquiry() throws Exception {
        // Enquiry 4 is launched, so the screen turns the price button into an invoice button.
        RequestedToBookDetail detail = fromLeads("4", 0);
        assertEquals("Invoice", text(detail, R.id.btnEditPrice));
        detail.findViewById(R.id.btnEditPrice).performClick();
        waitForToast("No app to open the invoice was found.");
        // Without a handler for the PDF intent the screen shows a toast and starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a viewer activity and a filter for viewing application/pdf in the default
        // category, so the view intent now resolves.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(viewer, pdfs);
        assertOpensPdf(detail, R.id.btnEditPrice);
        Intent intent = new Intent().putExtra("enquiry_id", "4");
        ViewEnquiriesScreen view = Robolectric.buildActivity(ViewEnquiriesScreen.class, intent).setup().get();
        waitFor(() -> view.findViewById(R.id.btnInvoice).getVisibility() == View.VISIBLE);
        assertOpensPdf(view, R.id.btnInvoice);
        // The same intent extra serves both screens, each showing the invoice of enquiry 4.
        CheckoutPage checkout = Robolectric.buildActivity(CheckoutPage.class, intent).setup().get();
        waitFor(() -> checkout.findViewById(R.id.txtCheckoutViewInvoice).isEnabled());
        assertOpensPdf(checkout, R.id.txtCheckoutViewInvoice);
    }

    // The viewer is handed the stub's invoice of enquiry 4 through the app's FileProvider: a PDF with its space and price.
    private static void assertOpensPdf(AppCompatActivity a, int button) throws IOException {
        // Deleted first so the PDF read below is the one this click downloads.
        File pdf = new File(Environment.getExternalStorageDirectory() + "/pdf/4.pdf");
        pdf.delete();
        a.findViewById(button).performClick();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The viewer gets a content URI from the app's FileProvider rather than a file path, plus
        // a read grant to open it.
        assertEquals(Uri.parse("content://com.qualabex.fileprovider/pdf/4.pdf"), started[0].getData());
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/pdf", started[0].getType());
        // PDFBox reads the downloaded file, and its text must contain the space title and price
        // from the stub.
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Mall Atrium Kiosk") && text.contains("2400"));
        }
    }

    // Status false shows the server's reason; a request that fails shows the shared error.
    @Test
    public void unknownEnquiryOrFailedRequestShowsError() {
        // Enquiry 99 is not in the stub, so the reply has status false and its reason is toasted.
        RequestedToBookDetail a = fromLeads("99", 0);
        assertEquals("Unknown enquiry", ShadowToast.getTextOfLatestToast());
        // Edit and Call with no enquiry loaded.
        a.findViewById(R.id.btnEditPrice).performClick();
        // With nothing loaded, editing the price opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.btnCall).performClick();
        assertEquals("Sorry, phone number not available.", ShadowToast.getTextOfLatestToast());
        // With the stub stopped the request fails to connect, and Volley's error path shows the
        // shared message.
        server.stop();
        ShadowToast.reset();
        fromLeads("1", 1);
        assertEquals("There was some error on the server. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}

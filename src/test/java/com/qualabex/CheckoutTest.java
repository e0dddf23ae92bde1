/*
 * Robolectric tests of the checkout screen, each run against the stub server that AppTestBase
 * starts. They reach checkout from the My Bookings list, check which tracker labels and buttons
 * each enquiry status enables, and pay offline, then watch both the screen and the server record
 * change. They also have the server refuse a payment whose enquiry changed after loading, and
 * follow the links to the enquiry view and the space detail. Each test builds activities straight
 * from intents and waits on shown text, because the replies arrive on Volley's threads.
 */
package com.qualabex;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.qualabex.checkout.CheckoutPage;
import com.qualabex.detailview.SpaceDetail;
import com.qualabex.mybookings.MyBookings;
import com.qualabex.utils.Globals;
import com.qualabex.viewenquiries.ViewEnquiriesScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest extends AppTestBase {

    /**
     * Waits until the space status is filled in, the sign that the enquiry reply has been applied.
     */
    private CheckoutPage checkout(Intent intent) {
        CheckoutPage a = Robolectric.buildActivity(CheckoutPage.class, intent).setup().get();
        waitFor(() -> !text(a, R.id.txtCheckoutSpaceStatus).isEmpty());
        return a;
    }

    private CheckoutPage checkout(String id) {
        return checkout(new Intent().putExtra("enquiry_id", id));
    }

    // My Bookings lists only accepted and launched enquiries (2, 4, 5); a tap checks one out.
    @Test
    public void myBookingsOpensCheckout() {
        // Stores a verified user before launch so the main activity starts logged in.
        storeUser("1", "Asha", true);
        MainActivity main = launchMain();
        main.selectDrawerItem(menu(main).findItem(R.id.myBookings));
        waitFor(() -> shown(main) instanceof MyBookings);
        // My Bookings reuses the My Leads list id; three rows means the pending and rejected
        // enquiries were left out.
        ListView list = waitForRows(shown(main).getView(), R.id.listviewMyLeads, 3);
        String[] statuses = {"Accepted", "Launched", "Accepted"};
        for (int i = 0; i < 3; i++)
            assertEquals(statuses[i], text(row(list, i), R.id.txtBookingStatus));
        // Taps the second row, whose enquiry id 4 the started intent must carry.
        list.performItemClick(row(list, 1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckoutPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("enquiry_id"));
        assertEquals("Launched", text(checkout(intent), R.id.txtCheckoutSpaceStatus));
    }

    @Test
    public void trackerFollowsEachStatus() {
        String[] texts = {"Pending", "Accepted", "Rejected", "Launched"};
        // The expectations treat enquiry s as having status code s, so each pass checks one
        // status: paying offline is enabled only when accepted, the invoice only when launched.
        for (int s = 1; s <= 4; s++) {
            CheckoutPage a = checkout(String.valueOf(s));
            assertEquals(texts[s - 1], text(a, R.id.txtCheckoutLandlordApprovalStatus));
            assertEquals(texts[s - 1], text(a, R.id.txtCheckoutSpaceStatus));
            assertEquals(s == 2, a.findViewById(R.id.txtCheckoutPayOffline).isEnabled());
            assertEquals(s == 4, a.findViewById(R.id.txtCheckoutViewInvoice).isEnabled());
        }
    }

    @Test
    public void paysOfflineForAcceptedBooking() {
        CheckoutPage a = checkout("2");
        // Paying offline shows a dialog quoting the enquiry's price, then moves the page to
        // Launched.
        a.findViewById(R.id.txtCheckoutPayOffline).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Thank you for choosing offline payment. Please pay the host \u20b9 1400", message.getText().toString());
        assertEquals("Launched", text(a, R.id.txtCheckoutSpaceStatus));
        assertEquals(Typeface.BOLD, ((TextView) a.findViewById(R.id.txtLaunched)).getTypeface().getStyle());
        assertFalse(a.findViewById(R.id.txtCheckoutPayOffline).isEnabled());
        assertTrue(a.findViewById(R.id.txtCheckoutViewInvoice).isEnabled());
        // The stub's record now holds code 4, so the status change reached the server, not just
        // the screen.
        assertEquals("4", server.find("enquiries", 2).get("enquiry_status").getAsString());
    }

    // The enquiry stops being accepted after the page loaded: the server refuses the payment.
    @Test
    public void paymentRefusedForEnquiryNotAccepted() {
        CheckoutPage a = checkout("2");
        // Changed on the server only after the page loaded, so the screen still offers payment and
        // the refusal must come from the server.
        server.find("enquiries", 2).addProperty("enquiry_status", "1");
        a.findViewById(R.id.txtCheckoutPayOffline).performClick();
        waitForToast("Only an accepted enquiry can be paid for");
        assertEquals("1", server.find("enquiries", 2).get("enquiry_status").getAsString());
        // The page keeps its old status because a refused payment leaves it as loaded.
        assertEquals("Accepted", text(a, R.id.txtCheckoutSpaceStatus));
    }

    @Test
    public void viewsEnquiryAndSpaceFromCheckout() {
        // Set to other values first so the checks below prove the View Space link overwrote them.
        Globals.spaceSelected = "13";
        Globals.spaceForDetailTitle = "Gallery Wall";
        // ViewEnquiriesScreen shows this stored date as given, without reformatting it.
        server.find("enquiries", 2).addProperty("enquiry_date", "06/01/2026");
        CheckoutPage a = checkout("2");
        a.findViewById(R.id.txtCheckoutViewEnquiry).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewEnquiriesScreen.class.getName(), intent.getComponent().getClassName());
        ViewEnquiriesScreen view = Robolectric.buildActivity(ViewEnquiriesScreen.class, intent).setup().get();
        waitFor(() -> "Accepted".equals(text(view, R.id.txtEnquiryStatus)));
        assertEquals("Corner Shop Front", text(view, R.id.txtEnquiryTitle));
        assertEquals("\u20b9 1400", text(view, R.id.txtEnquiryRentAmount));
        assertEquals("06/01/2026", text(view, R.id.txtEnquiryDate));

        a.findViewById(R.id.txtCheckoutViewSpace).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SpaceDetail.class.getName(), intent.getComponent().getClassName());
        // The link stores enquiry 2's space id and title for SpaceDetail to read.
        assertEquals("1", Globals.spaceSelected);
        assertEquals("Corner Shop Front", Globals.spaceForDetailTitle);
        SpaceDetail space = Robolectric.buildActivity(SpaceDetail.class, intent).setup().get();
        // The space address arriving proves SpaceDetail fetched the selected space.
        waitFor(() -> "12 MG Road, Bengaluru".equals(text(space, R.id.txtSpaceDetailAddress)));
    }
}

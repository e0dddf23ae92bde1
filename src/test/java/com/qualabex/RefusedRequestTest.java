/*
 * Puts every server-backed screen into one test. Screens whose actions need loaded data are opened
 * and filled first, then refuseAll makes the stub refuse, and each step in turn must end in the
 * shared server-error toast. showsError frames each step, and confirm answers the dialogs opened
 * by the edit-price and accept buttons.
 */
package com.qualabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.qualabex.checkout.CheckoutPage;
import com.qualabex.detailview.SpaceDetail;
import com.qualabex.login.LoginScreen;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.mySpaces.ContactedHostActivity;
import com.qualabex.mybookings.RequestedToBookActivity;
import com.qualabex.registration.OtpVerificationScreen;
import com.qualabex.utils.Globals;
import com.qualabex.viewenquiries.ViewEnquiriesScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A refused request is tried once: every screen then shows the shared error instead of waiting for ever. */
@RunWith(RobolectricTestRunner.class)
public class RefusedRequestTest extends AppTestBase {

    /**
     * settle first lets leftover work finish, and the reset clears the previous toast, so only a
     * toast raised by this step can satisfy the wait.
     */
    private static void showsError(Runnable step) {
        settle();
        ShadowToast.reset();
        step.run();
        waitForToast("There was some error on the server. Please try again.");
    }

    /**
     * Takes the most recent dialog, types the price only when one is given, then presses the
     * positive button. The accept step below passes null and leaves the field untouched.
     */
    private static void confirm(String price) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (price != null) ((EditText) dialog.findViewById(R.id.editEnterNewPrice)).setText(price);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void refusedRequestsShowTheSharedError() throws Exception {
        storeUser("1", "Asha", true);
        MainActivity main = launchMain();
        Intent enquiry = new Intent().putExtra("enquiry_id", "1");
        // The detail for enquiry 1 must show its price before refusal, so the later edit-price and
        // accept steps run on a loaded screen.
        RequestedToBookDetail detail = Robolectric.buildActivity(RequestedToBookDetail.class, enquiry).setup().get();
        waitFor(() -> text(detail, R.id.txtPrice).equals("Price: 1500"));
        CheckoutPage checkout = Robolectric.buildActivity(CheckoutPage.class, new Intent().putExtra("enquiry_id", "2")).setup().get();
        // Waits until the offline-pay button is enabled, which marks checkout as loaded.
        waitFor(() -> checkout.findViewById(R.id.txtCheckoutPayOffline).isEnabled());
        LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
        OtpVerificationScreen otp = Robolectric.setupActivity(OtpVerificationScreen.class);
        // Everything above loaded while the stub still answered, and from here on each request is
        // refused.
        refuseAll();

        // The tab, segment and drawer steps all act on the same main activity, each one triggering
        // a new fetch.
        showsError(() -> main.findViewById(R.id.action_search).performClick());
        showsError(() -> main.findViewById(R.id.action_more).performClick());
        showsError(() -> main.findViewById(R.id.action_home).performClick());
        showsError(() -> shown(main).getView().findViewById(R.id.segmentRequested).performClick());
        showsError(() -> main.selectDrawerItem(menu(main).findItem(R.id.myBookings)));
        // SpaceDetail is set up without extras and gets its space only from this global, while the
        // next two screens take the "spaceId" extra.
        Globals.spaceSelected = "1";
        Intent space = new Intent().putExtra("spaceId", "1");
        showsError(() -> Robolectric.setupActivity(SpaceDetail.class));
        showsError(() -> Robolectric.buildActivity(ContactedHostActivity.class, space).setup());
        showsError(() -> Robolectric.buildActivity(RequestedToBookActivity.class, space).setup());
        // The same enquiry intent, for enquiry 1, feeds three screens.
        showsError(() -> Robolectric.buildActivity(ViewEnquiriesScreen.class, enquiry).setup());
        showsError(() -> Robolectric.buildActivity(RequestedToBookDetail.class, enquiry).setup());
        showsError(() -> Robolectric.buildActivity(CheckoutPage.class, enquiry).setup());
        showsError(() -> checkout.findViewById(R.id.txtCheckoutPayOffline).performClick());
        // Editing the price needs a new value typed into the dialog before confirming, whereas
        // accepting only confirms.
        showsError(() -> {
            detail.findViewById(R.id.btnEditPrice).performClick();
            confirm("1600");
        });
        showsError(() -> {
            detail.findViewById(R.id.btnAccept).performClick();
            confirm(null);
        });
        // Filled fields pass the local empty-field checks, so the toast has to come from the
        // refused request.
        showsError(() -> {
            ((EditText) login.findViewById(R.id.editPhone)).setText("9000000001");
            ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
            login.findViewById(R.id.btnLogin).performClick();
        });
        showsError(() -> {
            ((EditText) otp.findViewById(R.id.editOtp)).setText("1234");
            otp.findViewById(R.id.btnVerify).performClick();
        });
        // Logout also goes to the server, so it too must show the shared error.
        showsError(() -> main.selectDrawerItem(menu(main).findItem(R.id.logout)));
    }
}

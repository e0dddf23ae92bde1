/*
 * Robolectric tests of My Spaces and the space screens it leads to, run against the stub server.
 * openMySpaces signs in a verified user, opens the My Spaces tab and stores the activity in main,
 * from which click reads started intents. openDetail sets the two globals used for SpaceDetail and
 * builds it with an empty intent. click taps a view, checks which activity it started and returns
 * that intent so open can build the next screen from it, and clickInDetail does the same from a
 * loaded SpaceDetail and checks the space extras.
 */
package com.qualabex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookActivity;
import com.qualabex.detailview.SpaceDetail;
import com.qualabex.myLeads.ContactedHostAdapter;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.mySpaces.ContactedHostActivity;
import com.qualabex.mySpaces.SpaceSpecificMyLeads;
import com.qualabex.mySpaces.MySpaces;
import com.qualabex.mybookings.RequestedToBookActivity;
import com.qualabex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpacesTest extends AppTestBase {

    private MainActivity main;

    private ListView openMySpaces() {
        storeUser("1", "Asha", true);
        main = launchMain();
        main.findViewById(R.id.action_search).performClick();
        waitFor(() -> shown(main) instanceof MySpaces);
        // The first page must hold ten cards before the list is returned, and the recyclerView id
        // here names a ListView.
        return waitForRows(shown(main).getView(), R.id.recyclerView, 10);
    }

    /**
     * Re-measures and lays out the list at its current size right after setSelection, so the rows
     * around the selection are bound before the caller reads the progress bar.
     */
    private void scrollTo(ListView list, int row) {
        list.setSelection(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * Builds the activity and runs it through setup with the given intent, so the extras from a
     * click reach it.
     */
    private <T extends AppCompatActivity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Both globals are set before the detail is built, because the intent passed to it is empty.
     */
    private SpaceDetail openDetail(String spaceId) {
        Globals.spaceSelected = spaceId;
        Globals.spaceForDetailTitle = "Corner Shop Front";
        return open(SpaceDetail.class, new Intent());
    }

    private Intent click(AppCompatActivity activity, View view, int id, Class<?> opened) {
        view.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), started.getComponent().getClassName());
        return started;
    }

    private Intent clickInDetail(int id, Class<?> opened) {
        SpaceDetail detail = openDetail("1");
        // The title filling in marks the detail as loaded, so its buttons act on space 1.
        waitFor(() -> text(detail, R.id.txtSpaceDetailTitle).equals("Corner Shop Front"));
        Intent started = click(detail, detail.getWindow().getDecorView(), id, opened);
        // Both extras must reach the next screen from the detail, just as they do from a card.
        assertEquals("1", started.getStringExtra("spaceId"));
        assertEquals("Corner Shop Front", started.getStringExtra("spaceTitle"));
        return started;
    }

    // Ten cards, the end of the list fetches page two, a short page ends paging.
    @Test
    public void browseSpacesTenAtATime() {
        ListView list = openMySpaces();
        View card = list.getChildAt(0);
        assertEquals("Corner Shop Front", text(card, R.id.txtSpaceTitle));
        assertEquals("Venue : 12 MG Road, Bengaluru", text(card, R.id.txtSpaceAddress));
        View progress = shown(main).getView().findViewById(R.id.progressBar);
        assertEquals(View.GONE, progress.getVisibility());
        // Row 9 is the tenth and last card of page one, and reaching it shows the progress bar
        // while the next page is fetched.
        scrollTo(list, 9);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Twelve rows means page two brought two spaces. Fewer than ten marks it as the last page,
        // so reaching row 11 fetches nothing and the bar stays hidden.
        waitForRows(shown(main).getView(), R.id.recyclerView, 12);
        scrollTo(list, 11);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void tapCardShowsSpaceDetail() {
        ListView list = openMySpaces();
        // The card's rlCardItem starts SpaceDetail, and that intent is used to build the detail.
        SpaceDetail detail = open(SpaceDetail.class, click(main, list.getChildAt(0), R.id.rlCardItem, SpaceDetail.class));
        waitFor(() -> text(detail, R.id.txtSpaceDetailTitle).equals("Corner Shop Front"));
        assertEquals("Corner Shop Front", detail.getSupportActionBar().getTitle());
        assertEquals("12 MG Road, Bengaluru", text(detail, R.id.txtSpaceDetailAddress));
        assertEquals("1st Jan, 2026 to 30th Jun, 2026", text(detail, R.id.txtSpaceDetailAvailableDate));
        assertEquals("Available", text(detail, R.id.txtSpaceDetailAvailableStatus));
        assertEquals("No food stalls", text(detail, R.id.txtSpaceDetailLandlordRules));
    }

    // Without the Facebook app a toast, with it the share dialog opens.
    @Test
    public void shareSpaceOnFacebook() {
        String missing = "You don't have Facebook installed in your device, Please install and try again";
        SpaceDetail detail = openDetail("1");
        waitFor(() -> text(detail, R.id.txtSpaceDetailTitle).equals("Corner Shop Front"));
        shadowOf(detail).clickMenuItem(R.id.share_button);
        assertEquals(missing, ShadowToast.getTextOfLatestToast());
        // Resetting here lets the final null check prove that the second tap raised no toast.
        ShadowToast.reset();
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Registering the katana package stands for an installed Facebook app, and INTERNET is
        // granted before the second share tap.
        shadowOf(detail.getPackageManager()).installPackage(fb);
        shadowOf(detail.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(detail).clickMenuItem(R.id.share_button);
        assertEquals(FacebookActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // SpaceDetail dates: st/nd/rd and th for 11-13; no end date; a date in another form as it is.
    @Test
    public void detailDatesGetOrdinalSuffixes() {
        // Each row holds a start value, an end value and the expected text. Days 2 and 3 take nd
        // and rd, days 11 to 13 take th, day 21 takes st, a null end gives "Onwards", and a
        // slash-form start is shown unchanged.
        String[][] cases = {{"2026-01-02", "2026-01-03", "2nd Jan, 2026 to 3rd Jan, 2026"},
                {"2026-03-11", "2026-03-12", "11th Mar, 2026 to 12th Mar, 2026"},
                {"2026-05-13", "2026-05-21", "13th May, 2026 to 21st May, 2026"},
                {"2026-01-02", null, "2nd Jan, 2026 Onwards"}, {"01/03/2026", "2026-03-12", "01/03/2026 to 12th Mar, 2026"}};
        for (String[] c : cases) {
            // Each case rewrites space 1 on the stub and opens a new detail, so no case reads the
            // screen left by the previous one.
            server.find("spaces", 1).addProperty("available_from", c[0]);
            server.find("spaces", 1).addProperty("available_to", c[1]);
            SpaceDetail detail = openDetail("1");
            waitFor(() -> text(detail, R.id.txtSpaceDetailAvailableDate).equals(c[2]));
        }
    }

    // Status false shows the server's reason.
    @Test
    public void unknownSpaceShowsServerReason() {
        // Space 99 is not in the stub data, so the message of the status-false reply is shown as
        // the toast.
        openDetail("99");
        waitForToast("Unknown space");
    }

    // Card's Contact Host (both segments) and detail's Contact Host.
    @Test
    public void contactHostListsSpaceLeads() {
        ListView cards = openMySpaces();
        // The card's Contact Host opens SpaceSpecificMyLeads, first on the booked segment with two
        // rows.
        SpaceSpecificMyLeads leads = open(SpaceSpecificMyLeads.class, click(main, cards.getChildAt(0), R.id.btnContactHost, SpaceSpecificMyLeads.class));
        View root = leads.getWindow().getDecorView();
        ListView list = waitForRows(root, R.id.listviewMyLeads, 2);
        assertEquals("Accepted", text(row(list, 1), R.id.txtBookingStatus));
        root.findViewById(R.id.segmentRequested).performClick();
        // The requested segment swaps in a ContactedHostAdapter, and waiting on its type marks the
        // reload as done.
        waitFor(() -> list.getAdapter() instanceof ContactedHostAdapter);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ravi", text(row(list, 1), R.id.txtBookingOwner));
        // The detail's Contact Host goes to ContactedHostActivity instead, which lists the space's
        // contacted leads.
        ContactedHostActivity hosts = open(ContactedHostActivity.class, clickInDetail(R.id.btnDetailContactHost, ContactedHostActivity.class));
        ListView hostRows = waitForRows(hosts.getWindow().getDecorView(), R.id.listviewMyLeads, 2);
        assertEquals("Meera", text(row(hostRows, 0), R.id.txtBookingOwner));
    }

    // Only statuses 2 and 4, from the card and from the detail.
    @Test
    public void requestToBookListsAcceptedAndLaunched() {
        // Moving enquiries 3 and 4 to space 1 gives its list one accepted and one launched row.
        server.find("enquiries", 3).addProperty("space_id", 1);
        server.find("enquiries", 4).addProperty("space_id", 1);
        ListView cards = openMySpaces();
        Intent started = click(main, cards.getChildAt(0), R.id.btnRequestToBook, RequestedToBookActivity.class);
        assertEquals("1", started.getStringExtra("spaceId"));
        assertEquals("Corner Shop Front", started.getStringExtra("spaceTitle"));
        RequestedToBookActivity bookings = open(RequestedToBookActivity.class, started);
        ListView list = waitForRows(bookings.getWindow().getDecorView(), R.id.listviewMyLeads, 2);
        assertEquals("Accepted", text(row(list, 0), R.id.txtBookingStatus));
        assertEquals("Launched", text(row(list, 1), R.id.txtBookingStatus));
        // Tapping the launched row opens enquiry 4's detail with the "bookings" flag set.
        list.performItemClick(row(list, 1), 1, 1);
        Intent detail = shadowOf(bookings).getNextStartedActivity();
        assertEquals(RequestedToBookDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("enquiry_id"));
        assertTrue(detail.getBooleanExtra("bookings", false));
        // The detail's request-booking button must open the same list screen with the space
        // extras.
        clickInDetail(R.id.btnDetailRequestBooking, RequestedToBookActivity.class);
    }
}

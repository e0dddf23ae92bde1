/*
 * Robolectric tests of the My Leads screens against the stub server. openMyLeads stores a
 * signed-in user, launches MainActivity and returns the MyLeads fragment's view. Each test then
 * reads list rows, switches the booked and requested segments, or opens the space-specific lead
 * screens. The main field is set by openMyLeads and read afterwards for the activities it started,
 * so a test must call openMyLeads before using it. waitForNoData is the shared check for every
 * empty list.
 */
package com.qualabex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.qualabex.myLeads.ContactedHostAdapter;
import com.qualabex.myLeads.MyLeads;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.mySpaces.ContactedHostActivity;
import com.qualabex.mySpaces.MySpaces;
import com.qualabex.mySpaces.SpaceSpecificMyLeads;
import com.qualabex.mybookings.RequestedToBookActivity;
import com.qualabex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadsTest extends AppTestBase {

    private MainActivity main;

    /**
     * Waits for MyLeads because it is the screen MainActivity shows first. The returned view is
     * that fragment's root, which the tests search for lists and segment buttons.
     */
    private View openMyLeads(String userId, String name) {
        storeUser(userId, name, true);
        main = launchMain();
        waitFor(() -> shown(main) instanceof MyLeads);
        return shown(main).getView();
    }

    /**
     * Waiting for the label to turn visible comes before reading its text, since the list fills or
     * stays empty only after the fetch answers.
     */
    private static void waitForNoData(View root) {
        waitFor(() -> root.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals("No data found", text(root, R.id.txtNoDataFound));
    }

    @Test
    public void bookedRequestsOpenDetail() {
        // The booked segment is expected to hold five rows, and index 3 is the fourth of them.
        ListView list = waitForRows(openMyLeads("1", "Asha"), R.id.listviewMyLeads, 5);
        View row = row(list, 3);
        assertEquals("Mall Atrium Kiosk", text(row, R.id.txtBookingsTitle));
        assertEquals("Meera", text(row, R.id.txtBookingOwner));
        assertEquals("08 Jan 2026", text(row, R.id.txtBookingDate));
        assertEquals("Price: 2400", text(row, R.id.txtBookingPrice));
        assertEquals("Launched", text(row, R.id.txtBookingStatus));
        // Clicking position 3 starts the detail for enquiry "4", and the position extra carries
        // the clicked index as the string "3".
        list.performItemClick(row, 3, 3);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestedToBookDetail.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra("enquiry_id"));
        assertEquals("fromLeads", started.getStringExtra("fromLeads"));
        assertEquals("3", started.getStringExtra("position"));
    }

    @Test
    public void contactedHostLeadsCallTheSender() {
        View root = openMyLeads("1", "Asha");
        ListView list = waitForRows(root, R.id.listviewMyLeads, 5);
        // Tapping the requested segment swaps the list's adapter for a ContactedHostAdapter.
        // Waiting on the adapter type marks the swap as done, after which the same ListView holds
        // 3 rows.
        root.findViewById(R.id.segmentRequested).performClick();
        waitFor(() -> list.getAdapter() instanceof ContactedHostAdapter);
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 2);
        assertEquals("Corner Shop Front", text(row, R.id.txtBookingsTitle));
        assertEquals("Ravi", text(row, R.id.txtBookingOwner));
        assertEquals("10 Jan 2026", text(row, R.id.txtBookingDate));
        // The row's contact button starts a dial intent with a tel: URI of the sender's number
        // rather than placing a call.
        row.findViewById(R.id.btnDetailContactHost).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000002", dial.getDataString());

        // Back on booked, a failed fetch leaves none of the leads' rows to show or tap as booked ones.
        server.stop();
        root.findViewById(R.id.segmentBooked).performClick();
        waitForToast("There was some error on the server. Please try again.");
        assertEquals(0, list.getCount());
    }

    // "No data" label: no spaces, a space's empty leads, leads list and accepted/launched list.
    @Test
    public void emptyListsShowNoData() {
        // These two stub edits move lead 2 to space 1 and give enquiry 4 status "1". As a result,
        // space 2 keeps its booked rows but shows nothing requested or accepted/launched, while
        // user 3 has no spaces at all.
        server.find("leads", 2).addProperty("space_id", 1);
        server.find("enquiries", 4).addProperty("enquiry_status", "1");
        openMyLeads("3", "Meera");
        main.findViewById(R.id.action_search).performClick();
        waitFor(() -> shown(main) instanceof MySpaces);
        waitForNoData(shown(main).getView());
        // SpaceSpecificMyLeads is set up without extras, so here it gets its space only through
        // this global, which must be set before the activity is built.
        Globals.spaceIdSelectedForMyLeads = "2";
        View root = Robolectric.setupActivity(SpaceSpecificMyLeads.class).getWindow().getDecorView();
        waitForRows(root, R.id.listviewMyLeads, 2);
        // With two booked rows the no-data label stays GONE, so the label is not simply shown
        // regardless of content.
        assertEquals(View.GONE, root.findViewById(R.id.txtNoDataFound).getVisibility());
        root.findViewById(R.id.segmentRequested).performClick();
        waitForNoData(root);
        // The two remaining activities get the space through the "spaceId" extra instead.
        Intent space = new Intent().putExtra("spaceId", "2");
        waitForNoData(Robolectric.buildActivity(ContactedHostActivity.class, space).setup().get().getWindow().getDecorView());
        waitForNoData(Robolectric.buildActivity(RequestedToBookActivity.class, space).setup().get().getWindow().getDecorView());
    }
}

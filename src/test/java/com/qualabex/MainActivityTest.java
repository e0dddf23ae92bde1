/*
 * Checks that a guest launching MainActivity lands on My Leads with the guest header, a Login
 * drawer item and the logout item hidden.
 */
package com.qualabex;

import android.view.Menu;

import com.qualabex.myLeads.MyLeads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void guestOpensAppOnMyLeads() {
        MainActivity activity = launchMain();
        waitFor(() -> shown(activity) instanceof MyLeads);
        assertEquals("My Leads", activity.getSupportActionBar().getTitle());
        assertEquals("Welcome Guest", text(activity, R.id.txtNavHeader));
        Menu menu = menu(activity);
        assertEquals("Login", menu.findItem(R.id.login).getTitle());
        // findItem still returns the logout item, so the item is hidden rather than removed.
        assertFalse(menu.findItem(R.id.logout).isVisible());
    }
}

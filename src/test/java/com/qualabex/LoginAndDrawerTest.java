/*
 * Robolectric tests of sign-in, OTP verification, the drawer and the bottom tabs, run against the
 * stub server and the shared preferences in Globals. Tests either seed a user with storeUser or go
 * through LoginScreen and OtpVerificationScreen via submit and verify. They then follow the
 * intents an activity starts with next and waitForStart, consuming each one as they go. open
 * drives one tab or drawer item on a fresh MainActivity and condenses the outcome into a string,
 * so gatedTabsByUserState can compare whole outcomes per user state.
 */
package com.qualabex;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualabex.aboutus.AboutUs;
import com.qualabex.login.LoginScreen;
import com.qualabex.myLeads.RequestedToBookDetail;
import com.qualabex.myprofile.MyProfile;
import com.qualabex.notifications.NotificationsList;
import com.qualabex.registration.OtpVerificationScreen;
import com.qualabex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndDrawerTest extends AppTestBase {

    /**
     * A guest's drawer login item starts LoginScreen, and that intent is replayed into a built
     * LoginScreen so the screen receives what MainActivity sent.
     */
    @Test
    public void guestLogsInFromDrawer() {
        MainActivity main = launchMain();
        main.selectDrawerItem(menu(main).findItem(R.id.login));
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next(main, LoginScreen.class)).setup().get();
        submit(login, "9000000001", "secret");
        // waitForStart is needed because the login reply arrives later. The stored first name,
        // last name and phone are then checked as one space-joined string.
        Intent started = waitForStart(login);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", pref("userId"));
        assertEquals("Asha Rao 9000000001", pref("userFirstname") + " " + pref("userLastname") + " " + pref("userPhonenumber"));
        assertTrue(Globals.sharedpreferences.getBoolean("isLoggedIn", false));
        assertTrue(Globals.sharedpreferences.getBoolean("isVerifiedUser", false));
        // isFinishing shows that LoginScreen closes itself after starting MainActivity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
        // A phone made of a single space is refused as empty, so whitespace alone counts as empty.
        submit(login, " ", "secret");
        assertEquals("Phone number cannot be left empty", ShadowToast.getTextOfLatestToast());
        submit(login, "9000000001", "");
        assertEquals("Password cannot be left empty", ShadowToast.getTextOfLatestToast());
        // A GONE progress bar after the two refusals shows that nothing is left loading.
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
        submit(login, "9000000001", "wrong");
        waitForToast("Wrong password");
        // A wrong password leaves no isLoggedIn key at all, not merely false, and starts no
        // activity.
        assertFalse(Globals.sharedpreferences.contains("isLoggedIn"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unverifiedLoginVerifiesWithOtp() {
        LoginScreen login = Robolectric.setupActivity(LoginScreen.class);
        submit(login, "9000000002", "secret");
        // User 2 is unverified on the stub server, so a correct login leads to
        // OtpVerificationScreen. The user then counts as logged in but not verified until the code
        // is accepted.
        Intent started = waitForStart(login);
        assertEquals(OtpVerificationScreen.class.getName(), started.getComponent().getClassName());
        assertTrue(Globals.sharedpreferences.getBoolean("isLoggedIn", false));
        assertFalse(Globals.sharedpreferences.getBoolean("isVerifiedUser", true));
        // The started intent is handed to the OTP screen exactly as LoginScreen sent it.
        OtpVerificationScreen otp = Robolectric.buildActivity(OtpVerificationScreen.class, started).setup().get();
        verify(otp, "4321");
        assertEquals(MainActivity.class.getName(), waitForStart(otp).getComponent().getClassName());
        assertTrue(Globals.sharedpreferences.getBoolean("isVerifiedUser", false));
        // The server's own user record is checked as well, so the verification reached the stub
        // and was not only stored locally.
        assertTrue(server.find("users", 2).get("is_verified").getAsBoolean());
    }

    @Test
    public void otpRefusesEmptyAndWrongCode() {
        // Seeds user 2 as unverified so the OTP screen has a user to verify.
        storeUser("2", "Ravi", false);
        OtpVerificationScreen otp = Robolectric.setupActivity(OtpVerificationScreen.class);
        verify(otp, " ");
        assertEquals("Code cannot be left empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, otp.findViewById(R.id.progressBar).getVisibility());
        // A wrong code leaves both the local flag and the server record unverified, and starts
        // nothing.
        verify(otp, "0000");
        waitForToast("Wrong OTP");
        assertFalse(Globals.sharedpreferences.getBoolean("isVerifiedUser", true));
        assertFalse(server.find("users", 2).get("is_verified").getAsBoolean());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    // Gated tabs: guest -> login, unverified -> OTP (also from the drawer), verified -> the fragment.
    @Test
    public void gatedTabsByUserState() {
        // For a guest, both gated tabs finish MainActivity and start MainActivity and LoginScreen,
        // so no fragment remains shown.
        assertEquals("finished,MainActivity,LoginScreen", open(R.id.action_search));
        assertEquals("finished,MainActivity,LoginScreen", open(R.id.action_more));
        storeUser("2", "Ravi", false);
        assertEquals("finished,MainActivity,OtpVerificationScreen", open(R.id.action_search));
        assertEquals("finished,MainActivity,OtpVerificationScreen", open(R.id.action_more));
        // For an unverified user, the drawer's login item keeps MainActivity on My Leads and only
        // starts the OTP screen.
        assertEquals("MyLeads:My Leads,OtpVerificationScreen", open(R.id.login));
        storeUser("1", "Asha", true);
        // A verified user gets the tab's fragment and title, and nothing is started.
        assertEquals("MySpaces:My Spaces", open(R.id.action_search));
        assertEquals("NotificationsList:Notifications", open(R.id.action_more));
    }

    @Test
    public void verifiedUserOpensNotificationFromTab() {
        storeUser("1", "Asha", true);
        MainActivity main = launchMain();
        main.findViewById(R.id.action_more).performClick();
        waitFor(() -> shown(main) instanceof NotificationsList);
        // The notifications fragment reuses the listviewMyLeads id for its list, and two rows are
        // expected.
        ListView list = waitForRows(shown(main).getView(), R.id.listviewMyLeads, 2);
        View row = row(list, 1);
        assertEquals("Meera launched Mall Atrium Kiosk", text(row, R.id.txtNotificationMessage));
        assertEquals("08 Jan 2026", text(row, R.id.txtNotificationDate));
        // Tapping row 1 starts the enquiry detail for enquiry "4", flagged as coming from a
        // notification.
        list.performItemClick(row, 1, 1);
        assertDetail(next(main, RequestedToBookDetail.class), "4");
    }

    @Test
    public void notificationLaunchOpensEnquiry() {
        // The "notification" and "enquiry_id" extras make MainActivity start the detail during
        // setup itself, since next is read right after setup with no wait.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notification", "fromNotification").putExtra("enquiry_id", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertDetail(next(main, RequestedToBookDetail.class), "2");
    }

    // Logged-in drawer and profile: header, profile item, logout shown; profile shows stored user.
    @Test
    public void verifiedUserSeesProfileFromDrawer() {
        storeUser("1", "Asha", true);
        // commit writes the extra profile fields synchronously, so they are stored before
        // MainActivity is launched.
        Globals.sharedpreferences.edit().putString("userLastname", "Rao").putString("userPhonenumber", "9000000001").commit();
        MainActivity main = launchMain();
        assertEquals("Welcome Asha", text(main, R.id.txtNavHeader));
        Menu menu = menu(main);
        // When logged in, the drawer's login item is retitled to the user's profile and opens
        // MyProfile, as selected below.
        assertEquals("Asha's Profile", menu.findItem(R.id.login).getTitle());
        assertTrue(menu.findItem(R.id.logout).isVisible());
        main.selectDrawerItem(menu.findItem(R.id.login));
        waitFor(() -> shown(main) instanceof MyProfile);
        assertEquals("Asha's Profile", main.getSupportActionBar().getTitle());
        assertEquals("First Name: Asha", text(main, R.id.txtFirstName));
        assertEquals("Last Name: Rao", text(main, R.id.txtLastName));
        assertEquals("Phone Number: 9000000001", text(main, R.id.txtPhoneNumber));
    }

    @Test
    public void drawerOpensStaticPages() {
        MainActivity main = launchMain();
        // The four arrays are parallel: index i pairs a drawer item with its text resource, its
        // fragment class name and its title.
        int[] items = {R.id.aboutUs, R.id.contactUs, R.id.privacy, R.id.terms};
        int[] texts = {R.string.about_us_text, R.string.contact_us_text, R.string.privacy_policy_text, R.string.terms_and_conditions_text};
        String[] pages = {"AboutUs", "ContactUs", "PrivacyPolicy", "TermsandConditions"};
        String[] titles = {"About Us", "Contact Us", "Privacy Policy", "Terms and Conditions"};
        for (int i = 0; i < items.length; i++) {
            main.selectDrawerItem(menu(main).findItem(items[i]));
            // i changes in the loop, so the page name is copied into a local that the lambda can
            // capture.
            String page = pages[i];
            waitFor(() -> shown(main).getClass().getSimpleName().equals(page));
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            // The page text is compared with the resource string itself, so rewording the text
            // does not break the test.
            assertEquals(main.getString(texts[i]), text(main, R.id.txtStaticPage));
        }
    }

    // My Leads and My Bookings left before their replies arrive: the late replies are dropped.
    @Test
    public void listsLeftBeforeTheirRepliesDropThem() {
        storeUser("1", "Asha", true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.selectDrawerItem(menu(main).findItem(R.id.myBookings));
        // About Us is selected right after My Bookings. settle then lets pending work run before
        // the check, so a late reply that redrew the screen would show up here.
        main.selectDrawerItem(menu(main).findItem(R.id.aboutUs));
        waitFor(() -> shown(main) instanceof AboutUs);
        settle();
        assertEquals(main.getString(R.string.about_us_text), text(main, R.id.txtStaticPage));
    }

    @Test
    public void logoutClearsUserAndOpensLogin() {
        storeUser("1", "Asha", true);
        MainActivity main = launchMain();
        main.selectDrawerItem(menu(main).findItem(R.id.logout));
        // Logout finishes MainActivity once the server agrees, and waitFor polls isFinishing
        // through the method reference.
        waitFor(main::isFinishing);
        assertEquals("Logout Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(Globals.sharedpreferences.getBoolean("isLoggedIn", true));
        // userId is cleared to "" rather than removed, since pref would return null for a missing
        // key.
        assertEquals("", pref("userId"));
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutRefusalShowsReason() {
        // User 99 is unknown to the stub server, so logout is refused with the server's reason and
        // the session flags stay set.
        storeUser("99", "Nobody", true);
        MainActivity main = launchMain();
        main.selectDrawerItem(menu(main).findItem(R.id.logout));
        waitForToast("Unknown user");
        assertTrue(Globals.sharedpreferences.getBoolean("isLoggedIn", false));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens a tab or the drawer's login item on a fresh MainActivity; says what shows and what started, in order. */
    private String open(int id) {
        // Drawer items have no view to click, so the login id goes through selectDrawerItem. Every
        // other id is a tab view clicked directly.
        MainActivity a = launchMain();
        if (id == R.id.login) a.selectDrawerItem(menu(a).findItem(id));
        else a.findViewById(id).performClick();
        // Waiting ends when the activity finishes or the shown fragment's progress bar is hidden,
        // which covers both redirected and loaded outcomes.
        waitFor(() -> a.isFinishing() || shown(a).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        String started = "";
        // Each intent's class name is stripped up to its last dot, so
        // "com.qualabex.login.LoginScreen" becomes "LoginScreen". The name is put in front of
        // those already collected, so the string reverses the order in which
        // getNextStartedActivity yields intents, and the loop drains every started intent.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            started = "," + i.getComponent().getClassName().replaceAll(".*\\.", "") + started;
        // A finished activity reports "finished". Otherwise the fragment's simple name and toolbar
        // title come first, as in "MySpaces:My Spaces", followed by the started names.
        return (a.isFinishing() ? "finished" : shown(a).getClass().getSimpleName() + ":" + a.getSupportActionBar().getTitle()) + started;
    }

    /**
     * Pops the next started intent and fails unless it targets the expected class, so the caller
     * can build that activity from it.
     */
    private static Intent next(AppCompatActivity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Intent waitForStart(AppCompatActivity a) {
        // peek leaves the intent in place while polling, and only the final get consumes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertDetail(Intent i, String enquiryId) {
        assertEquals(enquiryId, i.getStringExtra("enquiry_id"));
        // The "fromNotification" extra holds its own name as its value.
        assertEquals("fromNotification", i.getStringExtra("fromNotification"));
    }

    /**
     * Fills both fields before clicking, so the login handler reads the values given here.
     */
    private static void submit(LoginScreen a, String phone, String password) {
        ((EditText) a.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) a.findViewById(R.id.editPassword)).setText(password);
        a.findViewById(R.id.btnLogin).performClick();
    }

    private static void verify(OtpVerificationScreen a, String code) {
        ((EditText) a.findViewById(R.id.editOtp)).setText(code);
        a.findViewById(R.id.btnVerify).performClick();
    }

    private static String pref(String key) {
        // Returns null for a missing key, which tells a removed value apart from an empty one.
        return Globals.sharedpreferences.getString(key, null);
    }
}

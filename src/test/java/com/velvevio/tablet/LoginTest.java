/*
 * Robolectric tests for logging in. They cover the launcher form, the first login that stores the
 * master lists and credentials, later logins on the same or another day, and each refusal message.
 * The network switch and the preferences come from helpers inherited from SurveyTestCase.
 */
package com.velvevio.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.velvevio.tablet.controllers.HomeActivity;
import com.velvevio.tablet.controllers.LoginActivity;
import com.velvevio.tablet.models.ListTypes;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SurveyTestCase {
    /**
     * Formatted as dd-MMM-yyyy, the same form the app stores as login_date.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());

    @Test
    public void launcherShowsTheLoginFormWithoutActionBar() {
        LoginActivity login = start(LoginActivity.class, null);
        assertNotNull(login.findViewById(R.id.text_username));
        assertNotNull(login.findViewById(R.id.text_password));
        assertNotNull(login.findViewById(R.id.button_login));
        // The login screen hides its action bar.
        assertEquals(false, login.getSupportActionBar().isShowing());
    }

    @Test
    public void firstLogInStoresTheMasterListsAndTheLoginThenOpensHome() {
        HomeActivity home = next(logIn(USER, PASSWORD), HomeActivity.class);

        // No families have been saved yet, so the count in the title is 0.
        assertEquals("CSC (0)", home.getSupportActionBar().getTitle());
        assertEquals("Kerala", ListTypes.get(home, "States").getListType(32).getName());
        assertEquals("Kollam", ListTypes.get(home, "Districts").getListType(2).getName());
        assertEquals("Nemom", ListTypes.get(home, "Blocks").getListType(12).getName());
        assertEquals("Kalliyoor", ListTypes.get(home, "Panchayats").getListType(2).getName());
        assertEquals("Pallichal", ListTypes.get(home, "Villages").getListType(1).getName());
        assertEquals("Christian", ListTypes.get(home, "Religions").getListType(3).getName());
        assertEquals("OBC", ListTypes.get(home, "Communities").getListType(2).getName());
        assertEquals("Head", ListTypes.get(home, "Relations").getListType(1).getName());
        assertEquals("Graduate", ListTypes.get(home, "Educations").getListType(5).getName());
        // A successful login stores the username, the password and the date.
        assertEquals(USER, prefs().getString("username", null));
        assertEquals(PASSWORD, prefs().getString("password", null));
        assertEquals(TODAY, prefs().getString("login_date", null));
    }

    @Test
    public void laterLogInNeedsNoRequestOnTheSameDayAndAsksUserLoginOnAnother() {
        next(logIn(USER, PASSWORD), HomeActivity.class);

        // With no network a request would fail, so Home opening shows that none was sent.
        setNetwork(false);
        next(logIn(USER, PASSWORD), HomeActivity.class);

        setNetwork(true);
        // A stored date from another day forces a new request, after which the date is updated to
        // today.
        prefs().edit().putString("login_date", "01-Jan-2020").commit();
        next(logIn(USER, PASSWORD), HomeActivity.class);
        assertEquals(TODAY, prefs().getString("login_date", null));
    }

    @Test
    public void logInErrorsShowTheirMessageAndStayOnTheForm() {
        assertRefused(logIn("CSC0000001", PASSWORD), "Invalid user id.");
        assertRefused(logIn(USER, ""), "Please enter user id and password.");
        assertRefused(logIn(USER, "wrong"), "User id or password is wrong.");
        // None of the refused logins stores a username.
        assertNull(prefs().getString("username", null));

        setNetwork(false);
        // With no network, the first login is refused before any request is sent.
        assertRefused(logIn(USER, PASSWORD), "Internet connection is not available.");
        setNetwork(true);

        next(logIn(USER, PASSWORD), HomeActivity.class);
        // Once one login is stored, a different user id and password get this message instead of
        // the service's.
        assertRefused(logIn("CSC00000002", "survey456"), "Invalid user id or password.");
    }

    /**
     * A refusal shows a toast and starts no activity.
     */
    private static void assertRefused(LoginActivity login, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

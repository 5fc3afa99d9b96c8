/*
 * Covers the start-up screens. The dashboard hands on to the landing page when no login is stored,
 * and the landing page opens login or the sign-up site. Login by e-mail and password or by a
 * Facebook result stores the user and opens the dashboard. The forgot-password page shows the
 * service's answers. Each action is followed by settle, and then either the popup text or the next
 * started activity is checked.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.Teldetec.Scores.objs.User;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1 to 5: start, landing page, log in, Facebook, forgot password. */
public class StartTest extends AppTest {

    @Test
    public void launcherWithoutLoginOpensLandingPage() {
        Page_dashboard dashboard = open(Page_dashboard.class);
        // With no stored login, the dashboard finishes at once and starts the landing page.
        assertTrue(dashboard.isFinishing());
        follow(dashboard, Page_home.class);
    }

    @Test
    public void landingPageOpensLoginAndSignUp() {
        Page_home home = open(Page_home.class);
        home.open_login(null);
        follow(home, page_login.class);
        home.Open_website(null);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getData().toString().endsWith("/signup.aspx"));
    }

    private page_login typeLogin(String email, String pass) {
        page_login login = open(page_login.class);
        ((EditText) login.findViewById(R.id.txt_username)).setText(email);
        ((EditText) login.findViewById(R.id.txt_password)).setText(pass);
        login.Click_Login(null);
        settle();
        return login;
    }

    @Test
    public void loginWithEmailAndPasswordStoresUserAndOpensDashboard() {
        // The padded e-mail and password still log in, so the spaces around both are trimmed
        // before checking.
        page_login login = typeLogin("  rita@example.com ", " secret102 ");
        assertTrue(login.isFinishing());
        User u = new User();
        u.load_user(context());
        assertEquals(102, u.codply);
        assertEquals(43, u.codlog);
        assertEquals("Rita Costa", u.name);
        Page_dashboard dashboard = follow(login, Page_dashboard.class);
        assertTrue(!dashboard.isFinishing());
    }

    @Test
    public void loginRefusals() {
        // A password of only spaces counts as missing.
        typeLogin("rita@example.com", "  ");
        assertEquals("Please enter your login data!", popupText());

        page_login wrong = typeLogin("rita@example.com", "nope");
        assertEquals("Wrong e-mail or password.", popupText());
        // A refused login starts no page and stores no user.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(new User().have_login(context()));

        offline();
        typeLogin("rita@example.com", "secret102");
        assertEquals(context().getString(R.string.sem_internet), popupText());
    }

    @Test
    public void loginPageLinks() {
        page_login login = open(page_login.class);
        login.forgot_password(null);
        follow(login, page_forgot_password.class);
        login.Open_website(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        ((android.support.v7.widget.Toolbar) login.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginLogsInByUserId() {
        page_login login = open(page_login.class);
        login.findViewById(R.id.login_button).performClick();
        // The Facebook button starts a page for a result with LoginManager.REQUEST_CODE, and the
        // test feeds back RESULT_OK with a user id.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, facebook.requestCode);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1020"));
        settle();
        follow(login, Page_dashboard.class);
        User u = new User();
        u.load_user(context());
        // The id fb-1020 logs in as player 102.
        assertEquals(102, u.codply);
    }

    private page_forgot_password sendEmail(String email) {
        page_forgot_password page = open(page_forgot_password.class);
        ((EditText) page.findViewById(R.id.txt_email)).setText(email);
        page.Click_send_email(null);
        settle();
        return page;
    }

    @Test
    public void forgotPasswordShowsServiceAnswer() {
        page_forgot_password page = sendEmail("paulo@example.com");
        assertEquals("We sent an e-mail to paulo@example.com to reset your password.", popupText());
        // On success the e-mail field is cleared. An unknown account keeps the text, as the
        // refusals below check.
        assertEquals("", text(page, R.id.txt_email));
    }

    @Test
    public void forgotPasswordRefusals() {
        sendEmail(" ");
        assertEquals("Please enter the email!", popupText());
        // An address with no dot after the @ is refused as invalid.
        sendEmail("paulo@example");
        assertEquals("Please enter a valid email!", popupText());
        page_forgot_password unknown = sendEmail("nobody@example.com");
        assertEquals("There is no account with the e-mail nobody@example.com.", popupText());
        assertEquals("nobody@example.com", text(unknown, R.id.txt_email));
        offline();
        sendEmail("paulo@example.com");
        assertEquals(context().getString(R.string.sem_internet), popupText());
    }
}

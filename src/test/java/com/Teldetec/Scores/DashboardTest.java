/*
 * Drives the dashboard, MainActivity, bd and teste_firebase through AppTest. The tests check which
 * drawer items each login shows and where they lead, the logout confirmation, the device-token
 * registration, the local-log buttons and the offline paths. Most tests store a login before
 * opening a page, because the pages read it on creation. Going offline after a page is open checks
 * that the network is tested when a button is pressed, not only at load.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.Teldetec.Scores.adapters.Adapter_match_logs;
import com.Teldetec.Scores.objs.User;
import com.Teldetec.Scores.objs.match_log;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** Jobs 6 to 12 and 27: dashboard, drawer, device token, Bd panel, MainActivity, bd, teste_firebase. */
public class DashboardTest extends AppTest {
    /**
     * One match guid shared by several log rows, so they count together against the rows stored
     * under "other".
     */
    static final String BD_MATCH = "52e37da2-1bc1-4618-837a-3f27e9d6e40b";

    /**
     * The drawer's items live in the NavigationView's menu, so visibility is read there instead of
     * from drawn views.
     */
    private Menu drawer(Page_dashboard d) {
        return ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Calls the dashboard's handler directly, as a drawer tap would, and then idles so that posted
     * work such as a dialog or a snackbar is shown.
     */
    private void select(Page_dashboard d, int id) {
        d.onNavigationItemSelected(drawer(d).findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerShowsNameAndCircularPhoto() throws Exception {
        User u = new User();
        u.codply = 7;
        u.name = "Paulo Silva";
        // The photo address points at the stub server, so Picasso fetches a real image over HTTP.
        u.photo = server.url() + "/img/placeholder.png";
        u.Save_Login(context());
        Page_dashboard d = open(Page_dashboard.class);
        NavigationView nav = d.findViewById(R.id.nav_view);
        assertEquals("Paulo Silva", ((TextView) nav.getHeaderView(0).findViewById(R.id.lbl_nome)).getText().toString());
        ImageView photo = nav.getHeaderView(0).findViewById(R.id.img_user);
        // Polls at most 200 times, which is 20 s of looper time and 5 s of real sleep. Picasso
        // downloads and decodes off the main thread and then posts the drawable back.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25); // Picasso downloads on its own threads
        }
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void drawerItemsFollowTheStoredIds() {
        // Three stored logins, each read when a new dashboard opens. (7,0) shows own matches and
        // followed tournaments but hides admin tournaments and Bd. (102,43) shows all of these
        // items. (0,50) shows admin tournaments only.
        storeLogin(7, 0, "Paulo Silva");
        Menu plain = drawer(open(Page_dashboard.class));
        assertTrue(plain.findItem(R.id.menu_meus_jogos).isVisible());
        assertTrue(plain.findItem(R.id.menu_followed_tournaments).isVisible());
        assertFalse(plain.findItem(R.id.meus_torneios).isVisible());
        assertFalse(plain.findItem(R.id.Bd).isVisible());

        storeLogin(102, 43, "Rita Costa");
        Menu admin = drawer(open(Page_dashboard.class));
        assertTrue(admin.findItem(R.id.menu_meus_jogos).isVisible());
        assertTrue(admin.findItem(R.id.meus_torneios).isVisible());
        assertTrue(admin.findItem(R.id.Bd).isVisible());

        storeLogin(0, 50, "Desk");
        Menu manager = drawer(open(Page_dashboard.class));
        assertFalse(manager.findItem(R.id.menu_meus_jogos).isVisible());
        assertTrue(manager.findItem(R.id.meus_torneios).isVisible());
        assertFalse(manager.findItem(R.id.Bd).isVisible());
    }

    @Test
    public void drawerNavigation() {
        storeLogin(102, 43, "Rita Costa");
        Page_dashboard d = open(Page_dashboard.class);
        select(d, R.id.meus_torneios);
        // Each select starts at most one activity, and reading the next started intent removes it,
        // so every assertion sees the intent from the select just before. The admin list is sent
        // "1" and the nearby list "0".
        assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("my_tournaments"));
        select(d, R.id.torneios_aqui_perto);
        assertEquals("0", shadowOf(d).getNextStartedActivity().getStringExtra("my_tournaments"));
        select(d, R.id.menu_followed_tournaments);
        assertEquals(Page_tournament_follows.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        select(d, R.id.menu_meus_jogos);
        assertEquals(Page_player_matches.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        select(d, R.id.Bd);
        // Bd starts no activity: it swaps panels inside the dashboard.
        assertTrue(visible(d, R.id.panel_page_bd));
        assertFalse(visible(d, R.id.panel_page_dashboard));

        DrawerLayout layout = d.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so back should close it instead of leaving the page.
        // The loop advances the looper 40 × 50 ms and calls computeScroll, because here nothing
        // else draws the frames that move the drawer.
        layout.openDrawer(GravityCompat.START, false);
        d.onBackPressed();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));

        // Once offline, the same menu item shows the no-internet popup and starts nothing.
        offline();
        select(d, R.id.meus_torneios);
        assertEquals(context().getString(R.string.sem_internet), popupText());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void logoutAsksThenClearsLoginAndFacebook() {
        storeLogin(102, 43, "Rita Costa");
        // Seeds a Facebook token on the login manager, so the test can see logout clear it.
        LoginManager.getInstance().accessToken = new AccessToken("fb-1020");
        Page_dashboard d = open(Page_dashboard.class);
        select(d, R.id.logout);
        // The confirmation is the latest dialog, and its positive button confirms the logout.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to log out?", popupText());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the stored login and the Facebook token are gone, the dashboard
        // finishes and the home page is started.
        assertFalse(new User().have_login(context()));
        assertNull(LoginManager.getInstance().accessToken);
        assertTrue(d.isFinishing());
        assertEquals(Page_home.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void panelButtons() {
        storeLogin(102, 43, "Rita Costa");
        Page_dashboard d = open(Page_dashboard.class);
        // The panel's click handlers are called directly, with null passed for the clicked view.
        d.go_page_own_matches(null);
        assertEquals(Page_player_matches.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.go_page_followed_tournaments(null);
        assertEquals(Page_tournament_follows.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.go_page_admin_tournaments(null);
        assertEquals("1", shadowOf(d).getNextStartedActivity().getStringExtra("my_tournaments"));
        d.go_page_near_tournaments(null);
        assertEquals("0", shadowOf(d).getNextStartedActivity().getStringExtra("my_tournaments"));
        d.open_page_firebase(null);
        // follow checks that teste_firebase was started and then opens it, which runs its
        // onCreate.
        follow(d, teste_firebase.class);

        offline();
        // Offline, this panel button reports by snackbar, while the drawer path above uses a
        // popup.
        d.go_page_near_tournaments(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no Internet connection.", snackbarText(d));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void deviceTokenIsStoredAndRegistered() throws Exception {
        storeLogin(102, 43, "Rita Costa");
        open(Page_dashboard.class);
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean stored = false;
        // The stub database keeps written values by path. A match needs a key of devices_token/
        // followed by a yyyy-MM-dd HH:mm:ss timestamp that holds this token.
        for (Map.Entry<String, Object> e : FirebaseDatabase.getInstance().values.entrySet()) {
            stored |= e.getKey().matches("devices_token/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") && token.equals(e.getValue());
        }
        assertTrue(stored);
        // The last registration the stub server received must carry this login's two ids and the
        // same token.
        JSONObject last = server.deviceTokens.get(server.deviceTokens.size() - 1);
        assertEquals(102, last.getInt("codply"));
        assertEquals(43, last.getInt("codlog"));
        assertEquals(token, last.getString("token"));
    }

    private void addLog(DatabaseHelper db, String guid) {
        match_log ml = new match_log();
        ml.guid_match = guid;
        db.add_Log(ml);
    }

    @Test
    public void bdPanelButtonsShowTheLocalStore() {
        // Four rows inserted in turn get ids 1 to 4, with BD_MATCH at 1 and 3 and "other" at 2 and
        // 4.
        DatabaseHelper db = new DatabaseHelper(context());
        addLog(db, BD_MATCH);
        addLog(db, "other");
        addLog(db, BD_MATCH);
        addLog(db, "other");
        storeLogin(102, 43, "Rita Costa");
        Page_dashboard d = open(Page_dashboard.class);
        select(d, R.id.Bd);
        d.get_logs_count(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar reports every row, 4 in all.
        assertEquals("count_logs:4", snackbarText(d));
        d.get_last_log_id_by_match(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The last id stored for BD_MATCH is 3, while the last id overall, checked next, is 4.
        assertEquals("count:3", snackbarText(d));
        d.get_last_log_id(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("count:4", snackbarText(d));
        // get_all_logs is run only to show it does not throw. delete_all_logs then empties the
        // store.
        d.get_all_logs(null);
        d.delete_all_logs(null);
        assertEquals(0, db.get_logs_Count());
    }

    @Test
    public void mainActivity() {
        // With no stored login, MainActivity finishes at once and starts page_login.
        MainActivity noPlayer = open(MainActivity.class);
        assertTrue(noPlayer.isFinishing());
        follow(noPlayer, page_login.class);

        storeLogin(102, 43, "Rita Costa");
        MainActivity main = open(MainActivity.class);
        // The greeting is built from the stored login's name.
        assertEquals("Olá Rita Costa", text(main, R.id.lbl_log));
        main.open_bd(null);
        follow(main, bd.class);
        main.open_tournament(null);
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra("my_tournaments"));

        // A fresh instance, because open_my_tournaments finishes the page it runs on, as the next
        // lines check.
        main = open(MainActivity.class);
        main.open_my_tournaments(null);
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("my_tournaments"));
        assertTrue(main.isFinishing());

        main = open(MainActivity.class);
        // Offline, the button shows the snackbar and the page stays open.
        offline();
        main.open_my_tournaments(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sem internet", snackbarText(main));
        assertFalse(main.isFinishing());
        // Logout clears the stored login and starts page_login.
        main.Logout(null);
        assertFalse(new User().have_login(context()));
        follow(main, page_login.class);
    }

    @Test
    public void bdAndFirebaseScreensShowTheirFigures() {
        DatabaseHelper db = new DatabaseHelper(context());
        addLog(db, BD_MATCH);
        addLog(db, BD_MATCH);
        // Two logs for the same match count as two rows.
        assertEquals("Match logs: 2", text(open(bd.class), R.id.lbl_logs_count));
        assertEquals("Token: " + FirebaseInstanceId.getInstance().getToken(), text(open(teste_firebase.class), R.id.lbl_token));
    }

    @Test
    public void matchLogAdapterShowsNotes() {
        match_log a = new match_log();
        a.notes = "Ace by Rita";
        match_log b = new match_log();
        b.notes = "Double fault";
        // Two logs go into the adapter. Binding position 1 into a holder shows the second log's
        // notes, so the holder's text follows the position it is given.
        Adapter_match_logs adapter = new Adapter_match_logs(Arrays.asList(a, b));
        RecyclerView parent = new RecyclerView(context());
        parent.setLayoutManager(new LinearLayoutManager(context()));
        Adapter_match_logs.MyViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("Double fault", holder.lbl_text.getText().toString());
    }
}

/*
 * Runs the tournament lists, the tournament page and the player's matches through AppTest against
 * the stub server. The tests cover paging as a list is laid out and scrolled, the empty and
 * offline panels, distances from a set location, and taps that open a tournament or start a match.
 * Rows are read through the layout manager after scrolling to them. Taps are real down and up
 * touch events, so RecyclerItemClickListener's gesture check runs as on a device.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import com.Teldetec.Scores.adapters.Adapter_tournaments;
import com.Teldetec.Scores.objs.Match;
import com.Teldetec.Scores.objs.match_log;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 to 18: the tournament and match lists, and opening a match. */
public class ListsTest extends AppTest {

    /**
     * Counts the adapter's items, not the child views, so rows not drawn yet are included.
     */
    static int rows(Activity a, int recycler) {
        return ((RecyclerView) a.findViewById(recycler)).getAdapter().getItemCount();
    }

    /**
     * Scrolling and then idling runs the layout pass that binds the row. Without it,
     * findViewByPosition returns null for a row that is not laid out.
     */
    static View row(Activity a, int recycler, int position) {
        RecyclerView rv = a.findViewById(recycler);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Scrolls the list as a user's finger would, then lets the next page arrive. */
    void scroll(Activity a, int recycler) {
        // Three small steps, each settled, so any page load that a step triggers finishes before
        // the next step.
        for (int i = 0; i < 3; i++) {
            ((RecyclerView) a.findViewById(recycler)).scrollBy(0, 10);
            settle();
        }
    }

    /** Opens a list and scrolls it while the page that its first layout asked for is on its way. */
    <T extends Activity> T openScrolledEarly(Class<T> c, Intent intent, int recycler) {
        // Unlike open, the executor and the looper are drained only once each. The first page is
        // then shown, but the load its layout queues has not run when the scroll happens. Settling
        // afterwards shows whether the scroll asked for that page a second time.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) a.findViewById(recycler)).scrollBy(0, 10);
        settle();
        return a;
    }

    void tap(Activity a, int recycler, int position) {
        RecyclerView rv = a.findViewById(recycler);
        View row = row(a, recycler, position);
        // getX and getY are relative to the RecyclerView, which is the frame the touch events use.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart read as a single tap, and the click fires
        // on the up.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String rowText(Activity a, int recycler, int position, int id) {
        return ((TextView) row(a, recycler, position).findViewById(id)).getText().toString();
    }

    tournaments_list list(String myTournaments) {
        // "1" opens the admin tournament list and "0" opens the nearby one.
        return open(tournaments_list.class, new Intent(context(), tournaments_list.class).putExtra("my_tournaments", myTournaments));
    }

    @Test
    public void adminTournamentsPageAndOpen() {
        storeLogin(102, 43, "Rita Costa");
        tournaments_list l = openScrolledEarly(tournaments_list.class, new Intent(context(), tournaments_list.class).putExtra("my_tournaments", "1"), R.id.recycler_view);
        assertTrue(visible(l, R.id.panel_container));
        // pages of 4: the second page follows as the list is laid out, once
        assertEquals(5, rows(l, R.id.recycler_view));
        assertEquals("North Open", rowText(l, R.id.recycler_view, 0, R.id.lbl_title));
        tap(l, R.id.recycler_view, 1);
        // Row 1 is the tournament with CODTOU 2.
        assertEquals(2, shadowOf(l).getNextStartedActivity().getIntExtra("CODTOU", 0));
    }

    @Test
    public void reusedTournamentRowHidesEmptyLines() {
        storeLogin(102, 43, "Rita Costa");
        RecyclerView rv = list("1").findViewById(R.id.recycler_view);
        Adapter_tournaments adapter = (Adapter_tournaments) rv.getAdapter();
        // One holder is bound to two positions in turn, as happens when a row is recycled. The
        // second binding must hide the subtitle that the first one showed.
        Adapter_tournaments.MyViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0); // North Open, "Spring edition"
        adapter.bindViewHolder(holder, 1); // River Cup, no subtitle
        assertEquals(View.GONE, holder.lbl_subtitle.getVisibility());
    }

    @Test
    public void adminTournamentsNoneShowsNotFound() {
        storeLogin(7, 0, "Paulo Silva");
        // The (7,0) login has no admin tournaments, so the not-found panel replaces the list.
        tournaments_list l = list("1");
        assertTrue(visible(l, R.id.panel_not_found));
        assertFalse(visible(l, R.id.panel_container));
    }

    @Test
    public void nearTournamentsByDistance() {
        storeLogin(7, 0, "Paulo Silva");
        // Permissions are granted and every provider gets the same last location, so the page
        // finds a fix whichever provider it asks.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            Location here = new Location(provider);
            here.setLatitude(38.72);
            here.setLongitude(-9.14);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
        tournaments_list l = list("0");
        assertEquals("Near Tournaments", ((Toolbar) l.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("North Open", rowText(l, R.id.recycler_view, 0, R.id.lbl_title));
        // Distances show one decimal and "km". Row 0 at 3.4 km is nearer than row 2 at 13.8 km.
        assertEquals("3.4 km", rowText(l, R.id.recycler_view, 0, R.id.lbl_distancia));
        assertEquals("River Cup", rowText(l, R.id.recycler_view, 2, R.id.lbl_title));
        assertEquals("13.8 km", rowText(l, R.id.recycler_view, 2, R.id.lbl_distancia));
    }

    @Test
    public void nearTournamentsAskPermissionAndGoBackWhenRefused() {
        tournaments_list l = list("0");
        // No permission is granted here, so the page asks for coarse location. A refusal with
        // request code 1 finishes the page and returns to the dashboard.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(l).getLastRequestedPermission().requestedPermissions[0]);
        l.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(l.isFinishing());
        assertEquals(Page_dashboard.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followedTournamentsPageAndOpen() {
        storeLogin(102, 43, "Rita Costa");
        Page_tournament_follows f = open(Page_tournament_follows.class);
        assertTrue(visible(f, R.id.panel_list));
        assertEquals(5, rows(f, R.id.recycler_view)); // the second page follows as the list is laid out
        scroll(f, R.id.recycler_view);
        // Scrolling to the end adds no rows, so the stub has no third page of followed
        // tournaments.
        assertEquals(5, rows(f, R.id.recycler_view));
        tap(f, R.id.recycler_view, 0);
        assertEquals(1, shadowOf(f).getNextStartedActivity().getIntExtra("CODTOU", 0));
    }

    @Test
    public void followedTournamentsNoneAndOffline() {
        storeLogin(55, 0, "Nobody");
        Page_tournament_follows none = open(Page_tournament_follows.class);
        // A login with no followed tournaments sees the empty panel. Opening offline shows the
        // offline panel and hides the loader.
        assertTrue(visible(none, R.id.panel_sem_registos));
        assertFalse(visible(none, R.id.panel_list));
        offline();
        Page_tournament_follows off = open(Page_tournament_follows.class);
        assertTrue(visible(off, R.id.panel_offline));
        assertFalse(visible(off, R.id.panel_loader));
    }

    page_Tournament tournament(int codtou) {
        return open(page_Tournament.class, new Intent(context(), page_Tournament.class).putExtra("CODTOU", codtou));
    }

    @Test
    public void tournamentPageShowsTitleAndMatches() {
        page_Tournament t = openScrolledEarly(page_Tournament.class, new Intent(context(), page_Tournament.class).putExtra("CODTOU", 1), R.id.recycler_view_matches);
        assertEquals("North Open", ((Toolbar) t.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(visible(t, R.id.panel_container));
        scroll(t, R.id.recycler_view_matches);
        assertEquals(6, rows(t, R.id.recycler_view_matches));
        // 4-6 6-7(5), won by side B
        View won = row(t, R.id.recycler_view_matches, 2);
        assertEquals("Marta Sousa", ((TextView) won.findViewById(R.id.lbl_side_a)).getText().toString());
        // The loser's tie-break points are appended to the games, 6 and 5 giving "65". The
        // unplayed third set is hidden.
        assertEquals("65", ((TextView) won.findViewById(R.id.lbl_sda_s2)).getText().toString());
        assertEquals("7", ((TextView) won.findViewById(R.id.lbl_sdb_s2)).getText().toString());
        assertEquals(View.VISIBLE, won.findViewById(R.id.lbl_side_b_winner).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.lbl_side_a_winner).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.lbl_sda_s3).getVisibility());
        // A match with no date or court shows "Tba" in both places.
        assertEquals("Tba", rowText(t, R.id.recycler_view_matches, 3, R.id.lbl_date));
        assertEquals("Tba", rowText(t, R.id.recycler_view_matches, 3, R.id.lbl_court));
    }

    @Test
    public void matchInALiveTieBreakShowsItsGames() {
        page_Tournament t = tournament(3);
        // During a live tie-break at 6-6, the first set shows the games, not the tie-break points.
        assertEquals("6", rowText(t, R.id.recycler_view_matches, 0, R.id.lbl_sda_s1));
        assertEquals("6", rowText(t, R.id.recycler_view_matches, 0, R.id.lbl_sdb_s1));
    }

    @Test
    public void ownMatchesPageAndNewMatchButton() {
        storeLogin(102, 43, "Rita Costa");
        Page_player_matches p = openScrolledEarly(Page_player_matches.class, new Intent(context(), Page_player_matches.class), R.id.recycler_view);
        assertTrue(visible(p, R.id.btn_new_match));
        assertTrue(visible(p, R.id.panel_list));
        scroll(p, R.id.recycler_view);
        Set<String> guids = new HashSet<>();
        // Each match must appear once after paging and scrolling, and there must be at least six
        // of them.
        for (Match m : p.list_matches) {
            guids.add(m.guid_match);
        }
        assertTrue(guids.size() >= 6);
        assertEquals(guids.size(), p.list_matches.size());
        p.open_new_match(null);
        follow(p, page_new_match.class);

        storeLogin(7, 0, "Paulo Silva");
        // With the (7,0) login, the same page hides the new-match button.
        assertFalse(visible(open(Page_player_matches.class), R.id.btn_new_match));
    }

    @Test
    public void ownMatchesNoneOfflineAndRetry() {
        storeLogin(55, 0, "Nobody");
        // With no matches, the no-records label shows.
        assertTrue(visible(open(Page_player_matches.class), R.id.lbl_nao_tem_registos));

        storeLogin(7, 0, "Paulo Silva");
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is kept so it can be restored for the retry below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        Page_player_matches p = open(Page_player_matches.class);
        assertTrue(visible(p, R.id.panel_offline));
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, load_again reloads, and the list replaces the offline panel.
        p.load_again(null);
        settle();
        assertTrue(visible(p, R.id.panel_list));
        assertTrue(rows(p, R.id.recycler_view) > 0);
    }

    private Button dialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }

    @Test
    public void openingAMatchAsksWhoServesAndWhoIsOnTheLeft() {
        page_Tournament t = tournament(1);
        // A finished match opens no dialog.
        tap(t, R.id.recycler_view_matches, 2); // has a winner: does not open
        assertNull(ShadowDialog.getLatestDialog());
        tap(t, R.id.recycler_view_matches, 0);
        // The first dialog asks who serves and the second who starts on the left, each with a
        // button per player. Choosing B, then A, gives quem_serve 2 and quem_fica_lado_esquerdo 1.
        assertEquals("Paulo Silva", dialogButton(R.id.btn_player_b).getText().toString());
        dialogButton(R.id.btn_player_b).performClick();
        dialogButton(R.id.btn_player_a).performClick();
        Intent match = shadowOf(t).getNextStartedActivity();
        assertEquals(page_Match.class.getName(), match.getComponent().getClassName());
        assertEquals("52e37da2-1bc1-4618-837a-3f27e9d6e40b", match.getStringExtra("guid_match"));
        assertEquals(2, match.getIntExtra("quem_serve", 0));
        assertEquals(1, match.getIntExtra("quem_fica_lado_esquerdo", 0)); // A, tapped, starts on the left

        storeLogin(102, 43, "Rita Costa");
        Page_player_matches p = open(Page_player_matches.class);
        tap(p, R.id.recycler_view, 0);
        dialogButton(R.id.btn_player_a).performClick();
        dialogButton(R.id.btn_player_b).performClick();
        // From the player's own matches, choosing A, then B, puts side 2 on the left.
        assertEquals(2, shadowOf(p).getNextStartedActivity().getIntExtra("quem_fica_lado_esquerdo", 0));
    }

    @Test
    public void openingAMatchWithLocalLogsResumesAtOnce() {
        match_log ml = new match_log();
        ml.guid_match = "52e37da2-1bc1-4618-837a-3f27e9d6e40b";
        // A stored log for the match's guid makes the tap resume at once: no dialog opens, and the
        // started intent carries that guid.
        new DatabaseHelper(context()).add_Log(ml);
        storeLogin(102, 43, "Rita Costa");
        Page_player_matches p = open(Page_player_matches.class);
        tap(p, R.id.recycler_view, 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ml.guid_match, shadowOf(p).getNextStartedActivity().getStringExtra("guid_match"));
    }
}

/*
 * Drives page_Match under Robolectric the way a scorer would, by pressing its point, serve and
 * rally buttons and its undo menu item. It then checks the scoreboard labels, the page's public
 * fields, the local DatabaseHelper rows and the rows held by the inherited server. The helpers
 * build on one another: match opens the page for a guid, point turns a match side into the button
 * on that side's current end, points and games repeat point, and score and set read the labels
 * back as "A-B" text. Every click and undo is followed by settle, so the assertions after it see
 * its effects.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 20 to 25: scoring a match, and the rules they rest on. */
public class MatchTest extends AppTest {
    /**
     * loadsMatchTypeAndRegistersOnlineLog checks that this guid yields topval 6, max_set 3 and
     * suptie 3.
     */
    static final String SINGLES = "52e37da2-1bc1-4618-837a-3f27e9d6e40b"; // best of 3, super tie-break in set 3
    /**
     * With this guid, a game at 40-40 goes to whoever wins the next point, and set 3 is played as
     * a normal set to six games (decidingSetIsPlayedOut).
     */
    static final String DOUBLES = "8f0c1d2e-0001-4a6b-9c3d-000000000002"; // best of 3

    /**
     * Stores a login for player 102 and then opens the page with three extras: the guid, who
     * serves (1 for A, 2 for B) and who starts on the left (1 for A, 2 for B). When the device
     * already holds rows for the guid, the page resumes from them, so the last two extras only
     * shape a fresh match.
     */
    page_Match match(String guid, int serve, int left) {
        storeLogin(102, 43, "Rita Costa");
        return open(page_Match.class, new Intent(context(), page_Match.class).putExtra("guid_match", guid)
                .putExtra("quem_serve", serve).putExtra("quem_fica_lado_esquerdo", left));
    }

    /**
     * settle runs after each click, so the score labels and stored rows are up to date before the
     * caller asserts.
     */
    void click(page_Match m, int button) {
        m.findViewById(button).performClick();
        settle();
    }

    /** A point to match side A (true) or B, with the simple button on that side's end. */
    void point(page_Match m, boolean sideA) {
        // Button ids name screen ends, not sides: btn_A_simple_point is on the left end and
        // btn_B_simple_point on the right. For example, with A on the right (flag false), a point
        // for A compares true with false and presses btn_B_simple_point.
        click(m, sideA == m.player_A_fica_lado_esquerdo ? R.id.btn_A_simple_point : R.id.btn_B_simple_point);
    }

    /** Points, as a string of A and B. */
    void points(page_Match m, String who) {
        for (char c : who.toCharArray()) {
            // Any character other than 'A' counts as a point for B.
            point(m, c == 'A');
        }
    }

    /** Whole games won from 0-0, as a string of A and B. */
    void games(page_Match m, String who) {
        for (char c : who.toCharArray()) {
            // Four straight points win a game only in a normal game, so the tests use points, not
            // games, inside tie-breaks. For example, "AB" plays AAAA and then BBBB.
            points(m, String.valueOf(c).repeat(4));
        }
    }

    void undo(page_Match m) {
        // Undo is reached through the options-menu handler with a fake menu item, not through a
        // shown menu.
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_undo));
        settle();
    }

    static boolean running(android.widget.Chronometer c) {
        // The framework Chronometer has no public getter for whether it was started, so its
        // private mStarted field is read instead.
        return ReflectionHelpers.<Boolean>getField(c, "mStarted");
    }

    static String score(page_Match m) {
        // Gives the current game score, A first, such as "15-0" or "AD-40".
        return text(m, R.id.lbl_a_set) + "-" + text(m, R.id.lbl_b_set);
    }

    static String set(page_Match m, int s) {
        // Finds lbl_sda_s<s> and lbl_sdb_s<s> by name, so set(m, 2) reads lbl_sda_s2. After a
        // tie-break, the loser's tie-break points follow its games: 7-5 in the tie-break of set 1
        // reads "7-65".
        int a = m.getResources().getIdentifier("lbl_sda_s" + s, "id", m.getPackageName());
        int b = m.getResources().getIdentifier("lbl_sdb_s" + s, "id", m.getPackageName());
        return text(m, a) + "-" + text(m, b);
    }

    int onlineRows(String guid) {
        int n = 0;
        for (org.json.JSONObject row : server.matchLogRows.values()) {
            // optString gives "" when guid_match is missing, so such rows are never counted.
            n += row.optString("guid_match").equals(guid) ? 1 : 0;
        }
        return n;
    }

    // ---- jobs

    @Test
    public void loadsMatchTypeAndRegistersOnlineLog() throws Exception {
        // This baseline makes the test count only the online log that this page creates.
        int logs = server.matchLogs.size();
        page_Match m = match(SINGLES, 1, 1);
        assertTrue(visible(m, R.id.panel_match));
        assertEquals("Best of 3 sets, super tie-break in set 3", text(m, R.id.lbl_type_match));
        assertEquals(6, m.topval);
        assertEquals(3, m.max_set);
        assertEquals(3, m.suptie);
        assertEquals("Rita Costa", text(m, R.id.lbl_top_player_a));
        assertEquals("Paulo Silva", text(m, R.id.lbl_top_player_b));
        assertEquals(logs + 1, server.matchLogs.size());
        // match_log_id_online keys the log in server.matchLogs, and that log belongs to the stored
        // login's player, 102.
        assertEquals(102, server.matchLogs.get(m.match_log_id_online).getInt("codply"));

        match(SINGLES, 1, 1); // the device now holds rows: no second online log
        assertEquals(logs + 1, server.matchLogs.size());
    }

    @Test
    public void unknownMatchShowsServiceMessage() {
        page_Match m = match("no-such-guid", 1, 1);
        assertEquals("There is no match no-such-guid.", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(m, R.id.panel_match));
    }

    @Test
    public void everyButtonScoresForTheRightSide() {
        page_Match m = match(SINGLES, 1, 2); // A serves, B starts on the left
        assertEquals("Paulo Silva", text(m, R.id.lbl_bottom_player_a));
        // the left buttons are B's: B receives
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_B_ace).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_A_return_winner).getVisibility());
        click(m, R.id.btn_B_ace);
        assertEquals("15-0", score(m));
        click(m, R.id.btn_B_service_winner);
        assertEquals("30-0", score(m));
        click(m, R.id.btn_A_return_winner);
        assertEquals("30-15", score(m));
        click(m, R.id.btn_A_return_error);
        assertEquals("40-15", score(m));
        // Putting the ball in play swaps the serve and return buttons for the rally buttons.
        click(m, R.id.btn_ball_in_play);
        assertEquals("In Play", text(m, R.id.lbl_info_serve));
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_A_winner).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btn_A_ace).getVisibility());
        click(m, R.id.btn_A_winner);
        assertEquals("40-30", score(m));
        // An error button gives the point to the other end: btn_A_f_error, pressed for B on the
        // left, wins the game for A at 40-30.
        click(m, R.id.btn_A_f_error);
        assertEquals(1, m.sda_s1); // game A; ends change: A is now on the left
        assertTrue(m.player_A_fica_lado_esquerdo);
        // B serves now, from the right
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_B_fault).getVisibility());
        click(m, R.id.btn_B_ace);
        click(m, R.id.btn_A_return_error);
        assertEquals("0-30", score(m));
        // From 0-30 these four presses go A, A, A, B: 15-30, 30-30, 40-30 and then 40-40.
        click(m, R.id.btn_B_f_error);
        click(m, R.id.btn_B_unf_error);
        click(m, R.id.btn_A_return_winner);
        click(m, R.id.btn_A_f_error);
        assertEquals("40-40", score(m));
        click(m, R.id.btn_B_service_winner);
        assertEquals("40-AD", score(m));
        click(m, R.id.btn_B_fault);
        assertEquals("Second Serve", text(m, R.id.lbl_info_serve));
        click(m, R.id.btn_B_fault);
        assertEquals("40-40", score(m)); // double fault: the point goes to A
        click(m, R.id.btn_B_winner);
        // B wins this game from 40-AD, so each side has one game.
        click(m, R.id.btn_A_unf_error);
        assertEquals("1-1", set(m, 1));
        click(m, R.id.btn_A_ace); // A serves from the left
        click(m, R.id.btn_B_return_winner);
        click(m, R.id.btn_A_service_winner);
        click(m, R.id.btn_B_return_error);
        assertEquals("40-15", score(m));
    }

    @Test
    public void pointsAreStoredLocallyAndOnlineAndUndoRemovesThem() {
        page_Match m = match(SINGLES, 1, 1);
        DatabaseHelper db = new DatabaseHelper(context());
        // These baselines let the test count only the rows it adds locally and online.
        int local = db.get_logs_Count(), online = onlineRows(SINGLES);
        points(m, "AAB");
        assertEquals(local + 3, db.get_logs_Count());
        assertEquals(online + 3, onlineRows(SINGLES));
        // The last row stores A's game points as text.
        assertEquals("30", db.get_last_log(SINGLES).parcial_a);
        // One undo removes one row locally and one online.
        undo(m);
        assertEquals(local + 2, db.get_logs_Count());
        assertEquals(online + 2, onlineRows(SINGLES));
        assertEquals("30-0", score(m));
    }

    @Test
    public void reopeningResumesFromTheLastRow() {
        // B serves game 1 here, so serve runs B, A, B, A. Reopening with extras that say A serves
        // could only give B in game 4, so A serving proves that the state came from the rows.
        page_Match m = match(SINGLES, 2, 1);
        games(m, "AAB");
        points(m, "ABA");
        page_Match again = match(SINGLES, 1, 1);
        assertEquals("2-1", set(again, 1));
        assertEquals("30-15", score(again));
        assertTrue(again.playerA_servico); // game 4: A serves
        assertTrue(again.player_A_fica_lado_esquerdo); // ends changed after games 1 and 3
        points(again, "AA");
        assertEquals("3-1", set(again, 1));
    }

    @Test
    public void shareSwapButtonsAndResetTimer() {
        page_Match m = match(SINGLES, 1, 1);
        m.Share_match(null);
        Intent share = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the match's live-match path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/Live-match/" + SINGLES));

        // The advanced buttons show first, and each change_view_buttons call swaps the two panels.
        assertTrue(visible(m, R.id.panel_advanced_btns));
        m.change_view_buttons(null);
        assertTrue(visible(m, R.id.panel_simple_btns));
        assertFalse(visible(m, R.id.panel_advanced_btns));
        m.change_view_buttons(null);
        assertTrue(visible(m, R.id.panel_advanced_btns));

        point(m, true);
        // Five idle seconds move elapsedRealtime past the clock's base. Reset_timer then sets the
        // base to the current time and leaves the clock running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(m.chronometer_2.getBase() < SystemClock.elapsedRealtime());
        m.Reset_timer(null);
        assertEquals(SystemClock.elapsedRealtime(), m.chronometer_2.getBase());
        assertTrue(running(m.chronometer_2));
    }

    // ---- rules

    @Test
    public void advantageAndBackToDeuce() {
        page_Match m = match(SINGLES, 1, 1);
        // Three points each: deuce.
        points(m, "AAABBB");
        assertEquals("40-40", score(m));
        point(m, true);
        assertEquals("AD-40", score(m));
        point(m, false);
        assertEquals("40-40", score(m));
        point(m, false);
        assertEquals("40-AD", score(m));
        // From 40-AD, B's point wins the game, giving 0-1.
        point(m, false);
        assertEquals("0-1", set(m, 1));
    }

    @Test
    public void doublesHasNoAdvantage() {
        page_Match m = match(DOUBLES, 1, 1);
        points(m, "AAABBB");
        // At 40-40 in doubles, B's next point wins the game at once, with no advantage.
        point(m, false);
        assertEquals("0-1", set(m, 1));
    }

    @Test
    public void setsToSixWithTwoGamesLead() {
        page_Match m = match(DOUBLES, 1, 1);
        // A wins the alternating pairs and the last two games, so set 1 ends 6-4 and play moves to
        // set 2.
        games(m, "ABABABABAA");
        assertEquals("6-4", set(m, 1));
        assertEquals(2, m.Current_Set);
        // The set does not end at 5-6. B needs 5-7, so play only reaches set 3 then.
        games(m, "ABABABABABBB");
        assertEquals("5-7", set(m, 2));
        assertEquals(3, m.Current_Set);
    }

    @Test
    public void tieBreaksAndServeOrderAndStraightSetsWin() {
        page_Match m = match(SINGLES, 1, 1);
        games(m, "ABABABABABAB"); // 6-6
        assertEquals(page_Match.enum_actions.show_TieBreak.val, m.show_sets);
        assertTrue(m.player_A_fica_lado_esquerdo); // 12 games: no end change
        boolean first = m.playerA_servico;
        // in a tie-break the serve changes after the first point, then every two points
        boolean[] server = {first, !first, !first, first, first, !first};
        for (int i = 0; i < 6; i++) {
            assertEquals("point " + (i + 1), server[i], m.playerA_servico);
            // i % 2 == 0 gives A on even i, so the six points alternate A, B, which makes 3-3.
            point(m, i % 2 == 0);
        }
        assertEquals("3-3", score(m));
        assertFalse(m.player_A_fica_lado_esquerdo); // 6 tie-break points: ends change
        // From 3-3, ABABAA reaches 7-5.
        points(m, "ABABAA"); // 7-5
        assertEquals("7-65", set(m, 1));
        assertEquals(2, m.Current_Set);

        games(m, "ABABABABABAB");
        // Twelve alternating points reach 6-6 in the tie-break, and AA ends it 8-6. Two sets to A
        // finish the match.
        points(m, "ABABABABABAB" + "AA"); // 8-6
        assertEquals("7-66", set(m, 2));
        assertTrue(m.jogo_acabou(false));
        assertEquals("Rita Costa won against Paulo Silva", popupText());
    }

    @Test
    public void superTieBreakDecidesAtTenByTwo() {
        page_Match m = match(SINGLES, 1, 1);
        // Six games each way give 6-0 and 0-6, so set 3 is the super tie-break.
        games(m, "AAAAAA");
        games(m, "BBBBBB");
        assertEquals(3, m.Current_Set);
        assertEquals(page_Match.enum_actions.super_tie_break.val, m.show_sets);
        assertTrue(m.playerA_servico); // A served game 11, B game 12: A serves first
        assertTrue(m.player_A_fica_lado_esquerdo); // 12 games: no end change
        // Eighteen alternating points: 9-9.
        points(m, "ABABABABABABABABAB"); // 9-9
        assertFalse(m.jogo_acabou(false));
        points(m, "AB"); // 10-10
        // At 11-10 nothing ends. At 12-10 A is two ahead with at least ten points, so the match
        // ends.
        points(m, "AA"); // 12-10
        assertEquals("12-10", set(m, 3));
        assertEquals("Rita Costa won against Paulo Silva", popupText());
        // Both clocks stop when the match ends.
        assertFalse(running(m.m_chronometer));
        assertFalse(running(m.chronometer_2));
        assertEquals(12, new DatabaseHelper(context()).get_last_log(SINGLES).sda_s3); // the last point is logged too
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        point(m, false); // later clicks show the result again and score nothing
        assertEquals("Rita Costa won against Paulo Silva", popupText());
        assertEquals("12-10", set(m, 3));
    }

    @Test
    public void endsChangeOnOddGames() {
        page_Match m = match(DOUBLES, 1, 1);
        // After game 1 the ends change, and lbl_bottom_player_a names whichever side is now on the
        // left. Game 2 keeps the ends, and game 3 changes them back.
        games(m, "A");
        assertFalse(m.player_A_fica_lado_esquerdo);
        assertEquals("Paulo Silva / Joao Lima", text(m, R.id.lbl_bottom_player_a));
        games(m, "B");
        assertFalse(m.player_A_fica_lado_esquerdo);
        games(m, "A");
        assertTrue(m.player_A_fica_lado_esquerdo);
    }

    @Test
    public void firstAndSecondFault() {
        page_Match m = match(SINGLES, 1, 1);
        // A first fault only moves to the second serve and scores no point.
        click(m, R.id.btn_A_fault);
        assertEquals("Second Serve", text(m, R.id.lbl_info_serve));
        assertEquals(0, m.val_set_A + m.val_set_B);
        click(m, R.id.btn_A_fault);
        // The second fault gives the point to B, the receiver, and the next serve is a first serve
        // again.
        assertEquals("0-15", score(m));
        assertEquals("First Serve", text(m, R.id.lbl_info_serve));
    }

    @Test
    public void undoAcrossAGameAndBackToNothing() {
        page_Match m = match(SINGLES, 1, 1);
        // Winning the game passes the serve to B and changes the ends.
        points(m, "AAAA");
        assertEquals("1-0", set(m, 1));
        assertFalse(m.playerA_servico);
        undo(m);
        assertEquals("0-0", set(m, 1));
        assertEquals("40-0", score(m));
        assertTrue(m.playerA_servico);
        assertTrue(m.player_A_fica_lado_esquerdo);
        // Three undos remove AAA, the fourth removes the row written on opening, and the fifth
        // runs on an empty log. get_last_log_id then gives 0.
        for (int i = 0; i < 5; i++) {
            undo(m);
        }
        assertEquals(0, new DatabaseHelper(context()).get_last_log_id(SINGLES));
        // With no rows left, the game-score label is hidden.
        assertEquals(View.GONE, m.findViewById(R.id.lbl_a_set).getVisibility());
        assertEquals(0, m.val_set_A);
        assertEquals(1, m.Current_Set);
    }

    @Test
    public void undoOfAnAdvantage() {
        page_Match m = match(SINGLES, 1, 1);
        points(m, "AAABBBA");
        // The undo restores true deuce, so B's next point gives advantage B rather than a game.
        undo(m);
        assertEquals("40-40", score(m));
        point(m, false);
        assertEquals("40-AD", score(m));
        point(m, true);
        assertEquals("40-40", score(m));
    }

    @Test
    public void decidingSetIsPlayedOut() {
        page_Match m = match(DOUBLES, 1, 1);
        // A game to A in set 3 is not enough here, since this set is played as a full set.
        games(m, "ABABABABAA" + "ABABABABBB" + "A"); // 6-4 4-6 1-0
        assertFalse(m.jogo_acabou(false));
        assertNull(popupText());
        // Five more games make 6-0 and finish the match.
        games(m, "AAAAA");
        assertEquals("6-0", set(m, 3));
        assertEquals("Rita Costa / Ana Reis won against Paulo Silva / Joao Lima", popupText());
    }

    @Test
    public void superTieBreakChangesEndsAfterASetTieBreak() {
        page_Match m = match(SINGLES, 1, 1);
        // 6-3, then 6-6 in set 2.
        games(m, "ABABABAAA" + "ABABABABABAB"); // 6-3 6-6
        // B wins the tie-break 7-1, taking set 2 and sending play to the super tie-break.
        points(m, "ABBBBBBB"); // tie-break 1-7
        assertEquals("61-7", set(m, 2));
        assertEquals(page_Match.enum_actions.super_tie_break.val, m.show_sets);
        points(m, "ABABA");
        boolean left = m.player_A_fica_lado_esquerdo;
        // This is the sixth super tie-break point, and the ends change here, as they do after six
        // points of a set tie-break.
        point(m, false); // 3-3
        assertEquals(!left, m.player_A_fica_lado_esquerdo);
    }

    @Test
    public void undoClearsAPendingSecondServe() {
        page_Match m = match(SINGLES, 1, 1);
        point(m, true);
        click(m, R.id.btn_A_fault);
        // Undo removes A's point and also clears the pending second serve.
        undo(m);
        assertEquals("First Serve", text(m, R.id.lbl_info_serve));
        click(m, R.id.btn_A_fault);
        assertEquals("Second Serve", text(m, R.id.lbl_info_serve));
        // The second fault earns no point, and the undone point leaves the score at zero.
        assertEquals(0, m.val_set_A + m.val_set_B);
    }

    @Test
    public void mainClockStartsAgainAfterUndoEmptiesTheLog() {
        page_Match m = match(SINGLES, 1, 1);
        points(m, "AB");
        for (int i = 0; i < 3; i++) {
            // The opening row is the third one undone.
            undo(m); // the two points and the row written on opening
        }
        assertEquals(0, new DatabaseHelper(context()).get_last_log_id(SINGLES));
        // An empty log leaves the main clock stopped, and the next point starts it again.
        assertFalse(running(m.m_chronometer));
        point(m, true);
        assertTrue(running(m.m_chronometer));
    }

    @Test
    public void pointsShowBesideTheirOwnSideName() {
        page_Match m = match(SINGLES, 1, 2); // A starts on the right
        points(m, "AAABBBA");
        assertEquals("AD", text(m, R.id.lbl_a_set));
        // The game-score label sits in the same parent as that side's name, so side A's "AD" stays
        // beside A's name even when A plays from the right.
        assertSame(m.findViewById(R.id.lbl_top_player_a).getParent(), m.findViewById(R.id.lbl_a_set).getParent());
        assertSame(m.findViewById(R.id.lbl_top_player_b).getParent(), m.findViewById(R.id.lbl_b_set).getParent());
    }
}

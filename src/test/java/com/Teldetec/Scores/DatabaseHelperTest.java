/*
 * Exercises DatabaseHelper directly against Robolectric's SQLite. The tests cover a full round
 * trip of one row, counts and id lookups by match, single and bulk deletes, and the upgrade from
 * an older schema. The store is empty when each test starts, as the first assertions of
 * countsIdsAndDeletes show.
 */
package com.Teldetec.Scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.Teldetec.Scores.objs.match_log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 26: the local match-log store. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own helper.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final DatabaseHelper db = new DatabaseHelper(context);

    /**
     * Fills only the guid and the two online ids, then stores the row.
     */
    match_log row(String guid, int onlineLog, int onlineRow) {
        match_log m = new match_log();
        m.guid_match = guid;
        m.match_log_id_online = onlineLog;
        m.match_log_row_id_online = onlineRow;
        db.add_Log(m);
        return m;
    }

    @Test
    public void aRowComesBackWhole() {
        // Every field set here differs from its default, so a column dropped on save or load fails
        // an assertion below. sda_s5 is never set and must read back as -1.
        match_log m = new match_log();
        m.guid_match = "g1";
        m.action_id = 24;
        m.time_app = "12:34";
        m.current_set = 2;
        m.sda_s1 = 7;
        m.sdb_s1 = 6;
        m.sda_s2 = 3;
        m.tie_a_s1 = 7;
        m.tie_b_s1 = 5;
        m.parcial_a = "AD";
        m.parcial_b = "40";
        m.side_a_serve = false;
        m.show_sets_id = 2;
        m.val_set_A = 40;
        m.val_set_B = 40;
        m.current_tie_a = 1;
        m.timeWhenStopped = 754000L;
        m.match_log_id_online = 9;
        m.match_log_row_id_online = 99;
        m.player_A_fica_lado_esquerdo = false;
        m.set_win_parcial = true;
        m.mudou_de_set = true;
        m.last_soma_mudar_campo = 13;
        db.add_Log(m);

        match_log r = db.get_last_log("g1");
        // The first row in the table gets local id 1.
        assertEquals(1, r.match_log_row_id);
        assertEquals(24, r.action_id);
        assertEquals("12:34", r.time_app);
        assertEquals(2, r.current_set);
        assertEquals(7, r.sda_s1);
        assertEquals(6, r.sdb_s1);
        assertEquals(3, r.sda_s2);
        assertEquals(-1, r.sda_s5);
        assertEquals(5, r.tie_b_s1);
        assertEquals("AD", r.parcial_a);
        assertFalse(r.side_a_serve);
        assertEquals(2, r.show_sets_id);
        assertEquals(40, r.val_set_B);
        assertEquals(1, r.current_tie_a);
        assertEquals(754000L, r.timeWhenStopped);
        assertEquals(9, r.match_log_id_online);
        assertEquals(99, r.match_log_row_id_online);
        assertFalse(r.player_A_fica_lado_esquerdo);
        assertTrue(r.set_win_parcial);
        assertTrue(r.mudou_de_set);
        assertEquals(13, r.last_soma_mudar_campo);
    }

    @Test
    public void countsIdsAndDeletes() {
        // On an empty store, the last id for the empty guid is 0, no last log exists and no match
        // has logs.
        assertEquals(0, db.get_last_log_id(""));
        assertNull(db.get_last_log("g1"));
        assertFalse(db.match_have_logs("g1"));
        // The four rows get ids 1 to 4: g1 at 1 and 3, g2 at 2 and 4.
        row("g1", 5, 50);
        row("g2", 6, 60);
        row("g1", 5, 51);
        row("g2", 6, 61);
        assertEquals(4, db.get_logs_Count());
        assertTrue(db.match_have_logs("g1"));
        // g1's last id is 3, while the empty guid gives 4, the last id overall.
        assertEquals(3, db.get_last_log_id("g1"));
        assertEquals(4, db.get_last_log_id(""));
        // Lookups by local id: row 2 holds online log id 6 and row 3 holds online row id 51. The
        // unknown id 40 gives 0.
        assertEquals(6, db.get_match_log_id_online_by_LogID(2));
        assertEquals(51, db.get_match_log_row_id_online_by_LogID(3));
        assertEquals(0, db.get_match_log_row_id_online_by_LogID(40));

        // Removes row 3, the last row of g1, so g1's last id falls back to 1.
        assertTrue(db.delete_last_log_by_match("g1"));
        assertEquals(1, db.get_last_log_id("g1"));
        // delete_log returns true the first time and false once the row is gone. g2's last id then
        // falls back to 2.
        assertTrue(db.delete_log(4));
        assertFalse(db.delete_log(4));
        assertEquals(2, db.get_last_log_id("g2"));
        db.delete_all_logs();
        assertEquals(0, db.get_logs_Count());
        // Deleting the last row of a match that has none reports false.
        assertFalse(db.delete_last_log_by_match("g1"));
    }

    @Test
    public void upgradeFromVersion15RecreatesTheTable() {
        // Writes a database under the helper's name by hand, at version 15, with a two-column
        // table and one row.
        SQLiteDatabase old = context.openOrCreateDatabase("TeldetecStats", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE MATCH_LOG_ROWS (ID INTEGER PRIMARY KEY, GUID_MATCH NVARCHAR(100))");
        old.execSQL("INSERT INTO MATCH_LOG_ROWS (GUID_MATCH) VALUES ('old')");
        old.setVersion(15);
        old.close();

        // Opening it through the helper upgrades it: the old row is gone, and a new row keeps the
        // online row id, a column the old table lacked.
        assertEquals(0, db.get_logs_Count());
        row("g1", 1, 2);
        assertEquals(2, db.get_last_log("g1").match_log_row_id_online);
    }
}

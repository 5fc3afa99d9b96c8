/*
 * Stores a scoreboard's match history in one local SQLite table, MATCH_LOG_ROWS, where each row is
 * a full snapshot of a match_log (set and tie scores, serve and side flags, timer, online IDs)
 * tagged with a match GUID. add_Log appends snapshots; get_last_log and get_last_log_id read the
 * newest row by highest ID, and the delete methods remove one row, the newest row of a match, or
 * all rows, so reading and then deleting the newest row steps a match back one snapshot. Each
 * query and write method catches its own exceptions, logs them and returns a default (0, false or
 * null), so callers cannot tell a failure from an empty table.
 */
package com.Teldetec.Scores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Teldetec.Scores.objs.match_log;

/**
 * Owns the database file through SQLiteOpenHelper, which calls onCreate or onUpgrade on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag used for every caught exception logged in this class.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION =16;

    // Database Name
    private static final String DATABASE_NAME = "TeldetecStats";

    /**
     * Opens TeldetecStats at version 16; raising that number makes SQLiteOpenHelper call onUpgrade
     * on the next open, and only an old version of 15 or below drops the table there.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * The name and version given here replace the defaults, while onUpgrade still compares the old
     * version against 15.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no schema yet, and from onUpgrade. ID INTEGER PRIMARY KEY is
        // SQLite's rowid alias, so add_Log never sets it and SQLite normally assigns one above the
        // current maximum; without AUTOINCREMENT, an ID freed by deleting the newest row can be
        // handed out again. SIDE_A_SERVE, PLAYER_A_FICA_LADO_ESQUERDO, SET_WIN_PARCIAL and
        // CHANGED_SET hold flags as 1 or 0.
        try {
            // 1 Match_log
            String CREATE_MATCH_LOG_ROWS_TABLE = "CREATE TABLE MATCH_LOG_ROWS ("
                    + "ID INTEGER PRIMARY KEY, "
                    + "GUID_MATCH NVARCHAR(100), "
                    + "ACTION_ID INTEGER, "
                    + "TIME_APP NVARCHAR(10), "
                    + "CURRENT_SET INTEGER, "
                    + "SDA_S1 INTEGER, "
                    + "SDA_S2 INTEGER, "
                    + "SDA_S3 INTEGER, "
                    + "SDA_S4 INTEGER, "
                    + "SDA_S5 INTEGER, "
                    + "SDB_S1 INTEGER, "
                    + "SDB_S2 INTEGER, "
                    + "SDB_S3 INTEGER, "
                    + "SDB_S4 INTEGER, "
                    + "SDB_S5 INTEGER, "
                    + "TIE_A_S1 INTEGER, "
                    + "TIE_A_S2 INTEGER, "
                    + "TIE_A_S3 INTEGER, "
                    + "TIE_A_S4 INTEGER, "
                    + "TIE_A_S5 INTEGER, "
                    + "TIE_B_S1 INTEGER, "
                    + "TIE_B_S2 INTEGER, "
                    + "TIE_B_S3 INTEGER, "
                    + "TIE_B_S4 INTEGER, "
                    + "TIE_B_S5 INTEGER, "
                    + "PARCIAL_A NVARCHAR(5), "
                    + "PARCIAL_B NVARCHAR(5), "
                    + "SIDE_A_SERVE INTEGER, "
                    + "SHOW_SETS_ID INTEGER, "
                    + "VAL_SET_A INTEGER, "
                    + "VAL_SET_B INTEGER, "
                    + "TIMER_TIME_WHEN_STOPPED INTEGER, "
                    + "MATCH_LOG_ROW_ID_ONLINE INTEGER NOT NULL, "
                    + "MATCH_LOG_ID_ONLINE INTEGER NOT NULL, "
                    + "CURRENT_TIE_A INTEGER NOT NULL DEFAULT 0, "
                    + "CURRENT_TIE_B INTEGER NOT NULL DEFAULT 0, "
                    + "PLAYER_A_FICA_LADO_ESQUERDO INTEGER, "
                    + "LAST_SOMA_MUDAR_CAMPO INTEGER, "
                    + "SET_WIN_PARCIAL INTEGER, "
                    + "CHANGED_SET INTEGER NOT NULL DEFAULT 0"
            + ")";

            // A failure here is only logged, and onCreate still returns normally, so the helper
            // records the version even when the table was not created.
            db.execSQL(CREATE_MATCH_LOG_ROWS_TABLE);

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * An upgrade from version 15 or lower discards every stored row, because the table is dropped
     * and rebuilt empty; an upgrade from 16 or higher runs nothing, so the schema stays as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed and create it again
        if(oldVersion<=15)
        {
            try {
                // IF EXISTS lets the drop succeed even when an earlier onCreate never created the
                // table.
                db.execSQL("DROP TABLE IF EXISTS MATCH_LOG_ROWS");
                onCreate(db);
            }
            catch(Exception ex)
            {
                String r=ex.getMessage();
                Log.d(TAG, r);
            }
        }
    }

    //region   -------------------------------    LOGS   -----------------------------------------//

    // Add a match log
    public void add_Log(match_log m)
    {
        // Maps each match_log field to its column and inserts one row, leaving ID out so SQLite
        // assigns it. insert reports a rejected row (for example a NOT NULL violation) by
        // returning -1 rather than throwing, and that value is not read here.
        try {
            //Get the Data Repository in write mode
            SQLiteDatabase db = this.getWritableDatabase();
            //Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("GUID_MATCH", m.guid_match);
            values.put("ACTION_ID", m.action_id);
            values.put("TIME_APP", m.time_app);
            values.put("CURRENT_SET", m.current_set);
            values.put("SDA_S1", m.sda_s1);
            values.put("SDA_S2", m.sda_s2);
            values.put("SDA_S3", m.sda_s3);
            values.put("SDA_S4", m.sda_s4);
            values.put("SDA_S5", m.sda_s5);
            values.put("SDB_S1", m.sdb_s1);
            values.put("SDB_S2", m.sdb_s2);
            values.put("SDB_S3", m.sdb_s3);
            values.put("SDB_S4", m.sdb_s4);
            values.put("SDB_S5", m.sdb_s5);
            values.put("TIE_A_S1", m.tie_a_s1);
            values.put("TIE_A_S2", m.tie_a_s2);
            values.put("TIE_A_S3", m.tie_a_s3);
            values.put("TIE_A_S4", m.tie_a_s4);
            values.put("TIE_A_S5", m.tie_a_s5);
            values.put("TIE_B_S1", m.tie_b_s1);
            values.put("TIE_B_S2", m.tie_b_s2);
            values.put("TIE_B_S3", m.tie_b_s3);
            values.put("TIE_B_S4", m.tie_b_s4);
            values.put("TIE_B_S5", m.tie_b_s5);
            values.put("PARCIAL_A", m.parcial_a);
            values.put("PARCIAL_B", m.parcial_b);
            values.put("VAL_SET_A", m.val_set_A);
            values.put("VAL_SET_B", m.val_set_B);
            values.put("CURRENT_TIE_A", m.current_tie_a);
            values.put("CURRENT_TIE_B", m.current_tie_b);
            values.put("SIDE_A_SERVE", m.side_a_serve);
            values.put("SHOW_SETS_ID", m.show_sets_id);
            values.put("TIMER_TIME_WHEN_STOPPED", m.timeWhenStopped);
            // Both online ID columns are NOT NULL, so these two fields must hold values for the
            // row to be stored.
            values.put("MATCH_LOG_ID_ONLINE", m.match_log_id_online);
            values.put("MATCH_LOG_ROW_ID_ONLINE", m.match_log_row_id_online);
            // Each boolean is written as 1 or 0 because get_last_log turns only the value 1 back
            // into true.
            if(m.player_A_fica_lado_esquerdo)
                values.put("PLAYER_A_FICA_LADO_ESQUERDO",1);
            else
                values.put("PLAYER_A_FICA_LADO_ESQUERDO",0);
            if(m.set_win_parcial)
                values.put("SET_WIN_PARCIAL",1);
            else
                values.put("SET_WIN_PARCIAL",0);
            if(m.mudou_de_set)
                values.put("CHANGED_SET",1);
            else
                values.put("CHANGED_SET",0);
            values.put("LAST_SOMA_MUDAR_CAMPO", m.last_soma_mudar_campo);

            //Insert it into database
            db.insert("MATCH_LOG_ROWS", null, values);

            // Closing is allowed because SQLiteOpenHelper reopens a closed database on the next
            // get*Database call.
            db.close(); // Closing database connection
        }
        catch (Exception ex)
        {
            String r = ex.getMessage();
            Log.d(TAG, r);
        }
    }

    // Get amount of match logs stored in the database
    public int get_logs_Count() {

        // Counts rows by loading every row into a cursor and reading its size, so the cost grows
        // with the table; 0 is returned on any failure.
        int r=0;
        try {
            String countQuery = "SELECT  * FROM MATCH_LOG_ROWS";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            r=cursor.getCount();
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
        // return count
        return r;
    }

    // Check if a certain match have logs
    public boolean match_have_logs(String guid_match)
    {
        boolean bol=false;
        try
        {
            // LIKE compares case-insensitively for ASCII and treats % and _ in the argument as
            // wildcards, so "ABC" also matches a stored "abc"; the result is true when at least
            // one ID comes back.
            String countQuery = "SELECT ID FROM MATCH_LOG_ROWS WHERE GUID_MATCH LIKE ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, new String[]{guid_match});
            if(cursor.getCount()>0)
                bol=true;
            cursor.close();
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
        return bol;
    }

    // Get the last log row of a certain match
    public match_log get_last_log(String guid_match)
    {
        // Stays null when the match has no rows, which is what callers receive in that case.
        match_log ml=null;
        try
        {
            // ORDER BY ID DESC LIMIT 1 returns at most one row, so the loop body below runs at
            // most once and builds the newest snapshot for this GUID.
            String selectQuery = "SELECT  * FROM MATCH_LOG_ROWS WHERE GUID_MATCH=? ORDER BY ID DESC LIMIT 1";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{guid_match});
            if (cursor.moveToFirst()) {
                do {
                    ml = new match_log();
                    // This local ID is the key that delete_log expects.
                    ml.match_log_row_id = cursor.getInt(cursor.getColumnIndex("ID"));
                    ml.guid_match = cursor.getString(cursor.getColumnIndex("GUID_MATCH"));
                    ml.action_id = cursor.getInt(cursor.getColumnIndex("ACTION_ID"));
                    ml.time_app = cursor.getString(cursor.getColumnIndex("TIME_APP"));
                    ml.current_set = cursor.getInt(cursor.getColumnIndex("CURRENT_SET"));
                    ml.sda_s1 = cursor.getInt(cursor.getColumnIndex("SDA_S1"));
                    ml.sda_s2 = cursor.getInt(cursor.getColumnIndex("SDA_S2"));
                    ml.sda_s3 = cursor.getInt(cursor.getColumnIndex("SDA_S3"));
                    ml.sda_s4 = cursor.getInt(cursor.getColumnIndex("SDA_S4"));
                    ml.sda_s5 = cursor.getInt(cursor.getColumnIndex("SDA_S5"));
                    ml.sdb_s1 = cursor.getInt(cursor.getColumnIndex("SDB_S1"));
                    ml.sdb_s2 = cursor.getInt(cursor.getColumnIndex("SDB_S2"));
                    ml.sdb_s3 = cursor.getInt(cursor.getColumnIndex("SDB_S3"));
                    ml.sdb_s4 = cursor.getInt(cursor.getColumnIndex("SDB_S4"));
                    ml.sdb_s5 = cursor.getInt(cursor.getColumnIndex("SDB_S5"));
                    ml.tie_a_s1 = cursor.getInt(cursor.getColumnIndex("TIE_A_S1"));
                    ml.tie_a_s2 = cursor.getInt(cursor.getColumnIndex("TIE_A_S2"));
                    ml.tie_a_s3 = cursor.getInt(cursor.getColumnIndex("TIE_A_S3"));
                    ml.tie_a_s4 = cursor.getInt(cursor.getColumnIndex("TIE_A_S4"));
                    ml.tie_a_s5 = cursor.getInt(cursor.getColumnIndex("TIE_A_S5"));
                    ml.tie_b_s1 = cursor.getInt(cursor.getColumnIndex("TIE_B_S1"));
                    ml.tie_b_s2 = cursor.getInt(cursor.getColumnIndex("TIE_B_S2"));
                    ml.tie_b_s3 = cursor.getInt(cursor.getColumnIndex("TIE_B_S3"));
                    ml.tie_b_s4 = cursor.getInt(cursor.getColumnIndex("TIE_B_S4"));
                    ml.tie_b_s5 = cursor.getInt(cursor.getColumnIndex("TIE_B_S5"));
                    ml.parcial_a = cursor.getString(cursor.getColumnIndex("PARCIAL_A"));
                    ml.parcial_b = cursor.getString(cursor.getColumnIndex("PARCIAL_B"));
                    // Any stored value other than 1 becomes false, which matches the 1/0 encoding
                    // used by add_Log.
                    if (cursor.getInt(cursor.getColumnIndex("SIDE_A_SERVE")) == 1)
                        ml.side_a_serve = true;
                    else
                        ml.side_a_serve = false;
                    ml.show_sets_id = cursor.getInt(cursor.getColumnIndex("SHOW_SETS_ID"));
                    ml.val_set_A = cursor.getInt(cursor.getColumnIndex("VAL_SET_A"));
                    ml.val_set_B = cursor.getInt(cursor.getColumnIndex("VAL_SET_B"));
                    ml.current_tie_a = cursor.getInt(cursor.getColumnIndex("CURRENT_TIE_A"));
                    ml.current_tie_b = cursor.getInt(cursor.getColumnIndex("CURRENT_TIE_B"));
                    // Read with getLong so the stored timer value is not truncated to int.
                    ml.timeWhenStopped = cursor.getLong(cursor.getColumnIndex("TIMER_TIME_WHEN_STOPPED"));
                    ml.match_log_id_online = cursor.getInt(cursor.getColumnIndex("MATCH_LOG_ID_ONLINE"));
                    ml.match_log_row_id_online = cursor.getInt(cursor.getColumnIndex("MATCH_LOG_ROW_ID_ONLINE"));
                    if (cursor.getInt(cursor.getColumnIndex("PLAYER_A_FICA_LADO_ESQUERDO")) == 1)
                        ml.player_A_fica_lado_esquerdo = true;
                    else
                        ml.player_A_fica_lado_esquerdo = false;
                    if (cursor.getInt(cursor.getColumnIndex("SET_WIN_PARCIAL")) == 1)
                        ml.set_win_parcial = true;
                    else
                        ml.set_win_parcial = false;
                    ml.last_soma_mudar_campo = cursor.getInt(cursor.getColumnIndex("LAST_SOMA_MUDAR_CAMPO"));
                    if (cursor.getInt(cursor.getColumnIndex("CHANGED_SET")) == 1)
                        ml.mudou_de_set = true;
                    else
                        ml.mudou_de_set = false;

                } while (cursor.moveToNext());
        }
        cursor.close();
    }
    catch (Exception ex)
    {
        String r = ex.getMessage();
        Log.d(TAG, r);
    }
    return ml;
}

    // Delete all logs from the match_log table
    public void delete_all_logs()
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null WHERE clause removes every row of every match; the table itself and its
            // schema stay.
            db.delete("MATCH_LOG_ROWS", null, null);
        }
        catch (Exception ex)
        {
            String r = ex.getMessage();
            Log.d(TAG, r);
        }
    }

    // Delete a log from the DB
    public boolean delete_log(int log_id)
    {
        boolean bol=false;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // The int ID is concatenated into the clause; true means at least one row was removed,
            // and an unknown ID gives false.
            if(db.delete("MATCH_LOG_ROWS", "ID=" + log_id, null) >0)
                bol=true;
            else
                bol=false;
        }
        catch (Exception ex)
        {
            String r = ex.getMessage();
            Log.d(TAG, r);
        }
        return bol;
    }

    // Delete the last log of a match
    public boolean delete_last_log_by_match(String guid_match)
    {
        boolean bol=false;
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // The subquery picks this GUID's highest ID. For a GUID with no rows it yields NULL,
            // ID = NULL matches nothing, and the method returns false; with rows 5 and 9 for the
            // GUID, only row 9 is removed.
            if(db.delete("MATCH_LOG_ROWS", "ID = (SELECT Max(ID) FROM MATCH_LOG_ROWS WHERE GUID_MATCH=?)", new String[]{guid_match}) >0)
                bol=true;
            else
                bol=false;
        }
        catch (Exception ex)
        {
            String r = ex.getMessage();
            Log.d(TAG, r);
        }
        return bol;
    }

    // Get the last log id
    public int get_last_log_id(String guid_match)
    {
        // An empty GUID selects the newest ID across all matches, and any other value selects the
        // newest ID of that match. 0 means no row was found, because SQLite rowids start at 1.
        int r=0;
        try {
            String countQuery="";
            String[] args=null;
            if(guid_match.length()>0)
            {
                countQuery = "SELECT ID FROM MATCH_LOG_ROWS WHERE GUID_MATCH=? ORDER BY ID DESC LIMIT 1";
                args = new String[]{guid_match};
            }
            else
                countQuery = "SELECT ID FROM MATCH_LOG_ROWS ORDER BY ID DESC LIMIT 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, args);
            if (cursor.moveToFirst()) {
                do
                    {
                        // LIMIT 1 makes this assignment run at most once.
                        r=cursor.getInt(cursor.getColumnIndex("ID"));
                        } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
        // return last id
        return r;
    }

    // Get match_log on online mode - log id
    public int get_match_log_id_online_by_LogID(int log_id)
    {
        int r=0;
        try {
            // Returns 0 when no row has this ID, which cannot be told apart from a stored 0;
            // SQLite matches the lowercase id against the ID column because column names are
            // case-insensitive.
            String sql="SELECT MATCH_LOG_ID_ONLINE FROM MATCH_LOG_ROWS WHERE id=" + log_id;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do
                {
                    r=cursor.getInt(cursor.getColumnIndex("MATCH_LOG_ID_ONLINE"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
        // return match log id online
        return r;
    }
    // Get match_log on online mode - log row id
    public int get_match_log_row_id_online_by_LogID(int log_id)
    {
        int r=0;
        try {
            // Same lookup as above, reading MATCH_LOG_ROW_ID_ONLINE instead; 0 again doubles as
            // "not found".
            String sql="SELECT MATCH_LOG_ROW_ID_ONLINE FROM MATCH_LOG_ROWS WHERE id=" + log_id;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do
                {
                    r=cursor.getInt(cursor.getColumnIndex("MATCH_LOG_ROW_ID_ONLINE"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
        // return match log row id online
        return r;
    }

//endregion
}

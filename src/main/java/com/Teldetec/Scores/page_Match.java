/*
 * Scores a live tennis match. It loads the match by guid_match from a web service, restores the
 * newest locally saved log row, and then turns button presses into points, games, sets,
 * tie-breaks, serve changes and changes of ends. A point-deciding click goes from Click_Points to
 * Set_Points, which on a won game calls Soma_Game and If_Next_Set; serve and ends are settled by
 * mudar_servico and mudar_campo, and the point is then snapshotted by new_log_row, which uploads
 * it and stores it through DatabaseHelper. All score state lives in activity fields that these
 * methods read and write in that order. load_last_log rebuilds those fields from the newest row,
 * which is also how Undo works: delete the newest row, then reload.
 */
package com.Teldetec.Scores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Teldetec.Scores.objs.Match;
import com.Teldetec.Scores.objs.User;
import com.Teldetec.Scores.objs.match_log;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two sides are tracked under the same letters. Scores, the top labels, lbl_a_set/lbl_b_set, the
 * lbl_sda/lbl_sdb labels and playerA_servico refer to player A or B as loaded. The btn_A/btn_B
 * buttons and lbl_bottom_player_a/b refer to screen positions, and player_A_fica_lado_esquerdo
 * tells which player occupies each one. Set_Points and servico translate between the two.
 */
public class page_Match extends AppCompatActivity {

    private static final String TAG = page_Match.class.getSimpleName();
    /**
     * Queue of score snapshots waiting to be uploaded and stored locally; import_log_to_list
     * appends to it and importar_logs drains it from the head.
     */
    ArrayList<match_log> list_importar_logs = new ArrayList<match_log>();

    /**
     * Action codes written as action_id in each log row and compared in load_last_log. Each side B
     * code is its side A counterpart plus 20, for example SIDE_A_ACE 1 and SIDE_B_ACE 21, and NONE
     * is 0.
     */
    public enum enum_btn_actions
    {
        NONE(0), SIDE_A_ACE(1), SIDE_A_FAULT(2), SIDE_A_DOUBLE_FAULT(3), SIDE_A_WINNER_POINT(4), SIDE_A_FORCED_ERROR(6), SIDE_A_UNFORCED_ERROR(7), SIDE_A_SERVICE_WINNER(8), SIDE_A_RETURN_WINNER(9), SIDE_A_RETURN_ERROR(10)
        , SIDE_B_ACE(21), SIDE_B_FAULT(22), SIDE_B_DOUBLE_FAULT(23), SIDE_B_WINNER_POINT(24), SIDE_B_FORCED_ERROR(26), SIDE_B_UNFORCED_ERROR(27), SIDE_B_SERVICE_WINNER(28), SIDE_B_RETURN_WINNER(29), SIDE_B_RETURN_ERROR(30);

        public int val;

        private enum_btn_actions(int valor) {
            this.val = valor;
        }

        public int getValue() {
            return val;
        }

    }
    /**
     * Online id of the match log: created by async_get_match when there is no local row, or
     * restored from the newest row, and copied into every snapshot.
     */
    int match_log_id_online = 0;
    /**
     * Online id returned for the most recently uploaded row; importar_logs updates it, each new
     * snapshot carries it, and Undo looks it up for the row it deletes.
     */
    int match_log_row_id_online = 0;
    /**
     * Scoring mode, kept as its int val in show_sets and saved as show_sets_id. The modes are
     * plain game points, advantage after deuce, a tie-break to 7, and a super tie-break to 10
     * counted in val_set_A and val_set_B.
     */
    public enum enum_actions
    {
        show_jogos(1), show_vantagens(2), show_TieBreak(3), super_tie_break(4);
        public int val;
        private enum_actions(int valor) {
            this.val = valor;
        }
    }
    /**
     * Local id of the newest log row, 0 when the match has none; at start it decides whether
     * async_get_match opens a new online match log.
     */
    int last_log_row_id = 0;
    /**
     * Game or point total at which ends last changed, so mudar_campo does not switch twice at the
     * same total.
     */
    int last_soma_mudar_campo = 0;
    DatabaseHelper db;

    /**
     * Action of the latest click, written into the next snapshot; a first fault sets it without
     * writing a row.
     */
    enum_btn_actions clicked_action = enum_btn_actions.NONE;
    /**
     * User codes and device text, passed only to new_match_log when a new online match log is
     * opened.
     */
    int codply = 0;
    int codlog = 0;
    String device_name;


    /**
     * True while player A serves, whichever screen position player A holds; servico maps it to a
     * button side.
     */
    Boolean playerA_servico = true;
    /**
     * Whether m_chronometer is running; Click_Points starts it on the first click and
     * clear_all_values clears the flag.
     */
    Boolean started_chronometer = false;
    /**
     * Set by the ball-in-play button and cleared after each decided point; servico shows rally
     * buttons while it is true and serve buttons otherwise.
     */
    Boolean ball_in_play = false;
    /**
     * set_win_parcial and side_a_winner_this_game are true in the snapshot written by a game win;
     * importar_logs turns them into a "win" partial for the winner.
     */
    Boolean set_win_parcial = false;
    Boolean side_a_winner_this_game = false;
    /**
     * Set by If_Next_Set when a set ends and the match goes on, so the snapshot of that game is
     * uploaded under the set just finished; cleared by the next click.
     */
    Boolean mudou_de_set = false;
    /**
     * Singles plays advantage at 40-40, while doubles wins the game on the next point; load_match
     * sets this when both second-player fields are 0.
     */
    Boolean jogo_de_singulares = false;
    /**
     * True after the game that switched into a tie-break or super tie-break, so mudar_servico
     * flips serve for that game; cleared by the next click.
     */
    Boolean mudei_para_tieBreak = false;

    /**
     * Response of the last web call: load_match replaces it with its obj child, and
     * async_delete_match_log_row_online overwrites it.
     */
    JSONObject obj_match = null;
    String guid_match = "";

    Match m;

    /**
     * Match rules set by Reset_objects: topval games win a set, max_set is the most sets, suptie
     * is the set played as a super tie-break (0 for none), and metade_max_sets is the number of
     * sets needed to win.
     */
    int topval = 0;
    int suptie = 0;
    int max_set = 0;
    /**
     * Match clock reading in milliseconds at the last click, stored in each row so the clock
     * resumes from it after a reload.
     */
    long timeWhenStopped = 0L;
    double metade_max_sets = 0;

    /**
     * 1-based index of the set being scored, used to pick the per-set fields 1 to 5.
     */
    public int Current_Set = 1;
    /**
     * True when player A holds the lbl_bottom_player_a position and scores with the btn_A buttons;
     * mudar_campo toggles it at each change of ends.
     */
    boolean player_A_fica_lado_esquerdo = false;
    /**
     * True until async_get_match finishes. While it is true, load_last_log skips its check for an
     * empty log, because Reset_objects has already set 0-0.
     */
    boolean first_load = false;
    /**
     * Current scoring mode, one of the enum_actions values.
     */
    int show_sets = enum_actions.show_jogos.val;

    /**
     * Tie-break points per set for each player, 0 when the set had no tie-break; shown as a
     * superscript beside the set loser's games.
     */
    int Tie1_A;
    int Tie2_A;
    int Tie3_A;
    int Tie4_A;
    int Tie5_A;

    int Tie1_B;
    int Tie2_B;
    int Tie3_B;
    int Tie4_B;
    int Tie5_B;

    /**
     * Points in the tie-break being played; reset to 0 when a set ends.
     */
    int Current_A_TieBreak;
    int Current_B_TieBreak;

    /**
     * Games per set for player A (sda) and player B (sdb); a super tie-break set holds its final
     * points instead, for example 10 and 8.
     */
    int sda_s1;
    int sda_s2;
    int sda_s3;
    int sda_s4;
    int sda_s5;

    int sdb_s1;
    int sdb_s2;
    int sdb_s3;
    int sdb_s4;
    int sdb_s5;

    boolean Vantagem_A;
    boolean Vantagem_B;

    /**
     * Current game points as 0, 15, 30 or 40 in the game modes, or plain points during a super
     * tie-break.
     */
    int val_set_A;
    int val_set_B;

    TextView lbl_type_match;
    public Chronometer m_chronometer;
    /**
     * Restarted from zero after every click except ball in play, so it shows the time since the
     * last action; m_chronometer keeps the overall match time.
     */
    public Chronometer chronometer_2;
    Button btn_A_ace;
    Button btn_A_service_winner;
    Button btn_A_return_winner;
    Button btn_A_fault;
    Button btn_A_return_error;
    Button btn_A_winner;
    Button btn_A_f_error;
    Button btn_A_unf_error;
    Button btn_B_ace;
    Button btn_B_service_winner;
    Button btn_B_return_winner;
    Button btn_B_fault;
    Button btn_B_return_error;
    Button btn_B_winner;
    Button btn_B_f_error;
    Button btn_B_unf_error;
    Button btn_ball_in_play;
    TextView lbl_top_player_a;
    TextView lbl_top_player_b;
    TextView lbl_bottom_player_a;
    TextView lbl_bottom_player_b;
    TextView lbl_a_set;
    TextView lbl_b_set;
    TextView lbl_info_set;
    TextView lbl_sda_s1;
    TextView lbl_sda_s2;
    TextView lbl_sda_s3;
    TextView lbl_sda_s4;
    TextView lbl_sda_s5;
    TextView lbl_sdb_s1;
    TextView lbl_sdb_s2;
    TextView lbl_sdb_s3;
    TextView lbl_sdb_s4;
    TextView lbl_sdb_s5;

    /**
     * Faults in the current point for each screen side: 1 after a first-serve fault, back to 0
     * when a point is decided.
     */
    int fault_A = 0;
    int fault_B = 0;

    LinearLayout panel_loader;
    CoordinatorLayout panel_match;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_match);
        db = new DatabaseHelper(this);
        initToolbar();

        first_load = true;
        Bundle b = getIntent().getExtras();
        // Both extras default to 1, meaning player A serves and holds the btn_A position.
        int quem_serve = 0;
        int quem_fica_lado_esquerdo = 0;
        if (b != null)
        {
            guid_match = b.getString("guid_match");
            if (guid_match.length()>0)
            {
                quem_serve = b.getInt("quem_serve", 1);
                quem_fica_lado_esquerdo = b.getInt("quem_fica_lado_esquerdo", 1);

                if (quem_serve==1) {playerA_servico = true;} else {playerA_servico = false;}
                if (quem_fica_lado_esquerdo==1) {player_A_fica_lado_esquerdo = true;} else {player_A_fica_lado_esquerdo = false;}

                User u = new User();
                u.load_user(this);
                codply = u.codply;
                codlog = u.codlog;

                // Read before the background fetch, because async_get_match treats 0 here as a new
                // match and opens an online match log.
                last_log_row_id = db.get_last_log_id(guid_match);
                device_name = Build.MODEL + " - " + Build.MANUFACTURER;

                // The match fetch and the online log creation run off the UI thread; onPostExecute
                // then binds the views and restores the score.
                async_get_match task = new async_get_match(this);
                task.execute();

            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:

                break;
        }
    }

    public void initToolbar()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Match");
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        catch (Exception ex)
        {
            String ed = ex.getMessage();
            Log.d(TAG, ed);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_match, menu);
        return true;
    }
    /**
     * Only the undo item is handled here; the toolbar's navigation button uses the listener set in
     * initToolbar.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        if (item.getItemId() == R.id.action_undo) {
            Undo();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    public void load_match()
    {
        // obj_match stays null when the background fetch threw, and then nothing is loaded.
        if (obj_match != null)
        {
            int ErrorCode = obj_match.optInt("ErrorCode");
            if (ErrorCode == 0)
            {
                try {
                    // Replaces the response with its payload, so later reads of obj_match see the
                    // match itself.
                    obj_match = obj_match.getJSONObject("obj");
                    m = new Match();
                    m.load_match_by_JSONObject(obj_match, false);
                    // A match with no second player on either side is singles, which turns on
                    // advantage scoring in Set_Points.
                    if (m.side_a_2 == 0  && m.side_b_2 == 0)
                    {
                        jogo_de_singulares = true;
                    }
                    // Views must be bound and reset to 0-0 before load_last_log overwrites them
                    // with the newest row.
                    get_objects();
                    load_last_log();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(),obj_match.optString("ErrorMessage"), Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void load_last_log()
    {
        try {
            // Rebuilds every score field from the newest local row; it serves both the first load
            // and Undo.
            match_log ml = db.get_last_log(guid_match);
            fault_A = 0;
            fault_B = 0;
            if (ml != null)
            {
                last_log_row_id = ml.match_log_row_id;
                match_log_id_online = ml.match_log_id_online;
                match_log_row_id_online = ml.match_log_row_id_online;

                // When the newest row records a first-serve fault, the state is restored as a
                // pending second serve.
                if (ml.action_id==enum_btn_actions.SIDE_A_FAULT.getValue())
                {
                    clicked_action = enum_btn_actions.NONE;
                    fault_A = 1;
                }
                else if (ml.action_id==enum_btn_actions.SIDE_B_FAULT.getValue())
                {
                    clicked_action = enum_btn_actions.NONE;
                    fault_B = 1;
                }

                // Serve and ends are restored before servico runs, because servico reads them to
                // choose which buttons to show.
                playerA_servico = ml.side_a_serve;
                Current_Set = ml.current_set;
                last_soma_mudar_campo = ml.last_soma_mudar_campo;
                player_A_fica_lado_esquerdo = ml.player_A_fica_lado_esquerdo;
                servico();
                if (!player_A_fica_lado_esquerdo)
                {
                    lbl_bottom_player_a.setText(m.side_b_txt);
                    lbl_bottom_player_b.setText(m.side_a_txt);

                } else {
                    lbl_bottom_player_a.setText(m.side_a_txt);
                    lbl_bottom_player_b.setText(m.side_b_txt);
                }


                sda_s1 = ml.sda_s1;
                sda_s2 = ml.sda_s2;
                sda_s3 = ml.sda_s3;
                sda_s4 = ml.sda_s4;
                sda_s5 = ml.sda_s5;
                sdb_s1 = ml.sdb_s1;
                sdb_s2 = ml.sdb_s2;
                sdb_s3 = ml.sdb_s3;
                sdb_s4 = ml.sdb_s4;
                sdb_s5 = ml.sdb_s5;
                Tie1_A = ml.tie_a_s1;
                Tie2_A = ml.tie_a_s2;
                Tie3_A = ml.tie_a_s3;
                Tie4_A = ml.tie_a_s4;
                Tie5_A = ml.tie_a_s5;
                Tie1_B = ml.tie_b_s1;
                Tie2_B = ml.tie_b_s2;
                Tie3_B = ml.tie_b_s3;
                Tie4_B = ml.tie_b_s4;
                Tie5_B = ml.tie_b_s5;



                // Only the clock text is restored; the running base is rebuilt from
                // timeWhenStopped on the next click.
                m_chronometer.setText(ml.time_app);
                val_set_A = ml.val_set_A;
                val_set_B = ml.val_set_B;
                Current_A_TieBreak = ml.current_tie_a;
                Current_B_TieBreak = ml.current_tie_b;





                show_sets = ml.show_sets_id;
                timeWhenStopped = ml.timeWhenStopped;
                Vantagem_A = false;
                Vantagem_B = false;

                // The partial texts logged from lbl_a_set/lbl_b_set tell who holds advantage. If
                // neither contains AD, both flags stay false and the labels keep their earlier
                // text.
                if (show_sets == enum_actions.show_vantagens.val)
                {
                    if (ml.parcial_a.contains("AD"))
                    {
                        Vantagem_A = true;
                        lbl_a_set.setText("AD");
                        lbl_b_set.setText(String.valueOf(val_set_B));
                    } else if (ml.parcial_b.contains("AD")) {
                        Vantagem_B = true;
                        lbl_a_set.setText(String.valueOf(val_set_A));
                        lbl_b_set.setText("AD");
                    }
                    lbl_a_set.setVisibility(View.VISIBLE);
                    lbl_b_set.setVisibility(View.VISIBLE);
                } else if (show_sets == enum_actions.show_jogos.val || show_sets == enum_actions.super_tie_break.val) {
                    // At 0-0 the game labels are hidden, matching show_val_sets.
                    if (val_set_A == 0 && val_set_B == 0)
                    {
                        lbl_a_set.setText("");
                        lbl_b_set.setText("");
                        lbl_a_set.setVisibility(View.GONE);
                        lbl_b_set.setVisibility(View.GONE);
                    } else {
                        lbl_a_set.setText(String.valueOf(val_set_A));
                        lbl_b_set.setText(String.valueOf(val_set_B));
                        lbl_a_set.setVisibility(View.VISIBLE);
                        lbl_b_set.setVisibility(View.VISIBLE);
                    }
                } else if (show_sets == enum_actions.show_TieBreak.val) {
                    lbl_a_set.setText(String.valueOf(Current_A_TieBreak));
                    lbl_b_set.setText(String.valueOf(Current_B_TieBreak));
                    lbl_a_set.setVisibility(View.VISIBLE);
                    lbl_b_set.setVisibility(View.VISIBLE);
                }

                // All set labels are hidden first, so sets beyond the restored Current_Set
                // disappear after an Undo; then sets 1 to Current_Set are shown again.
                Esconder_lbl_sets();
                Show_Set_Results(true);

                // The between-points clock is not stored, so it restarts from zero.
                chronometer_2.setBase(SystemClock.elapsedRealtime());
                chronometer_2.start();
            }
            // After the first load, for example from Undo, an emptied log resets the score to the
            // start of the match.
            if (!first_load)
            {
                last_log_row_id = db.get_last_log_id(guid_match);
                if (last_log_row_id==0){clear_all_values();}
            }
        } catch (Exception ex) {
            String ed = ex.getMessage();
            Log.d("MatchScores", ed);
        }
    }
    public void Click_Points(View v)
    {
        // Cleared on every click, so only the game that enters a tie-break leaves it set for
        // mudar_servico.
        mudei_para_tieBreak = false;
        // When the match is already over, the click only shows the result alert.
        if (jogo_acabou(true)) {} else {
            if (started_chronometer == false) {
                // Setting the base to elapsedRealtime minus timeWhenStopped resumes the match
                // clock at the stored reading; for example 125000 ms shows 02:05.
                m_chronometer.setBase(SystemClock.elapsedRealtime() - timeWhenStopped);
                m_chronometer.start();
                started_chronometer = true;
            }

            // Refreshed on every click, so the next snapshot stores the current match time.
            timeWhenStopped = SystemClock.elapsedRealtime() - m_chronometer.getBase();

            // These flags describe only the click that set them, so they are cleared before the
            // new action.
            if (mudou_de_set) {
                mudou_de_set = false;
            }
            set_win_parcial = false;

            Boolean clear_timer = true;
            // Each button names an action and the player who scores. Winners, aces and service or
            // return winners score for the button's side; errors and double faults score for the
            // other side. Set_Points then maps the screen side to a player.
            switch (v.getId())
            {
                case R.id.btn_A_simple_point:
                    clicked_action = enum_btn_actions.SIDE_A_WINNER_POINT;
                    Set_Points(true);
                    break;
                case R.id.btn_B_simple_point:
                    clicked_action = enum_btn_actions.SIDE_B_WINNER_POINT;
                    Set_Points(false);
                    break;
                case R.id.btn_A_ace:
                    clicked_action = enum_btn_actions.SIDE_A_ACE;
                    Set_Points(true);
                    break;
                case R.id.btn_A_service_winner:
                    clicked_action = enum_btn_actions.SIDE_A_SERVICE_WINNER;
                    Set_Points(true);
                    break;
                case R.id.btn_A_return_winner:
                    clicked_action = enum_btn_actions.SIDE_A_RETURN_WINNER;
                    Set_Points(true);
                    break;
                case R.id.btn_A_fault:
                    // A first fault only records the action and prompts a second serve, without
                    // writing a log row. A second fault makes a double fault and gives the point
                    // to the other side.
                    fault_A += 1;
                    if (fault_A== 0 || fault_A == 2) {
                        clicked_action = enum_btn_actions.SIDE_A_DOUBLE_FAULT;
                        fault_A = 0;
                        Set_Points(false);
                    } else {
                        clicked_action = enum_btn_actions.SIDE_A_FAULT;
                        lbl_info_set.setText("Second Serve");
                    }
                    break;
                case R.id.btn_A_return_error:
                    clicked_action = enum_btn_actions.SIDE_A_RETURN_ERROR;
                    Set_Points(false);
                    break;
                case R.id.btn_A_winner:
                    clicked_action = enum_btn_actions.SIDE_A_WINNER_POINT;
                    Set_Points(true);
                    break;
                case R.id.btn_A_f_error:
                    clicked_action = enum_btn_actions.SIDE_A_FORCED_ERROR;
                    Set_Points(false);
                    break;
                case R.id.btn_A_unf_error:
                    clicked_action = enum_btn_actions.SIDE_A_UNFORCED_ERROR;
                    Set_Points(false);
                    break;
                case R.id.btn_B_ace:
                    clicked_action = enum_btn_actions.SIDE_B_ACE;
                    Set_Points(false);
                    break;
                case R.id.btn_B_service_winner:
                    clicked_action = enum_btn_actions.SIDE_B_SERVICE_WINNER;
                    Set_Points(false);
                    break;
                case R.id.btn_B_return_winner:
                    clicked_action = enum_btn_actions.SIDE_B_RETURN_WINNER;
                    Set_Points(false);
                    break;
                case R.id.btn_B_fault:
                    fault_B += 1;
                    if (fault_B== 0 || fault_B == 2) {
                        clicked_action = enum_btn_actions.SIDE_B_DOUBLE_FAULT;
                        fault_B = 0;
                        Set_Points(true);
                    } else {
                        clicked_action = enum_btn_actions.SIDE_B_FAULT;
                        lbl_info_set.setText("Second Serve");
                    }
                    break;
                case R.id.btn_B_return_error:
                    clicked_action = enum_btn_actions.SIDE_B_RETURN_ERROR;
                    Set_Points(true);
                    break;
                case R.id.btn_B_winner:
                    clicked_action = enum_btn_actions.SIDE_B_WINNER_POINT;
                    Set_Points(false);
                    break;
                case R.id.btn_B_f_error:
                    clicked_action = enum_btn_actions.SIDE_B_FORCED_ERROR;
                    Set_Points(true);
                    break;
                case R.id.btn_B_unf_error:
                    clicked_action = enum_btn_actions.SIDE_B_UNFORCED_ERROR;
                    Set_Points(true);
                    break;
                case R.id.btn_ball_in_play:
                    // Ball in play only swaps the buttons to rally outcomes; it decides no point.
                    clear_timer = false;
                    ball_in_play = true;
                    servico();
                    break;
            }
            // After every click except ball in play, including a first fault, the between-points
            // clock restarts from zero unless the match is now over.
            if (clear_timer) {
                if (jogo_acabou(false)) {} else {
                    chronometer_2.setBase(SystemClock.elapsedRealtime());
                    chronometer_2.start();
                }
            }
        }
    }

    /**
     * Scores one point for a screen side and advances the game, tie-break or super tie-break. The
     * boolean is flipped when player A is not at the btn_A position, so after that step it means
     * player A.
     */
    public void Set_Points(boolean add_points_to_A) {
        fault_A = 0;
        fault_B = 0;
        side_a_winner_this_game = false;

        // Example: with player A at the btn_B position, a btn_A winner passes true, which becomes
        // false, a point for player B.
        if (!player_A_fica_lado_esquerdo)
        {
            if (add_points_to_A) {add_points_to_A = false;} else {add_points_to_A = true;}
        }


        // The game labels are hidden at 0-0, so the first point of a game shows them again.
        if (lbl_b_set.getVisibility() == View.GONE)
        {
            lbl_a_set.setVisibility(View.VISIBLE);
            lbl_b_set.setVisibility(View.VISIBLE);
        }

        // Advantage mode: the player holding advantage wins the game, while a point against that
        // player returns to deuce, with both at 40 and plain game mode again.
        if (show_sets == enum_actions.show_vantagens.val) {
            if (add_points_to_A) {
                if (Vantagem_A) {
                    Soma_Game(true);
                } else if (Vantagem_B) {
                    Vantagem_A = false;
                    Vantagem_B = false;
                    show_sets = enum_actions.show_jogos.val;
                    show_val_sets();
                    new_log_row();
                }
            } else {
                if (Vantagem_B) {
                    Soma_Game(false);
                } else if (Vantagem_A) {
                    Vantagem_A = false;
                    Vantagem_B = false;
                    show_sets = enum_actions.show_jogos.val;
                    show_val_sets();
                    new_log_row();
                }
            }
        } else if (show_sets == enum_actions.show_jogos.val) {
            if (add_points_to_A) {

                // Game-point ladder: 0 to 15 to 30 by adding 15, then 30 to 40 by adding 10. A
                // point at 40 wins the game unless the other side is also at 40.
                if (val_set_A == 40) {
                    if (val_set_B == 40) {
                        // At 40-40, singles goes to advantage while doubles wins the game on this
                        // point.
                        if (jogo_de_singulares) {
                            Vantagem_A = true;
                            show_sets = enum_actions.show_vantagens.val;
                            show_val_sets();
                            new_log_row();
                        } else
                        {
                            Soma_Game(true);
                        }
                    } else {
                        Soma_Game(true);
                    }

                } else if (val_set_A == 30) {
                    val_set_A += 10; // 40
                    show_val_sets();
                    // Serve and ends do not change within a game, so only the labels and the
                    // snapshot are updated.
                    new_log_row();
                } else {
                    val_set_A += 15;
                    show_val_sets();
                    new_log_row();
                }
            } else {
                if (val_set_B == 40) {
                    if (val_set_A == 40) {
                        if (jogo_de_singulares) {
                            Vantagem_B = true;
                            show_sets = enum_actions.show_vantagens.val;
                            show_val_sets();
                            new_log_row();
                        } else
                        {
                            Soma_Game(false);
                        }
                    } else {
                        Soma_Game(false);
                    }
                } else {
                    if (val_set_B == 30) {
                        val_set_B += 10; // 40
                        show_val_sets();
                        new_log_row();
                    } else {
                        val_set_B += 15;
                        show_val_sets();
                        new_log_row();
                    }
                }
            }
        } else if (show_sets == enum_actions.show_TieBreak.val) {
            // Tie-break to 7 with a 2-point lead: 7-5 wins the game through Soma_Game, while 7-6
            // plays on. Serve and ends are checked after every point that does not end it.
            if (add_points_to_A) {
                Current_A_TieBreak += 1;
            } else {
                Current_B_TieBreak += 1;
            }
            if (Current_A_TieBreak >= 7 || Current_B_TieBreak >= 7) {
                if (Current_A_TieBreak > Current_B_TieBreak) {
                    if (Current_A_TieBreak - Current_B_TieBreak >= 2) {
                        Soma_Game(true);
                    } else {
                        show_val_sets();
                        mudar_servico();
                        new_log_row();
                    }
                } else if (Current_B_TieBreak > Current_A_TieBreak) {
                    if (Current_B_TieBreak - Current_A_TieBreak >= 2) {
                        Soma_Game(false);
                    } else {
                        show_val_sets();
                        mudar_servico();
                        new_log_row();
                    }
                } else {
                    show_val_sets();
                    mudar_servico();
                    new_log_row();
                }
            } else {
                show_val_sets();
                mudar_servico();
                new_log_row();
            }
        } else if (show_sets == enum_actions.super_tie_break.val){
            // Super tie-break to 10 with a 2-point lead, counted in val_set_A and val_set_B: 10-8
            // wins, 10-9 plays on.
            if (add_points_to_A) {
                val_set_A += 1;
            } else {
                val_set_B += 1;
            }
            if (val_set_A >= 10 || val_set_B >= 10) {
                if (val_set_A > val_set_B) {
                    if (val_set_A - val_set_B >= 2) {
                        Soma_Game(true);
                    } else {
                        show_val_sets();
                        mudar_servico();
                        new_log_row();
                    }
                } else if (val_set_B > val_set_A) {
                    if (val_set_B - val_set_A >= 2) {
                        Soma_Game(false);
                    } else {
                        show_val_sets();
                        mudar_servico();
                        new_log_row();
                    }
                } else {
                    show_val_sets();
                    mudar_servico();
                    new_log_row();
                }
            } else {
                show_val_sets();
                mudar_servico();
                new_log_row();
            }
        }
        // Relabels after a game win too, since If_Next_Set may have reset the points or changed
        // the mode, then returns the buttons to serve for the next point.
        show_val_sets();
        ball_in_play = false;
        servico();

    }

    /**
     * Writes the current game, advantage or tie-break score into lbl_a_set and lbl_b_set.
     * import_log_to_list reads these texts, so this must run before new_log_row.
     */
    public void show_val_sets() {
        try{
            if (show_sets == enum_actions.show_vantagens.val) {
                if (Vantagem_A) {
                    lbl_a_set.setText("AD");
                    lbl_b_set.setText(String.valueOf(val_set_B));
                } else {
                    lbl_a_set.setText(String.valueOf(val_set_A));
                    lbl_b_set.setText("AD");
                }
            } else if (show_sets == enum_actions.show_jogos.val || show_sets == enum_actions.super_tie_break.val) {
                // At 0-0 the labels are emptied and hidden; otherwise only the text changes, and
                // visibility is left to the caller.
                if (val_set_A == 0 && val_set_B == 0)
                {
                    lbl_a_set.setText("");
                    lbl_b_set.setText("");
                    lbl_a_set.setVisibility(View.GONE);
                    lbl_b_set.setVisibility(View.GONE);
                } else {
                    lbl_a_set.setText(String.valueOf(val_set_A));
                    lbl_b_set.setText(String.valueOf(val_set_B));
                }
            } else if (show_sets == enum_actions.show_TieBreak.val) {
                lbl_a_set.setText(String.valueOf(Current_A_TieBreak));
                lbl_b_set.setText(String.valueOf(Current_B_TieBreak));
            }
        }
        catch (Exception ex)
        {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }

    }
    /**
     * Writes set scores into the set labels and makes them visible: only the current set when
     * show_all is false, every set up to Current_Set when it is true. A set with tie-break points
     * shows them as a superscript on the side with fewer games; for example, 7-6 with a 7-5
     * tie-break gives B "6" with superscript 5. Labels are never hidden here.
     */
    public void Show_Set_Results(boolean show_all) {
        boolean show_lbl = false;

        if (Current_Set == 1 || (show_all && Current_Set >= 1)) {
            if (Tie1_A > 0 || Tie1_B > 0) {
                if (sda_s1 > sdb_s1) {
                    lbl_sda_s1.setText(String.valueOf(sda_s1));
                    lbl_sdb_s1.setText(Html.fromHtml(String.valueOf(sdb_s1)+ "<sup><small>"+Tie1_B+"</small></sup>"));
                } else {
                    lbl_sda_s1.setText(Html.fromHtml(String.valueOf(sda_s1)+ "<sup><small>"+Tie1_A+"</small></sup>"));
                    lbl_sdb_s1.setText(String.valueOf(sdb_s1));
                }
            } else {
                lbl_sda_s1.setText(String.valueOf(sda_s1));
                lbl_sdb_s1.setText(String.valueOf(sdb_s1));
            }
            if (lbl_sdb_s1.getVisibility() == View.GONE) {
                lbl_sda_s1.setVisibility(View.VISIBLE);
                lbl_sdb_s1.setVisibility(View.VISIBLE);
            }
        }
        if (Current_Set == 2 || (show_all && Current_Set >= 2)) {
            if (Tie2_A > 0 || Tie2_B > 0) {
                if (sda_s2 > sdb_s2) {
                    lbl_sda_s2.setText(String.valueOf(sda_s2));
                    lbl_sdb_s2.setText(Html.fromHtml(String.valueOf(sdb_s2)  + "<sup><small>"+Tie2_B+"</small></sup>"));
                } else {
                    lbl_sda_s2.setText(Html.fromHtml(String.valueOf(sda_s2)  + "<sup><small>"+Tie2_A+"</small></sup>"));
                    lbl_sdb_s2.setText(String.valueOf(sdb_s2));
                }
            } else {
                lbl_sda_s2.setText(String.valueOf(sda_s2));
                lbl_sdb_s2.setText(String.valueOf(sdb_s2));
            }
            if (lbl_sdb_s2.getVisibility() == View.GONE) {
                lbl_sda_s2.setVisibility(View.VISIBLE);
                lbl_sdb_s2.setVisibility(View.VISIBLE);
            }
        }

        if (Current_Set == 3 ||(show_all && Current_Set >= 3) ) {

            if (Tie3_A > 0 || Tie3_B > 0) {
                if (sda_s3 > sdb_s3) {
                    lbl_sda_s3.setText(String.valueOf(sda_s3));
                    lbl_sdb_s3.setText(Html.fromHtml(String.valueOf(sdb_s3)  + "<sup><small>"+Tie3_B+"</small></sup>"));
                } else {
                    lbl_sda_s3.setText(Html.fromHtml(String.valueOf(sda_s3) + "<sup><small>"+Tie3_A+"</small></sup>"));
                    lbl_sdb_s3.setText(String.valueOf(sdb_s3));
                }
            } else {
                lbl_sda_s3.setText(String.valueOf(sda_s3));
                lbl_sdb_s3.setText(String.valueOf(sdb_s3));
            }


            // While the current set is the super tie-break set, set 3 shows only once it has a
            // stored score; otherwise it shows whenever it is reached.
            if (suptie > 0) {
                if (Current_Set == suptie) {
                    if (sda_s3 > 0 || sdb_s3 > 0) {
                        show_lbl = true;
                    }
                } else {
                    show_lbl = true;
                }
            } else {
                show_lbl = true;
            }

            if (show_lbl) {
                if (lbl_sdb_s3.getVisibility() == View.GONE) {
                    lbl_sda_s3.setVisibility(View.VISIBLE);
                    lbl_sdb_s3.setVisibility(View.VISIBLE);
                }
            }
        }

        if (Current_Set == 4 || (show_all && Current_Set >= 4)) {
            if (Tie4_A > 0 || Tie4_B > 0) {
                if (sda_s4 > sdb_s4) {
                    lbl_sda_s4.setText(String.valueOf(sda_s4));
                    lbl_sdb_s4.setText(Html.fromHtml(String.valueOf(sdb_s4)  + "<sup><small>"+Tie4_B+"</small></sup>"));
                } else {
                    lbl_sda_s4.setText(Html.fromHtml(String.valueOf(sda_s4) + "<sup><small>"+Tie4_A+"</small></sup>"));
                    lbl_sdb_s4.setText(String.valueOf(sdb_s4));
                }
            } else {
                lbl_sda_s4.setText(String.valueOf(sda_s4));
                lbl_sdb_s4.setText(String.valueOf(sdb_s4));
            }
            // Sets 4 and 5 show only once a game has been stored in them.
            if (sda_s4 > 0 || sdb_s4 > 0) {
                if (lbl_sdb_s4.getVisibility() == View.GONE) {
                    lbl_sda_s4.setVisibility(View.VISIBLE);
                    lbl_sdb_s4.setVisibility(View.VISIBLE);
                }
            }
        }


        if (Current_Set == 5  ||  (show_all && Current_Set >= 5)) {
            if (Tie5_A > 0 || Tie5_B > 0) {
                if (sda_s5 > sdb_s5) {
                    lbl_sda_s5.setText(String.valueOf(sda_s5));
                    lbl_sdb_s5.setText(Html.fromHtml(String.valueOf(sdb_s5)  + "<sup><small>"+Tie5_B+"</small></sup>"));
                } else {
                    lbl_sda_s5.setText(Html.fromHtml(String.valueOf(sda_s5) + "<sup><small>"+Tie5_A+"</small></sup>"));
                    lbl_sdb_s5.setText(String.valueOf(sdb_s5));
                }
            } else {
                lbl_sda_s5.setText(String.valueOf(sda_s5));
                lbl_sdb_s5.setText(String.valueOf(sdb_s5));
            }
            if (sda_s5 > 0 || sdb_s5 > 0) {
                if (lbl_sdb_s5.getVisibility() == View.GONE) {
                    lbl_sda_s5.setVisibility(View.VISIBLE);
                    lbl_sdb_s5.setVisibility(View.VISIBLE);
                }
            }
        }



    }
    /**
     * Hides every set label; load_last_log calls it before Show_Set_Results(true) so only the
     * restored sets reappear.
     */
    public void Esconder_lbl_sets() {
        lbl_sda_s5.setVisibility(View.GONE);
        lbl_sdb_s5.setVisibility(View.GONE);
        lbl_sda_s4.setVisibility(View.GONE);
        lbl_sdb_s4.setVisibility(View.GONE);
        lbl_sda_s3.setVisibility(View.GONE);
        lbl_sdb_s3.setVisibility(View.GONE);
        lbl_sda_s2.setVisibility(View.GONE);
        lbl_sdb_s2.setVisibility(View.GONE);
        lbl_sda_s1.setVisibility(View.GONE);
        lbl_sdb_s1.setVisibility(View.GONE);
    }

    /**
     * Reads the current set's games and, in game mode, switches to the tie-break when both sides
     * are equal at or above topval; its other branches change no state.
     */
    public void alterar_vars()
    {
        if (show_sets == enum_actions.show_jogos.val) {
            int a;
            int b;

            if (Current_Set == 1) {
                a = sda_s1;
                b = sdb_s1;
            } else if (Current_Set == 2) {
                a = sda_s2;
                b = sdb_s2;
            } else if (Current_Set == 3) {
                a = sda_s3;
                b = sdb_s3;
            } else if (Current_Set == 4) {
                a = sda_s4;
                b = sdb_s4;
            } else {
                a = sda_s5;
                b = sdb_s5;
            }


            if (a == topval || a > topval || b == topval || b > topval) {
                if (a == b) {
                    show_sets = enum_actions.show_TieBreak.val;
                } else if (a < topval) {
                    if (b == topval || b > topval) {
                        if (b-a >=2) {
                        }
                    }
                }
            }
        } else if (show_sets == enum_actions.show_TieBreak.val) {
            if (Current_A_TieBreak >= 7 || Current_B_TieBreak >= 7) {
                if (Current_A_TieBreak > Current_B_TieBreak ) {
                    if (Current_A_TieBreak-Current_B_TieBreak >=2) {
                    }
                } else if (Current_B_TieBreak > Current_A_TieBreak) {
                    if (Current_B_TieBreak-Current_A_TieBreak >=2) {
                    }
                }
            }
        } else if (show_sets == enum_actions.super_tie_break.val){
            if (val_set_A >= 10 || val_set_B >= 10) {
                if (val_set_A > val_set_B) {
                    if (val_set_A-val_set_B >=2) {
                    }
                } else if (val_set_B > val_set_A) {
                    if (val_set_B-val_set_A >=2) {
                    }
                }
            }

        }
    }

    /**
     * Called by Soma_Game after each game. It decides whether the current set is over, enters a
     * tie-break when the games are equal at topval, and otherwise starts a new game. A set ends at
     * topval with a 2-game lead, after a tie-break to 7 by 2, or after a super tie-break to 10 by
     * 2.
     */
    public void If_Next_Set()
    {
        boolean next_set = false;
        if (show_sets == enum_actions.show_jogos.val || show_sets == enum_actions.show_vantagens.val) {
            int a;
            int b;

            if (Current_Set == 1) {
                a = sda_s1;
                b = sdb_s1;
            } else if (Current_Set == 2) {
                a = sda_s2;
                b = sdb_s2;
            } else if (Current_Set == 3) {
                a = sda_s3;
                b = sdb_s3;
            } else if (Current_Set == 4) {
                a = sda_s4;
                b = sdb_s4;
            } else {
                a = sda_s5;
                b = sdb_s5;
            }


            // Example with topval 6: 6-4 ends the set, 6-5 plays on, 7-5 ends it, and 6-6 switches
            // to the tie-break with mudei_para_tieBreak set for the serve rule. 5-7 ends the set
            // through the b branch.
            if (a == topval || a > topval || b == topval || b > topval) {
                if (a == b) {
                    show_sets = enum_actions.show_TieBreak.val;
                    mudei_para_tieBreak = true;
                } else if (a < topval) {
                    if (b == topval || b > topval) {
                        if (b-a >=2) {
                            next_set = true;
                        }
                    }
                } else {
                    if (a-b >=2) {
                        next_set = true;
                    }
                }
            }
        } else if (show_sets == enum_actions.show_TieBreak.val) {
            // The winning game has already been added to the set's games, so only the tie-break
            // points decide here.
            if (Current_A_TieBreak >= 7 || Current_B_TieBreak >= 7) {
                if (Current_A_TieBreak > Current_B_TieBreak ) {
                    if (Current_A_TieBreak-Current_B_TieBreak >=2) {
                        next_set = true;
                    }
                } else if (Current_B_TieBreak > Current_A_TieBreak) {
                    if (Current_B_TieBreak-Current_A_TieBreak >=2) {
                        next_set = true;
                    }
                }
            }
        } else if (show_sets == enum_actions.super_tie_break.val){
            if (val_set_A >= 10 || val_set_B >= 10) {
                if (val_set_A > val_set_B) {
                    if (val_set_A-val_set_B >=2) {
                        next_set = true;
                    }
                } else if (val_set_B > val_set_A) {
                    if (val_set_B-val_set_A >=2) {
                        next_set = true;
                    }
                }
            }

        }

        if (next_set)
        {
            // Stores the tie-break points of the finished set; they are 0 when no tie-break was
            // played.
            if (Current_Set == 1) {
                Tie1_A = Current_A_TieBreak;
                Tie1_B = Current_B_TieBreak;
            } else if (Current_Set == 2) {
                Tie2_A = Current_A_TieBreak;
                Tie2_B = Current_B_TieBreak;
            } else if (Current_Set == 3) {
                Tie3_A = Current_A_TieBreak;
                Tie3_B = Current_B_TieBreak;
            } else if (Current_Set == 4) {
                Tie4_A = Current_A_TieBreak;
                Tie4_B = Current_B_TieBreak;
            } else if (Current_Set == 5) {
                Tie5_A = Current_A_TieBreak;
                Tie5_B = Current_B_TieBreak;
            }
            Show_Set_Results(false);

            // The finish check runs before the set number advances. In best of 3 won 2-0,
            // metade_max_sets 2 is not below Current_Set 2 after set 2, so Current_Set becomes 3.
            // The check at the mudou_de_set step then counts two finished sets for A and ends the
            // match.
            boolean finish = jogo_acabou(false);
            if (!finish) { Current_Set += 1;}
            val_set_A = 0;
            val_set_B = 0;
            Vantagem_A = false;
            Vantagem_B = false;
            Current_A_TieBreak = 0;
            Current_B_TieBreak = 0;
            lbl_a_set.setVisibility(View.GONE);
            lbl_b_set.setVisibility(View.GONE);
            show_sets = enum_actions.show_jogos.val;

            // The scheduled super tie-break set starts in super tie-break mode, and its opening
            // counts as a mode switch for mudar_servico.
            if (suptie > 0) {
                if (suptie == Current_Set) {
                    show_sets = enum_actions.super_tie_break.val;
                    mudei_para_tieBreak = true;
                }
            }

            // mudou_de_set is set only while the match continues; the second call shows the result
            // alert when the match is over.
            if (jogo_acabou(false)) {} else { mudou_de_set = true;}
            jogo_acabou(true);
        } else {
            // No set ended. If the game just made the games equal at topval, the tie-break starts
            // and the game points are left as they are; otherwise the points reset for a new game.
            if (show_sets == enum_actions.show_TieBreak.val)
            {

            } else {
                val_set_A = 0;
                val_set_B = 0;
                Vantagem_A = false;
                Vantagem_B = false;
                Current_A_TieBreak = 0;
                Current_B_TieBreak = 0;
                lbl_a_set.setVisibility(View.GONE);
                lbl_b_set.setVisibility(View.GONE);
                show_sets = enum_actions.show_jogos.val;

            }
        }
    }
    /**
     * Records a won game for player A or B. In a super tie-break the points become the set score;
     * otherwise the winner's games in Current_Set go up by one and the tie-break points are copied
     * for that set. It then settles the set, changes serve unless the match ended, and writes the
     * snapshot.
     */
    public void Soma_Game(boolean add_A) {
        if (show_sets == enum_actions.super_tie_break.val) {
            if (add_A) {
                side_a_winner_this_game = true;

            } else {
                side_a_winner_this_game = false;
            }
            // Example: a super tie-break won 10-7 in set 3 stores sda_s3 as 10 and sdb_s3 as 7.
            switch (Current_Set)
            {
                case 1: sda_s1 = val_set_A;
                    sdb_s1 = val_set_B;
                    break;
                case 2: sda_s2 = val_set_A;
                    sdb_s2 = val_set_B;
                    break;
                case 3: sda_s3 = val_set_A;
                    sdb_s3 = val_set_B;
                    break;
                case 4: sda_s4 = val_set_A;
                    sdb_s4 = val_set_B;
                    break;
                case 5: sda_s5 = val_set_A;
                    sdb_s5 = val_set_B;
                    break;
            }
        } else {
            if (add_A) {
                side_a_winner_this_game = true;
                if (Current_Set == 1) {
                    sda_s1 += 1;
                } else if (Current_Set == 2) {
                    sda_s2 += 1;
                } else if (Current_Set == 3) {
                    sda_s3 += 1;
                } else if (Current_Set == 4) {
                    sda_s4 += 1;
                } else if (Current_Set == 5) {
                    sda_s5 += 1;
                }
            } else {
                side_a_winner_this_game = false;
                if (Current_Set == 1) {
                    sdb_s1 += 1;
                } else if (Current_Set == 2) {
                    sdb_s2 += 1;
                } else if (Current_Set == 3) {
                    sdb_s3 += 1;
                } else if (Current_Set == 4) {
                    sdb_s4 += 1;
                } else if (Current_Set == 5) {
                    sdb_s5 += 1;
                }
            }
            switch (Current_Set) {
                case 1:
                    Tie1_A = Current_A_TieBreak;
                    Tie1_B = Current_B_TieBreak;
                    break;
                case 2:
                    Tie2_A = Current_A_TieBreak;
                    Tie2_B = Current_B_TieBreak;
                    break;
                case 3:
                    Tie3_A = Current_A_TieBreak;
                    Tie3_B = Current_B_TieBreak;
                    break;
                case 4:
                    Tie4_A = Current_A_TieBreak;
                    Tie4_B = Current_B_TieBreak;
                    break;
                case 5:
                    Tie5_A = Current_A_TieBreak;
                    Tie5_B = Current_B_TieBreak;
                    break;
            }
        }
        // Marks the snapshot written below as a game win for importar_logs.
        set_win_parcial = true;
        // The set check runs before the serve change, so mudar_servico and mudar_campo see the new
        // mode, the new games and mudei_para_tieBreak.
        If_Next_Set();
        boolean finish = jogo_acabou(false);
        // When this game ends the match, there is no serve change.
        if (!finish) {mudar_servico();}

        show_val_sets();
        new_log_row();

        // Shows the current set, which is the new one if If_Next_Set advanced.
        Show_Set_Results(false);

    }
    /**
     * Serve changes here, always after mudar_campo has checked for an end change. In a tie-break
     * the serve flips only when the point total is odd, so the first point is served alone and
     * then each player serves two. For example, at 1-0 it flips, at 2-0 it stays, and at 2-1 it
     * flips again. mudei_para_tieBreak marks the game that has just made it 6-6. That game counts
     * as an ordinary game change, so it always flips, and so does the game that opens a super
     * tie-break.
     */
    public void mudar_servico() {
        try
        {
            mudar_campo();
            boolean muda_servico = false;
            if (show_sets == enum_actions.show_TieBreak.val && !mudei_para_tieBreak) {
                int soma = Current_A_TieBreak + Current_B_TieBreak;
                if (soma % 2 != 0) {
                    muda_servico = true;
                }
            } else if (show_sets == enum_actions.super_tie_break.val && !mudei_para_tieBreak) {
                int soma = val_set_A + val_set_B;
                if (soma % 2 != 0) {
                    muda_servico = true;
                }
            } else {
                muda_servico = true;
            }


            if (muda_servico) {
                if (playerA_servico) {
                    playerA_servico = false;
                } else {
                    playerA_servico = true;
                }
            }
        }
        catch (Exception ex)
        {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }

    }

    /**
     * Applies the loaded match rules and names, shows a fresh 0-0 score with set 1 visible, then
     * swaps the loading panel for the match panel; load_last_log overwrites this when a log
     * exists.
     */
    public void Reset_objects()
    {
        lbl_type_match.setText(m.type_match_txt);
        topval = m.type_match_TOPVAL;
        max_set = m.type_match_MAX_SET;
        suptie = m.type_match_SUPTIE;
        // Sets needed to win: ceil(3 / 2) gives 2 for best of 3, and ceil(5 / 2) gives 3 for best
        // of 5.
        metade_max_sets = Math.ceil((double)max_set / 2);
        lbl_top_player_a.setText(m.side_a_txt);
        lbl_top_player_b.setText(m.side_b_txt);


        if (player_A_fica_lado_esquerdo)
        {
            lbl_bottom_player_a.setText(m.side_a_txt);
            lbl_bottom_player_b.setText(m.side_b_txt);

        } else {
            lbl_bottom_player_a.setText(m.side_b_txt);
            lbl_bottom_player_b.setText(m.side_a_txt);
        }

        show_sets = enum_actions.show_jogos.val;
        val_set_A = 0;
        val_set_B = 0;
        Current_A_TieBreak = 0;
        Current_B_TieBreak = 0;
        Tie1_A = 0;
        Tie2_A = 0;
        Tie3_A = 0;
        Tie4_A = 0;
        Tie5_A = 0;
        Tie1_B = 0;
        Tie2_B = 0;
        Tie3_B = 0;
        Tie4_B = 0;
        Tie5_B = 0;

        sda_s1 = 0;
        sda_s2 = 0;
        sda_s3 = 0;
        sda_s4 = 0;
        sda_s5 = 0;

        sdb_s1 = 0;
        sdb_s2 = 0;
        sdb_s3 = 0;
        sdb_s4 = 0;
        sdb_s5 = 0;

        Vantagem_A = false;
        Vantagem_B = false;
        Current_Set = 1;

        lbl_a_set.setVisibility(View.GONE);
        lbl_b_set.setVisibility(View.GONE);
        lbl_a_set.setText("0");
        lbl_b_set.setText("0");

        lbl_sda_s1.setVisibility(View.VISIBLE);
        lbl_sda_s2.setVisibility(View.GONE);
        lbl_sda_s3.setVisibility(View.GONE);
        lbl_sda_s4.setVisibility(View.GONE);
        lbl_sda_s5.setVisibility(View.GONE);

        lbl_sdb_s1.setVisibility(View.VISIBLE);
        lbl_sdb_s2.setVisibility(View.GONE);
        lbl_sdb_s3.setVisibility(View.GONE);
        lbl_sdb_s4.setVisibility(View.GONE);
        lbl_sdb_s5.setVisibility(View.GONE);

        lbl_sda_s1.setText("0");
        lbl_sdb_s1.setText("0");

        servico();

        panel_loader.setVisibility(View.GONE);
        panel_match.setVisibility(View.VISIBLE);





    }
    /**
     * Binds every view the scoring methods use, then resets the score to 0-0. load_match calls it
     * after a successful fetch, and it must run before any method that touches these fields.
     */
    public void get_objects()
    {
        lbl_info_set = (TextView) findViewById(R.id.lbl_info_serve);
        lbl_type_match = (TextView) findViewById(R.id.lbl_type_match);
        m_chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer_2 = (Chronometer) findViewById(R.id.chronometer_2);

        btn_A_ace = (Button) findViewById(R.id.btn_A_ace);
        btn_A_service_winner = (Button) findViewById(R.id.btn_A_service_winner);
        btn_A_return_winner = (Button) findViewById(R.id.btn_A_return_winner);
        btn_A_fault = (Button) findViewById(R.id.btn_A_fault);
        btn_A_return_error = (Button) findViewById(R.id.btn_A_return_error);
        btn_A_winner = (Button) findViewById(R.id.btn_A_winner);
        btn_A_f_error = (Button) findViewById(R.id.btn_A_f_error);
        btn_A_unf_error = (Button) findViewById(R.id.btn_A_unf_error);
        btn_B_ace = (Button) findViewById(R.id.btn_B_ace);
        btn_B_service_winner = (Button) findViewById(R.id.btn_B_service_winner);
        btn_B_return_winner = (Button) findViewById(R.id.btn_B_return_winner);
        btn_B_fault = (Button) findViewById(R.id.btn_B_fault);
        btn_B_return_error = (Button) findViewById(R.id.btn_B_return_error);
        btn_B_winner = (Button) findViewById(R.id.btn_B_winner);
        btn_B_f_error = (Button) findViewById(R.id.btn_B_f_error);
        btn_B_unf_error = (Button) findViewById(R.id.btn_B_unf_error);
        btn_ball_in_play = (Button) findViewById(R.id.btn_ball_in_play);

        lbl_top_player_a = (TextView) findViewById(R.id.lbl_top_player_a);
        lbl_top_player_b = (TextView) findViewById(R.id.lbl_top_player_b);
        lbl_bottom_player_a = (TextView) findViewById(R.id.lbl_bottom_player_a);
        lbl_bottom_player_b = (TextView) findViewById(R.id.lbl_bottom_player_b);

        lbl_sda_s1 = (TextView) findViewById(R.id.lbl_sda_s1);
        lbl_sda_s2 = (TextView) findViewById(R.id.lbl_sda_s2);
        lbl_sda_s3 = (TextView) findViewById(R.id.lbl_sda_s3);
        lbl_sda_s4 = (TextView) findViewById(R.id.lbl_sda_s4);
        lbl_sda_s5 = (TextView) findViewById(R.id.lbl_sda_s5);

        lbl_sdb_s1 = (TextView) findViewById(R.id.lbl_sdb_s1);
        lbl_sdb_s2 = (TextView) findViewById(R.id.lbl_sdb_s2);
        lbl_sdb_s3 = (TextView) findViewById(R.id.lbl_sdb_s3);
        lbl_sdb_s4 = (TextView) findViewById(R.id.lbl_sdb_s4);
        lbl_sdb_s5 = (TextView) findViewById(R.id.lbl_sdb_s5);

        lbl_a_set = (TextView) findViewById(R.id.lbl_a_set);
        lbl_b_set = (TextView) findViewById(R.id.lbl_b_set);

        panel_loader = (LinearLayout) findViewById(R.id.panel_loader);
        panel_match = (CoordinatorLayout) findViewById(R.id.panel_match);

        Reset_objects();

    }

    /**
     * Shows the buttons that fit the moment. While the ball is in play, both sides get rally
     * outcomes; otherwise the server's screen side gets serve outcomes and the receiver gets
     * return outcomes. It also highlights the server's top label.
     */
    public void servico() {
        hide_all_buttons();

        if (ball_in_play) {
            lbl_info_set.setText("In Play");
            btn_A_winner.setVisibility(View.VISIBLE);
            btn_B_winner.setVisibility(View.VISIBLE);
            btn_A_f_error.setVisibility(View.VISIBLE);
            btn_B_f_error.setVisibility(View.VISIBLE);
            btn_A_unf_error.setVisibility(View.VISIBLE);
            btn_B_unf_error.setVisibility(View.VISIBLE);
        } else {
            lbl_info_set.setText("First Serve");
            boolean side_a_servir;

            // side_a_servir is true when playerA_servico equals player_A_fica_lado_esquerdo:
            // player A's serve lands on the btn_A side when A stands there, and on btn_B
            // otherwise.
            if (player_A_fica_lado_esquerdo)
            {
                if (playerA_servico) {
                    side_a_servir = true;
                } else {
                    side_a_servir = false;
                }
            } else
            {
                if (playerA_servico) {
                    side_a_servir = false;
                } else {
                    side_a_servir = true;
                }
            }


            if (side_a_servir) {
                btn_A_ace.setVisibility(View.VISIBLE);
                btn_A_service_winner.setVisibility(View.VISIBLE);
                btn_A_fault.setVisibility(View.VISIBLE);

                // The receiver's ace button is INVISIBLE rather than GONE, so it keeps its space
                // in the layout.
                btn_B_ace.setVisibility(View.INVISIBLE);
                btn_B_return_winner.setVisibility(View.VISIBLE);
                btn_B_return_error.setVisibility(View.VISIBLE);
            } else {
                btn_B_ace.setVisibility(View.VISIBLE);
                btn_B_service_winner.setVisibility(View.VISIBLE);
                btn_B_fault.setVisibility(View.VISIBLE);

                btn_A_ace.setVisibility(View.INVISIBLE);
                btn_A_return_winner.setVisibility(View.VISIBLE);
                btn_A_return_error.setVisibility(View.VISIBLE);

            }
            btn_ball_in_play.setVisibility(View.VISIBLE);


        }
        // The top labels are fixed to players, so the highlight follows playerA_servico directly.
        if (playerA_servico) {
            lbl_top_player_a.setBackgroundResource(R.drawable.border_player_servico);
            lbl_top_player_b.setBackgroundResource(R.color.azul_sets);
        } else {
            lbl_top_player_b.setBackgroundResource(R.drawable.border_player_servico);
            lbl_top_player_a.setBackgroundResource(R.color.azul_sets);
        }
    }

    /**
     * Changes ends by swapping the bottom names and player_A_fica_lado_esquerdo, which moves each
     * player's buttons too. In game mode, ends change after every odd total of games in the match,
     * for example at 1, 3 and 5 games; in a tie-break or super tie-break they change after every 6
     * points.
     */
    public void mudar_campo()
    {
        try
        {
            boolean muda_de_lado = false;
            int soma_si_mudar_campo = 0;
            int soma_sets = 0;
            int soma_val_set = 0;
            int soma_tie_break = 0;

            // Games across all sets, so the odd rule runs over set boundaries: a set ending 6-3
            // totals 9, and the next change comes at 11.
            soma_sets = sda_s1 + sda_s2 + sda_s3 + sda_s4 + sda_s5 + sdb_s1 + sdb_s2 + sdb_s3 + sdb_s4 + sdb_s5;
            soma_val_set = val_set_A + val_set_B;
            soma_tie_break = Current_A_TieBreak + Current_B_TieBreak;
            int tie_points = show_sets == enum_actions.show_TieBreak.val ? soma_tie_break : soma_val_set;

            // The game that opens a tie-break or super tie-break follows the odd games rule, and
            // the tie-break then counts its 6 points afresh, whatever the one before it left.
            if (show_sets == enum_actions.show_jogos.val || tie_points == 0) {
                soma_si_mudar_campo = soma_sets;
                if (show_sets != enum_actions.show_jogos.val) {last_soma_mudar_campo = 0;}
                // last_soma_mudar_campo blocks a second change at a total already used.
                if (soma_si_mudar_campo % 2 != 0 && last_soma_mudar_campo != soma_si_mudar_campo) {
                    muda_de_lado = true;
                }
            } else if (show_sets == enum_actions.show_TieBreak.val) {
                soma_si_mudar_campo = soma_tie_break;
                // Example: a tie-break at 4-2 totals 6 and changes ends, and 6-6 totals 12 and
                // changes them again.
                if (soma_si_mudar_campo % 6 == 0 && last_soma_mudar_campo != soma_si_mudar_campo) {
                    muda_de_lado = true;
                }

            } else if (show_sets == enum_actions.super_tie_break.val) {
                soma_si_mudar_campo = soma_val_set;
                if (soma_si_mudar_campo % 6 == 0 && last_soma_mudar_campo != soma_si_mudar_campo) {
                    muda_de_lado = true;
                }

            }
            if (muda_de_lado) {
                last_soma_mudar_campo = soma_si_mudar_campo;

                if (player_A_fica_lado_esquerdo) {
                    lbl_bottom_player_a.setText(m.side_b_txt);
                    lbl_bottom_player_b.setText(m.side_a_txt);
                    player_A_fica_lado_esquerdo = false;
                } else {
                    lbl_bottom_player_a.setText(m.side_a_txt);
                    lbl_bottom_player_b.setText(m.side_b_txt);
                    player_A_fica_lado_esquerdo = true;
                }
            }
        }
        catch (Exception ex)
        {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }

    }

    /**
     * Hides all seventeen buttons, so servico can show only the ones that fit.
     */
    public void hide_all_buttons() {
        btn_A_ace.setVisibility(View.GONE);
        btn_A_service_winner.setVisibility(View.GONE);
        btn_A_return_winner.setVisibility(View.GONE);
        btn_A_fault.setVisibility(View.GONE);
        btn_A_return_error.setVisibility(View.GONE);
        btn_A_winner.setVisibility(View.GONE);
        btn_A_f_error.setVisibility(View.GONE);
        btn_A_unf_error.setVisibility(View.GONE);
        btn_B_ace.setVisibility(View.GONE);
        btn_B_service_winner.setVisibility(View.GONE);
        btn_B_return_winner.setVisibility(View.GONE);
        btn_B_fault.setVisibility(View.GONE);
        btn_B_return_error.setVisibility(View.GONE);
        btn_B_winner.setVisibility(View.GONE);
        btn_B_f_error.setVisibility(View.GONE);
        btn_B_unf_error.setVisibility(View.GONE);
        btn_ball_in_play.setVisibility(View.GONE);
    }

    public void back(View v) {
        onBackPressed();
    }
    /**
     * Deletes the newest local row and, if that succeeds and the row was uploaded, deletes its
     * online copy in the background. It then restores the score from the row that is now newest;
     * with no rows left, load_last_log clears everything.
     */
    public void Undo()
    {
        last_log_row_id = db.get_last_log_id(guid_match);
        if (last_log_row_id > 0) {
            match_log_row_id_online = db.get_match_log_row_id_online_by_LogID(last_log_row_id);
            boolean bol = db.delete_log(last_log_row_id);
            if (bol) {
                if (match_log_row_id_online > 0)
                {
                    async_delete_match_log_row_online task = new async_delete_match_log_row_online(this);
                    task.execute(String.valueOf(match_log_row_id_online));
                }
            }
            load_last_log();
        }
    }

    /**
     * Returns the score to 0-0 in set 1, with both clocks stopped and the game labels hidden;
     * serve, ends and the set 1 label visibility are left as they are.
     */
    public void clear_all_values()
    {
        try
        {
            Current_Set = 1;
            show_sets = enum_actions.show_jogos.val;
            val_set_A = 0;
            val_set_B = 0;
            last_soma_mudar_campo = 0;
            Vantagem_A = false;
            Vantagem_B = false;
            m_chronometer.stop();
            chronometer_2.stop();
            started_chronometer = false;
            sda_s1 = 0;
            sda_s2 = 0;
            sda_s3 = 0;
            sda_s4 = 0;
            sda_s5 = 0;
            sdb_s1 = 0;
            sdb_s2 = 0;
            sdb_s3 = 0;
            sdb_s4 = 0;
            sdb_s5 = 0;
            Tie1_A = 0;
            Tie2_A = 0;
            Tie3_A = 0;
            Tie4_A = 0;
            Tie5_A = 0;
            Tie1_B = 0;
            Tie2_B = 0;
            Tie3_B = 0;
            Tie4_B = 0;
            Tie5_B = 0;
            Current_A_TieBreak = 0;
            Current_B_TieBreak = 0;
            lbl_sda_s1.setText("0");
            lbl_sdb_s1.setText("0");
            lbl_sda_s2.setVisibility(View.GONE);
            lbl_sdb_s2.setVisibility(View.GONE);
            lbl_sda_s3.setVisibility(View.GONE);
            lbl_sdb_s3.setVisibility(View.GONE);
            lbl_sda_s4.setVisibility(View.GONE);
            lbl_sdb_s4.setVisibility(View.GONE);
            lbl_sda_s5.setVisibility(View.GONE);
            lbl_sdb_s5.setVisibility(View.GONE);
            lbl_a_set.setVisibility(View.GONE);
            lbl_b_set.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void Show_Alert(String msg)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Match Finished");
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }
    /**
     * Counts sets won minus sets lost, where equal sets, including unplayed 0-0 ones, count for
     * neither. A wins only with a positive result; for example 6-4, 3-6, 6-2 gives 1. A result of
     * 0 returns false, so jogo_acabou names B.
     */
    public boolean A_Winner()
    {
        boolean bol = false;
        int c = 0;

        if (sda_s1 > sdb_s1) {c += 1;} else if (sda_s1 < sdb_s1) {c -= 1; }
        if (sda_s2 > sdb_s2) {c += 1;} else if (sda_s2 < sdb_s2) {c -= 1; }
        if (sda_s3 > sdb_s3) {c += 1;} else if (sda_s3 < sdb_s3) {c -= 1; }
        if (sda_s4 > sdb_s4) {c += 1;} else if (sda_s4 < sdb_s4) {c -= 1; }
        if (sda_s5 > sdb_s5) {c += 1;} else if (sda_s5 < sdb_s5) {c -= 1; }

        if (c>0) {bol = true;}

        return bol;
    }
    /**
     * Uploads queued snapshots oldest first and saves each one, with its returned online id, to
     * the local database. It runs inside async_new_log_row and also on the UI thread after the
     * first load.
     */
    public void importar_logs(){
        try {
            Match m = new Match();
            while (list_importar_logs.size() > 0)
            {
                match_log ml = list_importar_logs.get(0);
                // Each row is removed before its upload, so if the upload throws, that row is
                // dropped and the loop stops, leaving later rows queued for the next call.
                list_importar_logs.remove(list_importar_logs.get(0));
                int side_a_serve_int = 0;
                if (ml.side_a_serve) { side_a_serve_int = 1; }
                String parcial_a = ml.parcial_a;
                String parcial_b = ml.parcial_b;

                // A game-win row sends "win" in place of the winner's partial text, and the
                // activity's set_win_parcial is cleared.
                if (ml.set_win_parcial)
                {
                    if (ml.side_a_winner_this_game)
                    {
                        parcial_a = "win";
                    } else {
                        parcial_b = "win";
                    }
                    set_win_parcial = false;
                }

                int bd_current_set = ml.current_set;
                // A row from the game that ended a set carries the already advanced set number, so
                // the upload uses the one before it: 3 becomes 2.
                if (ml.mudou_de_set) {bd_current_set -=1;}
                match_log_row_id_online = m.new_match_log_row(ml.guid_match, ml.match_log_id_online,ml.action_id, ml.time_app, bd_current_set, ml.sda_s1, ml.sda_s2, ml.sda_s3, ml.sda_s4, ml.sda_s5, ml.sdb_s1, ml.sdb_s2, ml.sdb_s3, ml.sdb_s4, ml.sdb_s5, parcial_a, parcial_b, ml.tie_a_s1, ml.tie_a_s2, ml.tie_a_s3, ml.tie_a_s4, ml.tie_a_s5, ml.tie_b_s1, ml.tie_b_s2, ml.tie_b_s3, ml.tie_b_s4, ml.tie_b_s5, side_a_serve_int);
                // The row is stored locally with its online id, which the next snapshot also
                // carries through the match_log_row_id_online field.
                ml.match_log_row_id_online = match_log_row_id_online;
                db.add_Log(ml);
            }

        } catch (Exception ex) {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }
    }
    /**
     * The snapshot is taken first on the calling thread, since it reads views; the background task
     * then drains whatever is queued, so a task may find the queue already emptied by an earlier
     * one.
     */
    public void new_log_row()
    {
        import_log_to_list();
        async_new_log_row task = new async_new_log_row(this);
        task.execute();
    }
    private class async_new_log_row extends AsyncTask<String, Void, String > {
        public async_new_log_row(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            if (list_importar_logs.size() > 0) {importar_logs();}
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }
    /**
     * Copies the full score state into a new match_log and queues it; this is the record
     * load_last_log later restores from.
     */
    public void import_log_to_list() {
        try {
            int clicked_action_id = clicked_action.getValue();
            // Rows written before the match clock starts store 00:00.
            String time_app="00:00";

            if (started_chronometer) {
                time_app = m_chronometer.getText().toString();
            }

            // The partials are the label texts, so show_val_sets must have run first: empty at
            // 0-0, AD for advantage, tie-break points during a tie-break.
            String parcial_a = lbl_a_set.getText().toString();
            String parcial_b = lbl_b_set.getText().toString();

            match_log ml = new match_log();
            ml.guid_match = guid_match;
            ml.action_id = clicked_action_id;
            ml.time_app = time_app;
            ml.current_set = Current_Set;
            ml.parcial_a = parcial_a;
            ml.parcial_b = parcial_b;
            ml.set_win_parcial = set_win_parcial;
            ml.side_a_winner_this_game = side_a_winner_this_game;
            ml.val_set_A = val_set_A;
            ml.val_set_B = val_set_B;
            ml.current_tie_a = Current_A_TieBreak;
            ml.current_tie_b = Current_B_TieBreak;
            ml.side_a_serve = playerA_servico;

            ml.sda_s1 = sda_s1;
            ml.sda_s2 = sda_s2;
            ml.sda_s3 = sda_s3;
            ml.sda_s4 = sda_s4;
            ml.sda_s5 = sda_s5;
            ml.sdb_s1 = sdb_s1;
            ml.sdb_s2 = sdb_s2;
            ml.sdb_s3 = sdb_s3;
            ml.sdb_s4 = sdb_s4;
            ml.sdb_s5 = sdb_s5;

            ml.tie_a_s1 = Tie1_A;
            ml.tie_a_s2 = Tie2_A;
            ml.tie_a_s3 = Tie3_A;
            ml.tie_a_s4 = Tie4_A;
            ml.tie_a_s5 = Tie5_A;
            ml.tie_b_s1 = Tie1_B;
            ml.tie_b_s2 = Tie2_B;
            ml.tie_b_s3 = Tie3_B;
            ml.tie_b_s4 = Tie4_B;
            ml.tie_b_s5 = Tie5_B;

            ml.show_sets_id = show_sets;
            ml.timeWhenStopped = timeWhenStopped;
            ml.player_A_fica_lado_esquerdo = player_A_fica_lado_esquerdo;
            ml.last_soma_mudar_campo = last_soma_mudar_campo;

            ml.match_log_id_online = match_log_id_online;
            // Carries the online id of the previously uploaded row.
            ml.match_log_row_id_online = match_log_row_id_online;

            ml.mudou_de_set = mudou_de_set;

            list_importar_logs.add(ml);
        }
        catch (Exception ex)
        {
            String ExceptionMessage = ex.getMessage();
            FirebaseCrash.log(ExceptionMessage);
            FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
            FirebaseCrash.report(ex);
            Log.d("DO THIS", ExceptionMessage);
        }
    }
    /**
     * Returns whether the match is over, and when it is, stops both clocks and optionally shows
     * the winner. Checking starts only once Current_Set is past half of max_set: from set 3 in
     * best of 3, and from set 4 in best of 5. A set number beyond max_set ends the match outright.
     * Otherwise a side needs more finished sets than the other and at least metade_max_sets.
     */
    public boolean jogo_acabou(boolean show_alert)
    {
        boolean bol = false;
        try {
            if (metade_max_sets < Current_Set) {
                boolean finish_by_min_set = false;


                if (max_set < Current_Set) {
                    finish_by_min_set = true;
                } else {
                    int a_winner_sets = 0;
                    int b_winner_sets = 0;


                    // Only finished sets count: the set still being played, or one not yet
                    // started, counts for neither side.
                    if (Current_Set>=1 && set_acabado(sda_s1, sdb_s1)) {
                        if (sda_s1 > sdb_s1) {
                            a_winner_sets += 1;
                        } else if (sdb_s1 > sda_s1) {
                            b_winner_sets += 1;
                        }
                    }
                    if (Current_Set>=2 && set_acabado(sda_s2, sdb_s2))
                    {
                        if (sda_s2 > sdb_s2) {
                            a_winner_sets += 1;
                        } else if (sdb_s2 > sda_s2) {
                            b_winner_sets += 1;
                        }
                    }
                    if (Current_Set>=3 && set_acabado(sda_s3, sdb_s3))
                    {
                        if (sda_s3 > sdb_s3) {
                            a_winner_sets += 1;
                        } else if (sdb_s3 > sda_s3) {
                            b_winner_sets += 1;
                        }
                    }
                    if (Current_Set>=4 && set_acabado(sda_s4, sdb_s4))
                    {
                        if (sda_s4 > sdb_s4) {
                            a_winner_sets += 1;
                        } else if (sdb_s4 > sda_s4) {
                            b_winner_sets += 1;
                        }
                    }
                    if (Current_Set>=5 && set_acabado(sda_s5, sdb_s5))
                    {
                        if (sda_s5 > sdb_s5) {
                            a_winner_sets += 1;
                        } else if (sdb_s5 > sda_s5) {
                            b_winner_sets += 1;
                        }
                    }

                    if (a_winner_sets > b_winner_sets) {
                        if (a_winner_sets >= metade_max_sets) {
                            finish_by_min_set = true;
                        }
                    } else if (b_winner_sets > a_winner_sets) {
                        if (b_winner_sets >= metade_max_sets) {
                            finish_by_min_set = true;
                        }
                    }
                }


                if (finish_by_min_set) {
                    String str = "";
                    m_chronometer.stop();
                    chronometer_2.stop();
                    // The winner's name comes from the top labels, which name players A and B.
                    if (A_Winner()) {
                        str = lbl_top_player_a.getText().toString() + " won against " + lbl_top_player_b.getText().toString();
                        if (show_alert) {Show_Alert(str);}
                    } else {
                        str = lbl_top_player_b.getText().toString() + " won against " + lbl_top_player_a.getText().toString();
                        if (show_alert) {Show_Alert(str);}
                    }
                    bol = true;
                }

            }
        } catch (Exception ex) {
            Log.d("MatchScores", ex.getMessage());
        }
        return bol;
    }
    /**
     * A set is over once a side has topval games with a 2-game lead or has won the tie-break
     * (7-6), and a super tie-break set once its points are stored (10-8).
     */
    boolean set_acabado(int a, int b) {
        int lead = Math.abs(a - b);
        // Counter-examples with topval 6: 6-5 is still open, since the lead is 1 and the lower
        // score is 5, not 6; 0-0 is open because neither side has reached 6.
        return Math.max(a, b) >= topval && (lead >= 2 || (lead == 1 && Math.min(a, b) == topval));
    }
    /**
     * Restarts the between-points clock from zero, and leaves it stopped when the match is over.
     */
    public void Reset_timer(View v)
    {
        chronometer_2.setBase(SystemClock.elapsedRealtime());
        if (jogo_acabou(false)) {} else {chronometer_2.start();}
    }
    /**
     * Number of the game being played in the current set: games so far plus one, so 4-2 gives 7
     * and 0-0 gives 1.
     */
    public String get_current_game() {
        String r = "";
        try
        {
            int calc = 0;
            if (Current_Set == 1) {
                calc = sda_s1 + sdb_s1;
            } else if (Current_Set == 2) {
                calc = sda_s2 + sdb_s2;
            } else if (Current_Set == 3) {
                calc = sda_s3 + sdb_s3;
            } else if (Current_Set == 4) {
                calc = sda_s4 + sdb_s4;
            } else if (Current_Set == 5) {
                calc = sda_s5 + sdb_s5;
            }
            if (calc == 0) {calc = 1;} else {calc+=1;}

            r = String.valueOf(calc);
        }
        catch (Exception ex) {
            String ed = ex.getMessage();
            Log.d("DO THIS",ed);
        }
        return r;
    }
    /**
     * Hands plain text built from guid_match to any app that accepts ACTION_SEND.
     */
    public void Share_match(View v)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.scores.example/Live-match/" + guid_match);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    /**
     * Toggles between the advanced and simple button panels, so exactly one of them is visible.
     */
    public void change_view_buttons(View v) {
        LinearLayout panel_advanced_btns;
        LinearLayout panel_simple_btns;
        panel_advanced_btns = (LinearLayout) findViewById(R.id.panel_advanced_btns);
        panel_simple_btns = (LinearLayout) findViewById(R.id.panel_simple_btns);

        if (panel_advanced_btns.getVisibility() == View.VISIBLE) {
            panel_advanced_btns.setVisibility(View.GONE);
            panel_simple_btns.setVisibility(View.VISIBLE);
        } else {
            panel_advanced_btns.setVisibility(View.VISIBLE);
            panel_simple_btns.setVisibility(View.GONE);
        }
    }

    private class async_delete_match_log_row_online extends AsyncTask<String, Void, String > {
        public async_delete_match_log_row_online(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }
        /**
         * Deletes the online copy by its row id; the response replaces obj_match, and its error
         * code is read but not acted on.
         */
        @Override
        protected String doInBackground(String... params) {
            Match m = new Match();
            obj_match = m.ws_delete_match_log_row_id(Integer.parseInt(params[0]));
            obj_match.optInt("ErrorCode");
            return "teste";
        }
        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Fetches the match off the UI thread, opening a new online match log when no local row
     * exists, then loads the match on the UI thread.
     */
    private class async_get_match extends AsyncTask<String, Void, String > {
        ProgressDialog pdialog;
        public async_get_match(Context context) {
            pdialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            pdialog.setIndeterminate(true);
            pdialog.setCancelable(false);
            pdialog.setMessage("Getting your data... Please wait...");
        }
        @Override
        protected String doInBackground(String... params) {
            try
            {
                Match m = new Match();
                obj_match = m.get_match_by_guid(guid_match);

                if (obj_match!=null) {
                    int ErrorCode = obj_match.optInt("ErrorCode");
                    if (ErrorCode == 0)
                    {
                        if (last_log_row_id == 0) // se estiver tudo zerado, registro no bd online
                        {
                            match_log_id_online = m.new_match_log(guid_match, codply, codlog, device_name);
                        }

                    }
                }
            }
            catch (Exception ex)
            {
                String ExceptionMessage = ex.getMessage();
                FirebaseCrash.log(ExceptionMessage);
                FirebaseCrash.logcat(Log.ERROR, TAG, ExceptionMessage);
                FirebaseCrash.report(ex);
                Log.d("DO THIS", ExceptionMessage);
            }
            return "1";
        }
        @Override
        protected void onPostExecute(String result) {
            // Binds the views and restores the score, then queues and uploads a snapshot of that
            // state, so each successful load adds a row whose action is NONE.
            load_match();
            import_log_to_list();
            importar_logs();
            // From here on, load_last_log also resets the score when the log is empty.
            first_load = false;

            if (pdialog.isShowing()) {pdialog.dismiss();}
        }
    }
}

/*
 * Shows a tournament's matches in a paged, scrolling list and lets the user start scoring one.
 * onCreate reads the CODTOU extra, binds the RecyclerView to matches_List through Adapter_matches,
 * and starts async_get_tour. That task fetches the tournament once, while first_load is true, plus
 * a page of matches, and its onPostExecute hands the page to Load_matches, which appends rows and
 * reveals the content panel. The scroll listener re-runs the task near the list end, and
 * loadingMore with previousTotal keeps a single request pending. Tapping a scorable match either
 * opens page_Match at once when it already has logs, or first walks through two dialogs (who
 * serves, who takes the left side) whose picks are stored in fields.
 */
package com.Teldetec.Scores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.Teldetec.Scores.adapters.Adapter_matches;
import com.Teldetec.Scores.objs.Match;
import com.Teldetec.Scores.objs.Tournament;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class page_Tournament extends AppCompatActivity {

    private static final String TAG = page_Match.class.getSimpleName();
    AlertDialog alert;

    /**
     * Latest page of matches from async_get_tour. It is written on the background thread and read
     * later by Load_matches inside onPostExecute.
     */
    JSONArray obj_arr_matches;
    /**
     * Match last tapped in the list. Both dialogs read its side names and guid_match from here, so
     * it must be set before either dialog opens.
     */
    Match m;
    /**
     * True while a page request is pending. It is cleared when the item count grows past
     * previousTotal, or when Load_matches appends a non-empty page.
     */
    boolean  loadingMore = false;
    JSONObject tournament_obj = null;

    LinearLayout panel_loader;
    LinearLayout panel_container;

    /**
     * Tournament code from the launching intent's "CODTOU" extra. It stays 0 only when there are
     * no extras, and in that case onCreate sets nothing up.
     */
    int  CODTOU_HEADER = 0;

    private Adapter_matches mAdapter;
    private List<Match> matches_List = new ArrayList<>();
    private RecyclerView recyclerView_matches;
    boolean first_load = true;
    int count_matches=0;
    int visibleItemCount=0;
    int firstVisibleItem =0;
    /**
     * Item count at the moment the last request was made; a larger count later means that request
     * has landed.
     */
    int previousTotal=0;
    int VISIBLE_THRESHOLD=5;
    /**
     * 1 means side A was picked and 2 means side B; -1 until the first dialog is answered.
     */
    int quem_serve=-1;
    /**
     * Same 1/2 encoding as quem_serve, set by the second dialog.
     */
    int quem_fica_lado_esquerdo=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_tournament);


        try{
            Bundle b = this.getIntent().getExtras();
            // Without extras the list, listeners and first load are all skipped, and the screen
            // stays as laid out.
            if(b != null){
                CODTOU_HEADER = b.getInt("CODTOU");
                initToolbar();

                recyclerView_matches = (RecyclerView) findViewById(R.id.recycler_view_matches);
                mAdapter = new Adapter_matches(matches_List);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerView_matches.setLayoutManager(mLayoutManager);
                recyclerView_matches.setItemAnimator(new DefaultItemAnimator());
                recyclerView_matches.setAdapter(mAdapter);

                recyclerView_matches.addOnItemTouchListener(
                    new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The position indexes matches_List, which is the same list the
                            // adapter was built on, so the tapped row and the Match agree.
                            m = matches_List.get(position);
                            // Only matches with both sides set and no winner yet can be scored
                            if (m.side_a_1 > 0 && m.side_b_1 > 0 && m.winner_id <= 0) {
                                DatabaseHelper db = new DatabaseHelper(page_Tournament.this);
                                // A match that already has logs resumes straight away with
                                // "a_serve" set to true, and no serve or side picks are asked for.
                                if (db.match_have_logs(m.guid_match)) {
                                    Intent i = new Intent(page_Tournament.this, page_Match.class);
                                    i.putExtra("guid_match", m.guid_match);
                                    i.putExtra("a_serve", true);
                                    startActivity(i);
                                } else {
                                    Show_popup_Quem_Serve();
                                }
                            }
                        }
                    })
                );

                // Loads the next page of matches when the list is scrolled near its end
                recyclerView_matches.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        count_matches = linearLayoutManager.getItemCount();
                        visibleItemCount = linearLayoutManager.getChildCount();
                        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                        if (loadingMore) {
                            // Example: with previousTotal 10 and loadingMore true, a page arriving
                            // lifts the count to 20, so the flag clears and previousTotal becomes
                            // 20.
                            if (count_matches > previousTotal) {
                                loadingMore = false;
                                previousTotal = count_matches;
                            }
                        }

                        // Loads when the hidden items below the top are within the threshold.
                        // Example: count 20, visible 6, first 10 gives 20-6=14 <= 10+5=15, so a
                        // request starts. If a page comes back empty, the count never grows and
                        // loadingMore stays true, so no more requests fire.
                        if (!loadingMore && (count_matches - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
                            async_get_tour task = new async_get_tour(page_Tournament.this);
                            task.execute();

                            loadingMore = true;
                            previousTotal = count_matches;
                        }
                    }
                });

                // First page load, made regardless of scrolling.
                async_get_tour task = new async_get_tour(this);
                task.execute();
            }
        }catch(Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS",err);
        }
    }


    public void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Tournament");
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS",err);
        }
    }


    /**
     * First of the two setup dialogs. Touching outside does not close it. Its buttons are labelled
     * with the tapped match's side texts, and a pick sets quem_serve to 1 or 2 and then opens the
     * side dialog.
     */
    public void Show_popup_Quem_Serve(){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_quem_serve, null);
            builder.setView(dialogView);


            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            // The buttons are looked up only after show(), because an AlertDialog builds its
            // content view when it is first shown.
            Button btn_player_a = (Button)alertDialog.findViewById(R.id.btn_player_a);
            Button btn_player_b = (Button)alertDialog.findViewById(R.id.btn_player_b);
            btn_player_a.setText(m.side_a_txt);
            btn_player_b.setText(m.side_b_txt);

            btn_player_a.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_serve=1;
                    alertDialog.dismiss();
                    Show_popup_Quem_Fica_Lado_Esquerdo();
                }
            });
            btn_player_b.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_serve=2;
                    alertDialog.dismiss();
                    Show_popup_Quem_Fica_Lado_Esquerdo();
                }
            });


        }catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err);
        }
    }

    /**
     * Second setup dialog. Both buttons store the left-side pick, close the dialog and open
     * page_Match with guid_match and both picks as extras.
     */
    public void Show_popup_Quem_Fica_Lado_Esquerdo(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_fica_lado_esquerdo, null);
            builder.setView(dialogView);


            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            Button btn_player_a = (Button) alertDialog.findViewById(R.id.btn_player_a);
            Button btn_player_b = (Button) alertDialog.findViewById(R.id.btn_player_b);
            btn_player_a.setText(m.side_a_txt);
            btn_player_b.setText(m.side_b_txt);

            btn_player_a.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_fica_lado_esquerdo = 1;
                    alertDialog.dismiss();
                    Intent i = new Intent(page_Tournament.this, page_Match.class);
                    i.putExtra("guid_match", m.guid_match);
                    i.putExtra("quem_serve", quem_serve);
                    i.putExtra("quem_fica_lado_esquerdo", quem_fica_lado_esquerdo);
                    startActivity(i);
                }
            });
            btn_player_b.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_fica_lado_esquerdo = 2;
                    alertDialog.dismiss();
                    Intent i = new Intent(page_Tournament.this, page_Match.class);
                    i.putExtra("guid_match", m.guid_match);
                    i.putExtra("quem_serve", quem_serve);
                    i.putExtra("quem_fica_lado_esquerdo", quem_fica_lado_esquerdo);
                    startActivity(i);
                }
            });
        }catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log(err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err);
        }
    }

    // Loads the tournament (first time only) and the next page of its matches
    private class async_get_tour extends AsyncTask<String, Void, String>{
        /**
         * The context argument is ignored; the task works on the enclosing activity's fields.
         */
        public async_get_tour(Context context ) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground( String... urls) {
            try {
                // The tournament itself is fetched only on the first run.
                if(first_load) {
                    Tournament t = new Tournament();
                    tournament_obj = t.WS_get_tournament(CODTOU_HEADER);
                }
                Match m = new Match();
                // The third argument is the number of matches already in the list, read on the
                // background thread before new rows are appended.
                obj_arr_matches = m.get_matches_by_codtou(CODTOU_HEADER,0,matches_List.size());
            }catch(Exception e) {
                String err = e.getMessage();
                FirebaseCrash.log( err);
                FirebaseCrash.logcat(Log.ERROR, TAG, err);
                FirebaseCrash.report(e);
                Log.d("DO THIS",err);
            }

            // The return value is unused; results travel through tournament_obj and
            // obj_arr_matches.
            return "";

        }

        @Override
        protected void onPostExecute( String result) {

            // The title is updated only on the first run and only if the tournament fetch produced
            // an object.
            if(tournament_obj != null && first_load)
                load_tournament();

            Load_matches();

            // Cleared after the first completion, so later pages skip the tournament fetch.
            first_load = false;

        }
    }

    /**
     * Replaces the toolbar title with the tournament's "title" field; optString gives an empty
     * string when that field is missing.
     */
    public void load_tournament(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(tournament_obj.optString("title"));

    }

    public void Load_matches() {
        try {
            // On a null or empty page nothing is appended and loadingMore is left unchanged.
            if (obj_arr_matches != null && obj_arr_matches.length() != 0) {
                try {
                    int max_length = obj_arr_matches.length();
                    for (int i = 0; i < max_length; i++) {
                        JSONObject obj_match = obj_arr_matches.getJSONObject(i);
                        Match m = new Match();
                        m.load_match_by_JSONObject(obj_match, true);
                        matches_List.add(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                loadingMore = false;
            }
            // panel_loader is null only on the first call, so the loader-to-content swap happens
            // once, even when the first page is empty.
            if (panel_loader == null) {
                panel_loader = (LinearLayout) findViewById(R.id.panel_loader);
                panel_container = (LinearLayout) findViewById(R.id.panel_container);
                panel_container.setVisibility(View.VISIBLE);
                panel_loader.setVisibility(View.GONE);
            }
        }catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS",err);
        }

    }

    public void back(View v){
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

/*
 * Shows the signed-in player's own matches in a paged RecyclerView and starts scoring the match
 * the player taps. onCreate loads the player code. init_list then binds the adapter to
 * list_matches and starts async_get_matches. Its background step fetches the page starting at the
 * current list size, and its onPostExecute hands the JSON to load_list, which appends rows and
 * picks which panel shows. A scroll listener requests more pages near the end of the list, and
 * tapping an eligible match either resumes it or runs two dialogs (who serves, who stands on the
 * left) before page_Match starts. The field m carries the tapped match from the tap handler into
 * both dialogs, so it must be set before they run.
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
import android.widget.TextView;

import com.Teldetec.Scores.adapters.Adapter_matches;
import com.Teldetec.Scores.objs.Match;
import com.Teldetec.Scores.objs.User;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_player_matches extends AppCompatActivity {

    private static final String TAG = Page_player_matches.class.getSimpleName();

    /**
     * Last tapped match, set in onItemClick and read by both dialog methods for the button labels
     * and for the guid passed to page_Match.
     */
    Match m;
    /**
     * Player code copied from the stored User in onCreate; it is sent with every page request and
     * compared with three fixed values to decide whether the new-match button shows.
     */
    public int codply = 0;

    LinearLayout panel_loader, panel_list, panel_offline;

    //webservice
    public int ws_error_code = 1;
    /**
     * Result of the latest request, reset to 1 and empty at the start of each doInBackground and
     * then copied from the Match helper; load_list treats 0 as success and shows a non-empty
     * message in a popup.
     */
    public String ws_error_message = "";

    //lista
    public List<Match> list_matches = new ArrayList<>();
    /**
     * Rebuilt on each init_list over the same list_matches, so rows already loaded stay in the
     * list and the next offset continues from their count.
     */
    private Adapter_matches mAdapter;
    private RecyclerView recyclerView_matches;
    /**
     * Raw page from the last response, written on the worker thread and read by load_list after
     * the task ends; if the request throws before assignment, it keeps its old value, but
     * ws_error_code then stays 1 and load_list does not read it.
     */
    JSONArray obj_arr_matches;
    /**
     * Paging state. previousTotal is the item count recorded when a page was asked for or
     * arrived, and VISIBLE_THRESHOLD is how many rows before the end the next page is requested.
     */
    int visibleItemCount = 0, firstVisibleItem = 0, previousTotal = 0, VISIBLE_THRESHOLD = 5;
    /**
     * True from the moment the scroll listener starts a fetch until rows arrive; while it is set,
     * no further page is requested.
     */
    boolean loadingMore = false;
    /**
     * Stops the scroll and touch listeners being added again when init_list reruns through
     * load_again; each extra listener would start its own fetches and handle taps twice.
     */
    boolean ja_declarei_eventos_da_lista = false;

    /**
     * Answers from the two dialogs: 1 for side A, 2 for side B and -1 until chosen; both go to
     * page_Match as extras.
     */
    int quem_serve = -1;
    int quem_fica_lado_esquerdo = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_player_matches);

        //init objects
        init_objects();

        //load dados user
        User u = new User();
        u.load_user(this);
        codply = u.codply;

        //init
        initToolbar();
        init_list();

        //mostra ou nao o plus
        if(codply==99 || codply==92 || codply==102){
            Button btn_plus = (Button)findViewById(R.id.btn_new_match);
            btn_plus.setVisibility(View.VISIBLE);
        }

    }


    //INITs
    public void init_objects() {
        try {
            panel_loader = (LinearLayout) findViewById(R.id.panel_loader);
            panel_offline = (LinearLayout) findViewById(R.id.panel_offline);
            panel_list = (LinearLayout) findViewById(R.id.panel_list);

        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
    }
    public void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Own Matches");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d(TAG, msgError);
        }
    }
    /**
     * Resets the screen to the loader. When online, it builds the adapter, starts the first fetch
     * and registers the listeners once; when offline, tenho_internet has already switched to the
     * offline panel and nothing else runs.
     */
    public void init_list() {
        try {

            //mostro o loader e escondo os panels
            panel_loader.setVisibility(View.VISIBLE);
            panel_offline.setVisibility(View.GONE);
            panel_list.setVisibility(View.GONE);

            //tenho internet
            if (tenho_internet()) {
                //INIT OBJECTS
                recyclerView_matches = (RecyclerView) findViewById(R.id.recycler_view);
                mAdapter = new Adapter_matches(list_matches);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerView_matches.setLayoutManager(mLayoutManager);
                recyclerView_matches.setItemAnimator(new DefaultItemAnimator());
                recyclerView_matches.setAdapter(mAdapter);

                //CARREGA OS REGISTOS
                async_get_matches task = new async_get_matches(this);
                task.execute();

                //eventos da lista (so declaro se ja nao tiver declarado aqui antes)
                if (!ja_declarei_eventos_da_lista) {
                    //SCROLL
                    recyclerView_matches.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                            super.onScrolled(recyclerView, dx, dy);

                            // Scrolling while offline requests nothing, and tenho_internet also
                            // replaces the visible panel with the offline one.
                            if (tenho_internet()) {

                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                                int totalItemCount = linearLayoutManager.getItemCount();
                                visibleItemCount = linearLayoutManager.getChildCount();
                                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                                // A larger item count means the requested page has been added, so
                                // paging reopens and the new count becomes the baseline.
                                if (loadingMore && totalItemCount > previousTotal) {
                                    loadingMore = false;
                                    previousTotal = totalItemCount;
                                }

                                // Fetches when the end of the list is within VISIBLE_THRESHOLD
                                // rows of the visible window. For example, with 20 items, 6
                                // visible and the first visible at 10, 20 - 6 = 14 <= 10 + 5, so a
                                // page is requested and previousTotal becomes 20.
                                if (!loadingMore && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
                                    async_get_matches task = new async_get_matches(Page_player_matches.this);
                                    task.execute();

                                    loadingMore = true;
                                    previousTotal = totalItemCount;
                                }
                            }
                        }

                    });

                    //clicar no jogo
                    recyclerView_matches.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Kept in the field m, not a local, because the dialogs opened below
                            // read it later.
                            m = list_matches.get(position);

                            // Only a match with both sides filled or a positive creator code, and
                            // with no winner yet, reacts to a tap; any other tap does nothing.
                            if ((m.side_a_1 > 0 && m.side_b_1 >0) || m.codply_criou > 0) {
                                if(m.winner_id <= 0) {

                                    DatabaseHelper db = new DatabaseHelper(Page_player_matches.this);
                                    // A match with stored logs is resumed directly with a_serve
                                    // set; otherwise the serve and side dialogs run first to
                                    // collect the starting state.
                                    if (db.match_have_logs(m.guid_match)) {
                                        Intent i = new Intent(Page_player_matches.this, page_Match.class);
                                        i.putExtra("guid_match", m.guid_match);
                                        i.putExtra("a_serve", true);
                                        startActivity(i);
                                    } else {
                                        Show_popup_Quem_Serve();
                                    }
                                }
                            }
                        }
                    }));
                    ja_declarei_eventos_da_lista = true;
                }
            }
        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
    }
    //fim de INITs

    //LISTA
    public void load_list() {

        try {
            // 0 marks a successful request; any other code goes to the last branch, which only
            // shows the list panel and, if nothing is loaded, the empty label.
            if(ws_error_code==0) {   //webservice deu certo

                if (obj_arr_matches.length() > 0) {

                    //CARREGA
                    try {
                        int max_length = obj_arr_matches.length();
                        for (int i=0; i < max_length; i++) {
                            JSONObject obj_match = obj_arr_matches.getJSONObject(i);

                            Match m = new Match();
                            m.load_match_by_JSONObject(obj_match, true);
                            list_matches.add(m);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //avisa mudanças
                    mAdapter.notifyDataSetChanged();
                    // Reopens paging here as well as in the scroll listener, which resets it when
                    // the item count grows.
                    loadingMore = false;

                    // Only the first non-empty page switches panels; later pages leave the visible
                    // list as it is.
                    if (panel_list.getVisibility() == View.GONE) {
                        hide_all_panels();
                        panel_list.setVisibility(View.VISIBLE);

                        //esconde label sem registos
                        TextView lbl_nao_tem_registos = (TextView) findViewById(R.id.lbl_nao_tem_registos);
                        lbl_nao_tem_registos.setVisibility(View.GONE);
                    }

                } else {
                    // An empty page does not clear loadingMore, so after a scroll-triggered fetch
                    // the count stops growing and paging stops at the end of the data.
                    hide_all_panels();
                    panel_list.setVisibility(View.VISIBLE);

                    // When no rows come back, a server message is shown in place of the empty
                    // label.
                    if(ws_error_message.length() > 0){
                        //erro devolvido
                        Geral.show_popup_dialog("", ws_error_message, this);
                    }else {
                        if (list_matches.size() == 0) {
                            TextView lbl_nao_tem_registos = (TextView) findViewById(R.id.lbl_nao_tem_registos);
                            lbl_nao_tem_registos.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else{

                //error
                hide_all_panels();
                panel_list.setVisibility(View.VISIBLE);

                if (list_matches.size() == 0) {
                    TextView lbl_nao_tem_registos = (TextView) findViewById(R.id.lbl_nao_tem_registos);
                    lbl_nao_tem_registos.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            String msgError = e.toString();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.e("Erro", e.toString());
        }
    }
    //fim de LISTA

    //CLICS
    public void load_again(View v){
        init_list();
    }

    //OUTROS METODOS
    public boolean tenho_internet() {
        boolean bol = false;

        try {
            Internet i = new Internet();
            if (i.isOnline(this) == true)
                bol = true;
            else {
                //esconde tudo e mostra em offline
                hide_all_panels();
                panel_offline.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
        return bol;
    }
    public void hide_all_panels() {
        panel_loader.setVisibility(View.GONE);
        panel_offline.setVisibility(View.GONE);
        panel_list.setVisibility(View.GONE);
    }

    //popups
    public void Show_popup_Quem_Serve(){
        try {
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(inflater.inflate(R.layout.dialog_quem_serve, null));

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            // The buttons are looked up only after show(), once the dialog's content view is in
            // place.
            alertDialog.show();

            //carrega botoes
            Button btn_player_a = (Button)alertDialog.findViewById(R.id.btn_player_a);
            Button btn_player_b = (Button)alertDialog.findViewById(R.id.btn_player_b);

            //text
            btn_player_a.setText(m.side_a_txt);
            btn_player_b.setText(m.side_b_txt);

            btn_player_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_serve = 1;
                    alertDialog.dismiss();

                    //proximo popup
                    Show_popup_Quem_Fica_Lado_Esquerdo();


                }
            });

            btn_player_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    quem_serve = 2;
                    alertDialog.dismiss();

                    //proximo popup
                    Show_popup_Quem_Fica_Lado_Esquerdo();
                }
            });
        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
    }
    /**
     * Second dialog; either button records the left side and starts page_Match with the guid and
     * both answers, without the a_serve flag used for resumed matches.
     */
    public void Show_popup_Quem_Fica_Lado_Esquerdo() {
        try {
            LayoutInflater inflater = getLayoutInflater();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(inflater.inflate(R.layout.dialog_fica_lado_esquerdo, null));

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            //carrega botoes
            Button btn_player_a = (Button) alertDialog.findViewById(R.id.btn_player_a);
            Button btn_player_b = (Button) alertDialog.findViewById(R.id.btn_player_b);

            //text
            btn_player_a.setText(m.side_a_txt);
            btn_player_b.setText(m.side_b_txt);

            btn_player_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    quem_fica_lado_esquerdo = 1;
                    alertDialog.dismiss();

                    //continua
                    Intent i = new Intent(Page_player_matches.this, page_Match.class);
                    i.putExtra("guid_match", m.guid_match);
                    i.putExtra("quem_serve", quem_serve);
                    i.putExtra("quem_fica_lado_esquerdo", quem_fica_lado_esquerdo);
                    startActivity(i);
                }
            });

            btn_player_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    quem_fica_lado_esquerdo = 2;
                    alertDialog.dismiss();

                    //continua
                    Intent i = new Intent(Page_player_matches.this, page_Match.class);
                    i.putExtra("guid_match", m.guid_match);
                    i.putExtra("quem_serve", quem_serve);
                    i.putExtra("quem_fica_lado_esquerdo", quem_fica_lado_esquerdo);
                    startActivity(i);
                }
            });
        }catch (Exception e){
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
    }
    //fim de popups


    //NAVIGATION
    public void open_new_match(View v){
        Intent i = new Intent(this, page_new_match.class);
        startActivity(i);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

//class
    private class async_get_matches extends AsyncTask<String, Void, String> {

        public async_get_matches(Context context) {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            // Reset before each request, so a thrown exception leaves the failure state (code 1,
            // no message) instead of the previous result.
            ws_error_code = 1;
            ws_error_message = "";
            try {
                // The number of matches already loaded is the offset of the next page.
                int c = list_matches.size();

                Match m = new Match();
                obj_arr_matches = m.get_matches_by_codply(codply, c);

                ws_error_code = m.error_code;
                ws_error_message = m.error_message;

            } catch (Exception e) {

                String msgError = e.getMessage();
                FirebaseCrash.log(msgError);
                FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
                FirebaseCrash.report(e);
                Log.d("DO THIS", msgError);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so all list and panel changes are made through load_list
            // here.
            load_list();
        }
    }

}

/*
 * Lists the tournaments the signed-in player follows, loading them in pages into a RecyclerView
 * and opening a tournament's page on tap. init_list shows the loader and, when online, binds the
 * adapter and starts async_tournaments. Its background step fetches from offset
 * tournaments_List.size(), and its onPostExecute calls Load_ListView to append rows and choose the
 * empty or list panel. Each response clears first_load and sets can_load_more, which gates the
 * scroll listener: a scroll near the end starts the next page and closes the gate until that page
 * returns.
 */
package com.Teldetec.Scores;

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
import android.view.View;
import android.widget.LinearLayout;

import com.Teldetec.Scores.adapters.Adapter_tournaments;
import com.Teldetec.Scores.objs.Tournament;
import com.Teldetec.Scores.objs.User;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_tournament_follows extends AppCompatActivity {

    private static final String TAG = Page_tournament_follows.class.getSimpleName();

    public int codply = 0;

    LinearLayout panel_loader, panel_offline, panel_sem_registos, panel_list;

    //webservice
    public int error_code = 1;
    public String error_message = "";
    /**
     * Stays true until the first response; init_list registers the touch and scroll listeners only
     * while it is true.
     */
    boolean first_load = true;
    /**
     * Set after each response and cleared when a scroll starts a fetch, so only one
     * scroll-triggered request runs at a time.
     */
    Boolean can_load_more = false;
    JSONArray arr_obj;

    //RecyclerView
    private List<Tournament> tournaments_List = new ArrayList<>();
    private Adapter_tournaments mAdapter;
    private RecyclerView recyclerView;

    //paging
    int totalItemCount = 0, visibleItemCount = 0, firstVisibleItem = 0, previousTotal = 0, VISIBLE_THRESHOLD = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_tournament_follows);
        init_objects();

        //load dados user
        User u = new User();
        u.load_user(this);
        codply = u.codply;

        //init
        initToolbar();
        init_list();
    }

    //INIT
    public void init_objects() {
        try {
            panel_loader = (LinearLayout) findViewById(R.id.panel_loader);
            panel_offline = (LinearLayout) findViewById(R.id.panel_offline);
            panel_sem_registos = (LinearLayout) findViewById(R.id.panel_sem_registos);
            panel_list = (LinearLayout) findViewById(R.id.panel_list);
        } catch (Exception e) {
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
            toolbar.setTitle("Followed Tournaments");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d(TAG, msgError);
        }
    }
    public void init_list() {
        try {

            //mostro o loader e escondo os panels
            panel_loader.setVisibility(View.VISIBLE);
            panel_offline.setVisibility(View.GONE);
            panel_sem_registos.setVisibility(View.GONE);
            panel_list.setVisibility(View.GONE);

            //verifica se tem internet
            Internet i = new Internet();
            // When offline, only the loader is swapped for the offline panel; the adapter and
            // listeners are not set up.
            if (i.isOnline(this) == true) {

                recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                mAdapter = new Adapter_tournaments(tournaments_List);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);

                //async
                async_tournaments task = new async_tournaments(this);
                task.execute();

                if (first_load) {
                    //clico nos torneios seguidos
                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The tapped row's codtou is passed to page_Tournament as the CODTOU
                            // extra.
                            Tournament t = tournaments_List.get(position);

                            Intent i = new Intent(Page_tournament_follows.this, page_Tournament.class);
                            i.putExtra("CODTOU", t.codtou);
                            startActivity(i);
                        }
                    }));

                    //scroll
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            totalItemCount = linearLayoutManager.getItemCount();
                            visibleItemCount = linearLayoutManager.getChildCount();
                            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                            if (can_load_more) {
                                boolean loading = true;

                                // Rows that arrived since the last fetch let the next one start;
                                // a page that added nothing keeps it shut at the end of the list.
                                if (totalItemCount > previousTotal) {
                                    loading = false;
                                    previousTotal = totalItemCount;
                                }

                                // For example, with 20 items, 6 visible and the first visible at
                                // 7, 20 - 6 = 14 <= 7 + 8, so the next page is fetched and
                                // can_load_more stays false until onPostExecute sets it again.
                                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
                                    can_load_more = false;
                                    async_tournaments task = new async_tournaments(Page_tournament_follows.this);
                                    task.execute();
                                }
                            }
                        }
                    });
                }
                //fim de if (first_load)
            }else{
                panel_loader.setVisibility(View.GONE);
                panel_offline.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            String msgError = e.getMessage();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msgError);
        }
    }

    //MISC
    public void Load_ListView(){


        try {

            // An empty page adds nothing; a JSON error partway through the array keeps the rows
            // parsed before it.
            if (arr_obj.length() > 0) {
                try {

                    int max_length = arr_obj.length();
                    for (int i=0; i < max_length; i++) {

                        JSONObject obj_tournament = arr_obj.getJSONObject(i);

                        Tournament t = new Tournament();
                        t.load_tournament_by_JSONobj(obj_tournament);
                        tournaments_List.add(t);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mAdapter.notifyDataSetChanged();
            }else{
                panel_loader.setVisibility(View.GONE);
            }

            // The empty panel shows only when no tournament has been loaded at all; otherwise the
            // list panel shows.
            if(tournaments_List.size() == 0){
                panel_sem_registos.setVisibility(View.VISIBLE);
            }else{
                panel_list.setVisibility(View.VISIBLE);
            }
            panel_loader.setVisibility(View.GONE);

        } catch (Exception e) {
            String msgError = e.toString();
            FirebaseCrash.log(msgError);
            FirebaseCrash.logcat(Log.ERROR, TAG, msgError);
            FirebaseCrash.report(e);
            Log.e("Erro", e.toString());
        }
    }

    //NAVIGATION
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

//Classes
    private class async_tournaments extends AsyncTask<String, Void, String> {

        public async_tournaments(Context context) {
            super();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            try {

                Tournament t = new Tournament();
                // The offset is the number of rows already held, so each page is appended after
                // the previous ones.
                arr_obj = t.follow_tournaments(codply, tournaments_List.size());

                error_code = t.error_code;
                error_message = t.error_message;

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
            // Rows are appended before the flags reopen paging, so the scroll listener compares
            // against the new item count.
            Load_ListView();
            first_load = false;
            can_load_more = true;
        }
    }
}

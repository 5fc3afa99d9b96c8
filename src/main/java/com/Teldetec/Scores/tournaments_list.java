/*
 * Shows a scrolling, paged list of tournaments in one of two modes, chosen by an intent extra: a
 * list fetched with the user's codlog, or a list near the device's last known location. onCreate
 * reads the mode and the stored user, wires the RecyclerView, then calls init_load. In location
 * mode, init_load first goes through get_Current_location, which may request permission and resume
 * in onRequestPermissionsResult. Start_lists runs async_tournaments, which fetches one JSON page
 * into the shared arr_obj, and Load_ListView appends that page and swaps the loader panel for the
 * list or a not-found panel. After the first page, the scroll listener fetches further pages,
 * using first_load, loading and previousTotal to avoid duplicate requests.
 */
package com.Teldetec.Scores;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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

public class tournaments_list extends AppCompatActivity {

    /**
     * Log and crash entries from this activity carry the simple name of page_Match as their tag.
     */
    private static final String TAG = page_Match.class.getSimpleName();
    /**
     * Latest page returned by the web service, written in doInBackground and read on the UI thread
     * by onPostExecute and Load_ListView.
     */
    JSONArray arr_obj;
    Integer codply = 0;
    Integer codlog = 0;
    /**
     * True keeps the list fetched by codlog; false switches to the location-based list and needs
     * lat and lng to be set.
     */
    Boolean load_my_tournaments = true;
    /**
     * Stays true until Load_ListView has handled the first page; while true, scrolling fetches
     * nothing and init_load attaches its listeners.
     */
    Boolean first_load = true;
    Boolean loadingMore = false;
    /**
     * True while a scroll-triggered page request is pending; cleared only when the adapter's item
     * count grows past previousTotal.
     */
    Boolean loading = false;
    LinearLayout panel_loader;
    LinearLayout panel_container;
    LinearLayout panel_not_found;
    private RecyclerView recyclerView;
    private Adapter_tournaments mAdapter;
    private List<Tournament> tournamentsList = new ArrayList<>();
    /**
     * 0.0 means no location yet; Start_lists will not fetch in location mode while either
     * coordinate is 0.0.
     */
    Double lat = 0.0;
    Double lng = 0.0;

    /**
     * Scroll bookkeeping refreshed on every onScrolled call; previousTotal is the item count when
     * the last page request was made.
     */
    int totalItemCount = 0;
    int visibleItemCount = 0;
    int firstVisibleItem = 0;
    int previousTotal = 0;
    /**
     * A new page is requested once no more than this many items remain below the last visible one.
     */
    int VISIBLE_THRESHOLD = 5;
    LocationManager locationManager;
    String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournaments_list);

        //region try

        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Only the exact string "0" switches to the location list; any other value keeps
                // the default mode.
                if (b.getString("my_tournaments").equals("0")) {
                    load_my_tournaments = false;
                }
            }
            // Called after the extras are read, because the toolbar title depends on
            // load_my_tournaments.
            initToolbar();
            User u = new User();
            u.load_user(this);
            codply = u.codply;
            codlog = u.codlog;
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // Load_ListView appends to tournamentsList and then calls notifyDataSetChanged on this
            // adapter to refresh the rows.
            mAdapter = new Adapter_tournaments(tournamentsList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            init_load();

        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }


        //endregion
    }

    public void initToolbar() {
        //region try
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The title follows the list mode, and the navigation arrow goes through
            // onBackPressed.
            if (load_my_tournaments) {
                toolbar.setTitle("Admin Tournaments");
            } else {
                toolbar.setTitle("Near Tournaments");
            }
            setSupportActionBar(toolbar);
            // The action bar was just set from the toolbar, so getSupportActionBar returns it
            // here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tournaments_list.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }
        //endregion
    }

    /**
     * Starts the first fetch for the current mode, and attaches the click and scroll listeners
     * only while first_load is still true.
     */
    public void init_load() {
        //region try

        try {

            if (!load_my_tournaments) {
                get_Current_location();
            } else {
                Start_lists();
            }

            if (first_load) {
                //region itemclickListener
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int i) {
                        //Pegando o torneio do array list de acordo com a posição dele e mandando os dados para a outra Activity
                        Tournament t = tournamentsList.get(i);
                        Intent intent = new Intent(tournaments_list.this, page_Tournament.class);
                        // The opened page receives the tournament's code under the key CODTOU.
                        intent.putExtra("CODTOU", t.codtou);
                        startActivity(intent);
                    }
                }));
                //endregion

                //region Loadmore on scroll
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // The counts are read before the first_load check, so the fields stay
                        // current even while paging is blocked.
                        totalItemCount = linearLayoutManager.getItemCount();
                        visibleItemCount = linearLayoutManager.getChildCount();
                        firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                        // Blocks paging until the first page is shown, so layout scroll events
                        // cannot start a second request next to the initial one.
                        if (first_load) {
                            return;
                        }

                        // A pending request counts as finished only when more items exist than at
                        // request time; a page that adds nothing leaves loading true, so no
                        // further page is requested.
                        if (loading) {
                            if (totalItemCount > previousTotal) {
                                loading = false;
                                previousTotal = totalItemCount;
                            }
                        }

                        // Example: 20 items, 8 visible, first visible at 7 gives 20-8=12 <=
                        // 7+5=12, so a page is fetched; with the first visible item at 6, 12 <= 11
                        // fails.
                        if (!loading && (totalItemCount - visibleItemCount)
                                <= (firstVisibleItem + VISIBLE_THRESHOLD)) {

                            async_tournaments task = new async_tournaments(tournaments_list.this);
                            task.execute();

                            // Recording the count at request time lets the check above detect when
                            // the new rows arrive.
                            loading = true;
                            previousTotal = totalItemCount;
                        }

                    }
                });
            }
            //endregion

        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }


        //endregion
    }

    /**
     * Click handler taking a View that reruns init_load; once first_load is false, no listeners
     * are added again.
     */
    public void load_again(View view) {
        //region
        init_load();
        //endregion
    }

    //region LOCATION
    public static boolean hasPermissions(Context context, String[] PERMISSIONS) {
        //region
        boolean tem_permissao = true;

        try {
            if (Build.VERSION.SDK_INT >= 23 && context != null && PERMISSIONS != null) {
                for (String permission : PERMISSIONS) {
                    // The loop does not stop early, but one missing grant is enough to return
                    // false.
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        tem_permissao = false;
                    }
                }
            }
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }
        return tem_permissao;
        //endregion
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        //region

        try {
            // Code 1 matches the requestPermissions call in get_Current_location.
            if (requestCode == 1) {
                // Received permission result for location permission.
                Log.d("Teldetec", "Received response for location permission request.");
                // Check if the only required permission has been granted
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Location permission has been granted, the location can be read

                    get_Current_location();

                } else {

                    Log.d("Teldetec", "Location permission was NOT granted.");

                    // A denial leaves the list and opens the dashboard, closing this activity.
                    Intent intent = new Intent(tournaments_list.this, Page_dashboard.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }
        //endregion
    }

    public void get_Current_location() {
        //region Get user current location

        try {

            // hasPermissions needs both permissions granted before the location is read.
            String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (!hasPermissions(tournaments_list.this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(tournaments_list.this, PERMISSIONS, 1);
                Log.d("Teldetec", "não tem permissão de location");
            } else {
                Log.d("Teldetec", "tem permissão de location");

                // Get the location manager
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // With empty criteria and enabledOnly set to false, the chosen provider may be one
                // that is currently disabled.
                provider = locationManager.getBestProvider(criteria, false);
                // Either permission on its own is enough to read the last known location.
                if (ActivityCompat.checkSelfPermission(tournaments_list.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(tournaments_list.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Reads only the cached last fix; when it is null, nothing is fetched and the
                    // loader panel stays shown.
                    Location location = locationManager.getLastKnownLocation(provider);

                    // Initialize the location fields
                    if (location != null) {
                        Log.d("Fornecedor", provider);

                        lat = location.getLatitude();
                        lng = location.getLongitude();

                        // Fetching starts only after the coordinates are stored, so Start_lists
                        // passes its zero check.
                        Start_lists();
                    } else {
                        Log.d("Teldetec", "Localização não disponível");
                    }
                }
            }
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }
        //endregion
    }

    public void Start_lists() {
        //region START

        try {
            Log.d("Teldetec", "Start_lists");


            // The list by codlog always fetches; in location mode, a coordinate of exactly 0.0,
            // such as a point on the equator, counts as no location.
            if ((lat == 0.0 || lng == 0.0) && !load_my_tournaments) {
                //sem localização, nada a carregar

            } else {
                async_tournaments task = new async_tournaments(this);
                task.execute();

            }


        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }

        //endregion
    }

    //endregion

    private class async_tournaments extends AsyncTask<String, Void, String> {


        //region
        public async_tournaments(Context context) {


        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * The offset sent is tournamentsList.size(), so with 20 rows shown the service is asked
         * for rows after those 20; the list is read from the background thread.
         */
        @Override
        protected String doInBackground(String... urls) {
            //region

            try {
                loadingMore = true;
                Tournament t = new Tournament();

                if (load_my_tournaments) {
                    arr_obj = t.permission_Tournaments(codlog, tournamentsList.size());
                } else {
                    arr_obj = t.WS_Tournaments_by_location(lat, lng, tournamentsList.size());
                }
            } catch (Exception e) {
                //Error
                String msg_error = e.getMessage();
                FirebaseCrash.log(msg_error);
                FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
                FirebaseCrash.report(e);
                Log.d("DO THIS", msg_error);
            }
            // The returned string is ignored; onPostExecute works from arr_obj instead.
            return "";
            //endregion
        }

        /**
         * Runs on the UI thread; a null arr_obj skips Load_ListView, leaving the panels and
         * first_load unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            //region


            if (arr_obj != null) {
                //loads the list
                Load_ListView();
            }
            //endregion
        }
    }

    /**
     * Turns each JSON object in arr_obj into a Tournament appended to tournamentsList, refreshes
     * the adapter, shows either the list or the not-found panel, and ends the first-load phase.
     */
    public void Load_ListView() {
        //region
        try {
            if (arr_obj.length() > 0) {

                // A JSONException stops at the bad element; the objects before it stay in the
                // list, and the adapter is still notified.
                try {
                    int max_length = arr_obj.length();
                    for (int i = 0; i < max_length; i++) {
                        JSONObject obj_tournament = arr_obj.getJSONObject(i);

                        Tournament t = new Tournament();
                        t.load_tournament_by_JSONobj(obj_tournament);

                        tournamentsList.add(t);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mAdapter.notifyDataSetChanged();
                loadingMore = false;

            }

            // The panels are looked up again on every call, not cached from onCreate.
            panel_loader = (LinearLayout) findViewById(R.id.panel_loader);
            panel_container = (LinearLayout) findViewById(R.id.panel_container);
            panel_not_found = (LinearLayout) findViewById(R.id.panel_not_found);


            // An empty list shows the not-found panel and leaves panel_container as it was.
            if (tournamentsList.size() == 0) {
                panel_loader.setVisibility(View.GONE);
                panel_not_found.setVisibility(View.VISIBLE);
            } else if (tournamentsList.size() > 0) {
                panel_loader.setVisibility(View.GONE);
                panel_container.setVisibility(View.VISIBLE);
            }

            // Cleared even when the first page is empty, so scroll paging is enabled after any
            // handled response.
            if (first_load) {
                first_load = false;
            }
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }

        //endregion
    }

    @Override
    public void onBackPressed() {
        //region
        try {
            // Back navigation, including the toolbar arrow, ends here, with any exception reported
            // instead of thrown.
            super.onBackPressed();
        } catch (Exception e) {
            //Error
            String msg_error = e.getMessage();
            FirebaseCrash.log(msg_error);
            FirebaseCrash.logcat(Log.ERROR, TAG, msg_error);
            FirebaseCrash.report(e);
            Log.d("DO THIS", msg_error);
        }
        //endregion
    }
}

/*
 * Main screen for a signed-in player or user. It loads the locally stored user, builds a
 * navigation drawer whose entries depend on the player and user codes, and sends drawer picks and
 * button clicks either to other activities or to panels in this layout. onCreate runs Refresh_page
 * first, which either opens Page_home and finishes when neither code is positive, or copies the
 * codes, name and photo into fields that init_toolbar then reads. It then signs in to Firebase
 * anonymously. The auth listener, attached in onStart and removed in onStop, fetches the instance
 * token once a user is signed in, and sendRegistrationToServer stores it in the realtime database
 * before a background task passes it with both codes to User.register_device_token. Failures in
 * these setup steps are caught and reported through FirebaseCrash rather than thrown.
 */
package com.Teldetec.Scores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Teldetec.Scores.objs.User;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Page_dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Log entries from this activity use teste_firebase's simple class name as their tag, so they
     * share a tag with that class.
     */
    private static final String TAG = teste_firebase.class.getSimpleName();
    /**
     * Holds the latest dialog opened from the floating button, so the Done handler inside it
     * dismisses that same instance.
     */
    AlertDialog alertDialog;
    FirebaseDatabase database;
    /**
     * Assigned in sendRegistrationToServer to the devices_token node; it stays null until a
     * registration has been attempted.
     */
    DatabaseReference myRef ;
    /**
     * Filled by Refresh_page and read by init_toolbar for the drawer header; an empty photo string
     * skips the image load.
     */
    String user_name = "";
    String user_photo = "" ;
    /**
     * Empty means no token has been fetched yet. The auth listener uses that to decide whether to
     * call onTokenRefresh, and onTokenRefresh turns a null token back into an empty string so the
     * check repeats.
     */
    String device_token = "";
    /**
     * Player and user codes from the stored User. A value above zero enables the matching drawer
     * entries, and both at zero or below send the visitor to Page_home.
     */
    int codply = 0 ;
    int codlog = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_dashboard);

        try
        {
            // Must run before init_toolbar, which reads the name, photo and codes set here. If
            // this finishes the activity, the rest of onCreate still runs in this call.
            Refresh_page();

            // carregar toolbar
            init_toolbar() ;

            mAuth = FirebaseAuth.getInstance();

            // Built here but attached only in onStart. Firebase also calls it once right after it
            // is attached, with the current sign-in state.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is signed in
                        Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());

                        // if token hasn't been set yet
                        if( device_token.length() == 0 )
                        {
                            onTokenRefresh();
                        }
                    }
                    else
                    {
                        // User is signed out
                        Log.d(TAG, "onAuthStateChanged:signed_out");
                    }
                }
            };

            // sign in anonymously; once signed in, the device token gets registered
            signInAnonymously();
        }
        catch(Exception err )
        {
            // The message goes to FirebaseCrash's log and logcat and the exception itself is
            // reported, so a failure leaves the screen partly set up instead of closing the app.
            String error = err.getMessage();
            FirebaseCrash.log( error );
            FirebaseCrash.logcat(Log.ERROR, TAG, error);
            FirebaseCrash.report(err);
            Log.d("DO THIS" , error );
        }

    }

    public void init_toolbar()
    {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle("Dashboard");

            FloatingActionButton fab_add_match = (FloatingActionButton) findViewById(R.id.fab_add_match);
            // The button starts hidden, so the click handler below only runs if the button is made
            // visible.
            fab_add_match.setVisibility(View.GONE);
            fab_add_match.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Page_dashboard.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_success, null);
                    dialogBuilder.setView(dialogView);

                    alertDialog = dialogBuilder.create();
                    // The transparent window background lets only the inflated layout's own
                    // background show, without the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // Looked up on the dialog after show(), once its content view is installed;
                    // before that the lookup would return null.
                    Button btn_done = (Button) alertDialog.findViewById(R.id.btn_done);
                    btn_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's home icon to the drawer, and syncState matches the
            // icon to the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            // define ação clique do menu draw
            navigationView.setNavigationItemSelectedListener(this);
            // Header widgets are reached through the header view at index 0 rather than through
            // the activity's own lookup.
            View hView = navigationView.getHeaderView(0);

            TextView lbl_nome = (TextView) hView.findViewById(R.id.lbl_nome);
            lbl_nome.setText(user_name);
            if (user_photo.length() > 0) {
                ImageView img_user = (ImageView) hView.findViewById(R.id.img_user);
                // The photo is scaled to 200 by 200 pixels before CircleTransform is applied, and
                // Picasso loads it into img_user asynchronously.
                Picasso.with(this).load(user_photo).resize(200, 200).transform(new CircleTransform()).into(img_user);
            }

            // set visibility of "Meus Jogos" based on user's identification
            if (codply > 0) {
                // Example: codply 7 shows both menu_meus_jogos and menu_followed_tournaments,
                // while codply 0 hides both because the else branch hides them explicitly.
                navigationView.getMenu().findItem(R.id.menu_meus_jogos).setVisible(true);
                navigationView.getMenu().findItem(R.id.menu_followed_tournaments).setVisible(true);
            } else {
                navigationView.getMenu().findItem(R.id.menu_meus_jogos).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_followed_tournaments).setVisible(false);
            }

            // set visibility of "Meus Torneios" based on user's identification
            if (codlog > 0) {
                // There is no else branch here, so with codlog at zero or below these items keep
                // the visibility set in the menu resource.
                navigationView.getMenu().findItem(R.id.meus_torneios).setVisible(true);
                // The Bd entry is shown only for these three codlog values.
                if( codlog == 43 || codlog == 38 || codlog == 102 )
                    navigationView.getMenu().findItem(R.id.Bd).setVisible(true);
            }
        }
        catch(Exception err )
        {
            String error = err.getMessage();
            FirebaseCrash.log( error );
            FirebaseCrash.logcat(Log.ERROR, TAG, error);
            FirebaseCrash.report(err);
            Log.d("DO THIS" , error );
        }
    }

    /**
     * Success is reported through mAuthListener, so this completion handler only logs the result
     * and shows a toast on failure. Passing the activity ties the callback to its lifecycle.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                // If sign in fails, display a message to the user. If sign in succeeds
                // the auth state listener will be notified and logic to handle the
                // signed in user can be handled in the listener.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInAnonymously", task.getException());
                    Toast.makeText(Page_dashboard.this, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Adding the listener here and removing it in onStop limits token fetching to the time the
        // activity is started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // mAuthListener is set inside onCreate's try block, so this check skips removal if that
        // block failed before creating it.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does the default
        // behaviour finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu gets no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each panel-switching branch hides all four panels before showing one, so exactly one of
        // them is visible afterwards.
        if (id == R.id.meus_torneios )
        {
            // Both tournament-list entries check connectivity first; when offline, a popup with
            // the sem_internet string appears and no activity starts.
            Internet ii = new Internet();
            if( ii.isOnline(this))
            {
                // close all panels before opening a new one
                hide_all_panels();

                LinearLayout panel_page_dashboard = (LinearLayout) findViewById(R.id.panel_page_dashboard);
                panel_page_dashboard.setVisibility(View.VISIBLE);

                Intent i = new Intent(this, tournaments_list.class);
                // The same tournaments_list activity serves both drawer entries, told apart only
                // by this string extra: "1" here and "0" for torneios_aqui_perto.
                i.putExtra("my_tournaments", "1");
                startActivity(i);
            }
            else
                Geral.show_popup_dialog("",getResources().getString(R.string.sem_internet), this);
        }
        else if (id == R.id.torneios_aqui_perto )
        {
            Internet ii = new Internet();
            if( ii.isOnline(this))
            {
                // close all panels before opening a new one
                hide_all_panels();
                LinearLayout panel_page_dashboard = (LinearLayout) findViewById(R.id.panel_page_dashboard);
                panel_page_dashboard.setVisibility(View.VISIBLE);

                Intent i = new Intent(this, tournaments_list.class);
                i.putExtra("my_tournaments", "0");
                startActivity(i);
            }
            else
                Geral.show_popup_dialog("",getResources().getString(R.string.sem_internet), this);
        }
        else if (id == R.id.menu_followed_tournaments )
        {
            // close all panels before opening a new one
            hide_all_panels();

            // Unlike the tournament-list entries, this branch and menu_meus_jogos start their
            // activity without a connectivity check.
            LinearLayout panel_page_dashboard = (LinearLayout) findViewById(R.id.panel_page_dashboard);
            panel_page_dashboard.setVisibility(View.VISIBLE);

            Intent i = new Intent(this, Page_tournament_follows.class);
            startActivity(i);
        }
        else if (id == R.id.menu_meus_jogos )
        {
            // close all panels before opening a new one
            hide_all_panels();

            LinearLayout panel_page_dashboard = (LinearLayout) findViewById(R.id.panel_page_dashboard);
            panel_page_dashboard.setVisibility(View.VISIBLE);

            Intent i = new Intent(this, Page_player_matches.class);
            startActivity(i);
        }
        else if (id == R.id.logout )
        {
            // confirm before logging out
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Are you sure you want to log out?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissed once logged out, before Refresh_page finishes the activity.
                            ProgressDialog pdialog = new ProgressDialog(Page_dashboard.this);
                            pdialog.setIndeterminate(true);
                            pdialog.setCancelable(false);
                            pdialog.setMessage("Logging out, please wait ...");
                            pdialog.show();

                            // User.logout runs on the UI thread while the progress dialog is up,
                            // and the Facebook SDK is initialized before LoginManager is used for
                            // its logout.
                            User u = new User();
                            u.logout(Page_dashboard.this);
                            FacebookSdk.sdkInitialize( Page_dashboard.this );
                            LoginManager.getInstance().logOut();
                            // After the dialog closes, Refresh_page reloads the stored user. If
                            // both codes are now zero or below, it opens Page_home and finishes;
                            // otherwise only the fields change and the drawer is not rebuilt.
                            pdialog.dismiss();

                            // call method to check login user
                            Refresh_page() ;
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        else if (id == R.id.Bd )
        {
            // close all panels before opening a new one
            hide_all_panels();

            // The Bd panel lives in this layout, so no activity starts and only the drawer closes
            // below.
            LinearLayout panel_page_bd = (LinearLayout) findViewById(R.id.panel_page_bd);
            panel_page_bd.setVisibility(View.VISIBLE);
        }

        // Runs for every item, including logout, whose confirmation dialog is still open when the
        // drawer closes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Sets all four panels to GONE; each caller then makes one of them visible again.
     */
    public void hide_all_panels()
    {
        LinearLayout panel_page_dashboard = (LinearLayout) findViewById(R.id.panel_page_dashboard);
        LinearLayout panel_page_bd = (LinearLayout) findViewById(R.id.panel_page_bd);
        LinearLayout panel_slideshow = (LinearLayout) findViewById(R.id.panel_slideshow);
        LinearLayout panel_tools = (LinearLayout) findViewById(R.id.panel_tools);

        panel_page_dashboard.setVisibility(View.GONE);
        panel_page_bd.setVisibility(View.GONE);
        panel_slideshow.setVisibility(View.GONE);
        panel_tools.setVisibility(View.GONE);
    }

    /**
     * Reads the stored user through User.load_user. If both codes are zero or below, Page_home
     * starts and this activity finishes, and the fields keep their earlier values. Example: codply
     * 0 with codlog 12 keeps the activity, with player entries hidden and meus_torneios shown.
     */
    public void Refresh_page()
    {
        try {
            // get user data, to check if it is logged to know codply
            User u = new User();
            u.load_user(this);
            if (u.codply <= 0 && u.codlog <= 0) {
                Intent intent = new Intent(this, Page_home.class);
                startActivity(intent);
                finish();
            } else {
                // player data
                codply = u.codply;
                this.user_name = u.name;
                this.user_photo = u.photo;

                // user data
                codlog = u.codlog;
            }
        }
        catch( Exception err)
        {
            String error = err.getMessage();
            FirebaseCrash.log( error );
            FirebaseCrash.logcat(Log.ERROR, TAG, error);
            FirebaseCrash.report(err);
            Log.d("DO THIS" , error );
        }
    }

    /**
     * Each log handler opens its own DatabaseHelper and has the single View parameter that Android
     * requires for a handler named in a layout's onClick attribute.
     */
    public void get_logs_count(View v)
    {

        DatabaseHelper db = new DatabaseHelper(this) ;
        int count_logs = db.get_logs_Count();
        show_snackbar("count_logs:" + String.valueOf(count_logs));
    }

    public void get_all_logs(View v)
    {

        DatabaseHelper db = new DatabaseHelper(this) ;
        db.get_last_log("52e37da2-1bc1-4618-837a-3f27e9d6e40b");
    }

    public void delete_all_logs(View v)
    {

        DatabaseHelper db = new DatabaseHelper(this) ;
        db.delete_all_logs();
    }

    public void get_last_log_id(View v)
    {

        DatabaseHelper db = new DatabaseHelper(this) ;
        int c = db.get_last_log_id("");
        show_snackbar("count:" + String.valueOf(c));
    }

    public void get_last_log_id_by_match(View v)
    {
        DatabaseHelper db = new DatabaseHelper(this);
        // Same as get_last_log_id, but with a fixed identifier string in place of the empty one.
        int c = db.get_last_log_id("52e37da2-1bc1-4618-837a-3f27e9d6e40b");
        show_snackbar("count:" + String.valueOf(c) );
    }

    public void show_snackbar( String msg )
    {
        // The snackbar is anchored to content_page_dashboard, which must be a LinearLayout or the
        // cast throws ClassCastException.
        Snackbar snackbar = Snackbar.make((LinearLayout)findViewById(R.id.content_page_dashboard), msg ,Snackbar.LENGTH_LONG);

        snackbar.show();
    }

    public void open_page_firebase(View v)
    {
        // Opens teste_firebase, the same class whose simple name forms TAG.
        Intent i = new Intent(this, teste_firebase.class);
        startActivity(i);
    }

    /**
     * This runs while device_token is still empty: once per activity instance when a token is
     * there.
     */
    public void onTokenRefresh() {
        // The field is set before sendRegistrationToServer is called, because both the database
        // write and the background task read device_token rather than taking a parameter.
        try {
            // Get updated InstanceID token.
            device_token = FirebaseInstanceId.getInstance().getToken();
            // No token is made yet: nothing is registered, and the next sign-in change asks again.
            if (device_token == null) { device_token = ""; return; }
            Log.d(TAG, "Refreshed token: " + device_token);

            // store the token and register it on the server
            sendRegistrationToServer();
        }
        catch( Exception err ) {
            String error = err.getMessage();
            FirebaseCrash.log(error);
            FirebaseCrash.logcat(Log.ERROR, TAG, error);
            FirebaseCrash.report(err);
            Log.d("DO THIS", error);
        }
    }

    private void sendRegistrationToServer( )
    {
        try {
            // Each call adds one child under devices_token, keyed by local time to the second. Two
            // calls within the same second share a key, and the later value replaces the earlier
            // one.
            database = FirebaseDatabase.getInstance();
            myRef = database.getReference( "devices_token" );

            // get date time to store the record.
            Date c = Calendar.getInstance().getTime();
            // Uses the device's default locale and time zone, so keys from different devices
            // follow their own local clocks.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            // setValue is asynchronous, so the task below starts without waiting for this write to
            // finish.
            myRef.child( formattedDate ).setValue(device_token);

            // async to send token
            async_register_token task = new async_register_token(this);
            // An AsyncTask instance can run only once, so a new one is created for each
            // registration.
            task.execute();
        }
        catch( Exception err ) {
            String error = err.getMessage();
            FirebaseCrash.log(error);
            FirebaseCrash.logcat(Log.ERROR, TAG, error);
            FirebaseCrash.report(err);
            Log.d("DO THIS", error);
        }
    }

    /**
     * These two handlers open the same activities as the drawer entries, but they change no panels
     * and skip the connectivity check.
     */
    public void go_page_own_matches( View v )
    {
        Intent i = new Intent(this, Page_player_matches.class);
        startActivity(i);
    }

    public void go_page_followed_tournaments( View v )
    {
        Intent i = new Intent(this, Page_tournament_follows.class);
        startActivity(i);
    }

    /**
     * Uses the same flag as the drawer: "1" here and "0" in go_page_near_tournaments. When offline
     * it shows a snackbar instead of the popup the drawer uses.
     */
    public void go_page_admin_tournaments( View v )
    {
        Internet ii = new Internet();
        if( ii.isOnline(this))
        {
            Intent i = new Intent(this, tournaments_list.class);
            i.putExtra("my_tournaments", "1");
            startActivity(i);
        }
        else
            show_snackbar("There is no Internet connection.");
    }

    public void go_page_near_tournaments( View v )
    {
        Internet ii = new Internet();
        if( ii.isOnline(this))
        {
            Intent i = new Intent(this, tournaments_list.class);
            i.putExtra("my_tournaments", "0");
            startActivity(i);
        }
        else
            show_snackbar("There is no Internet connection.");
    }

//============================== Internal Class ====================================
    /******
     * Async Task to register the device token on the server
     * *****
     */
    private class async_register_token  extends AsyncTask<String, Void, String> {

        /**
         * The context argument is ignored; the task reads the enclosing activity's fields
         * directly.
         */
        public async_register_token(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on a background thread and reads codply, codlog and device_token as they are at
         * that moment, not as they were when execute() was called.
         */
        @Override
        protected String doInBackground(String... urls) {

            // register the device token for this player / user
            User u = new User();
            u.register_device_token(codply ,codlog, device_token);

            // The empty result goes to onPostExecute, which does nothing with it.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


}

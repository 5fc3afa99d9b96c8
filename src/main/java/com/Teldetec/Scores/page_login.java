/*
 * Signs a user in with a username and password or through Facebook, and opens the dashboard on
 * success. Click_Login checks connectivity and both fields, then runs async_login with (username,
 * password, ""); the Facebook callback registered in onCreate runs it with ("", "", Facebook user
 * id). onActivityResult forwards results to callbackManager so the Facebook SDK can reach that
 * callback. The task calls User.login off the main thread and treats a positive codply or codlog
 * as success.
 */
package com.Teldetec.Scores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Teldetec.Scores.objs.User;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crash.FirebaseCrash;

public class page_login extends AppCompatActivity {
    private static final String TAG = page_Match.class.getSimpleName();
    EditText txt_username;
    EditText txt_password;

    CallbackManager callbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_login);

        txt_username = ((EditText)findViewById(R.id.txt_username));
        txt_password = ((EditText)findViewById(R.id.txt_password));


        initToolbar();

        // Must exist before registerCallback below and before any onActivityResult call, which
        // forwards to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "login fb sucess \n" + loginResult.getAccessToken().getUserId());

                        async_login task = new async_login(page_login.this);
                        // Facebook sign-in sends empty credentials and passes the Facebook user id
                        // as the third value.
                        task.execute("","",loginResult.getAccessToken().getUserId());

                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "login fb cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding the registered Facebook callback would not receive the login
            // result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Login");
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
     * Ends the whole process at once rather than finishing this activity.
     */
    public void Close_app(View v){

        System.exit(0);
    }

    public void Click_Login(View v){
        Internet i = new Internet();
        if(i.isOnline(this))
        {
            // Both trimmed fields must be non-empty; otherwise a prompt is shown and no request is
            // made.
            if(txt_username.getText().toString().trim().length() > 0 && txt_password.getText().toString().trim().length() > 0) {
                async_login task = new async_login(this);
                task.execute(txt_username.getText().toString().trim(), txt_password.getText().toString().trim(),"");
            }else
            {
                Geral.show_popup_dialog("","Please enter your login data!",this);
            }
        }else
        {
            Geral.show_popup_dialog("",getResources().getString(R.string.sem_internet),this);
        }

    }

    public void Open_website(View v){

        try {

            Uri uriUrl = Uri.parse("https://www.club-site.example/signup.aspx");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);

        }catch(Exception e)
        {
            String err = e.getMessage();
            Log.d("DO THIS",err);
        }


    }

    public void forgot_password(View v){
        Intent i = new Intent(this,page_forgot_password.class);
        startActivity(i);

    }

    /**
     * Uses the username field's window token to close the soft keyboard.
     */
    public void Fechar_Teclado(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_username.getWindowToken(), 0);
    }

    // Logs in with username and password, or with a Facebook user id; returns "1" on success
    private class async_login extends AsyncTask<String, Void, String>{
        ProgressDialog pdialog;
        public async_login(Context context ) {
            pdialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {

            pdialog.setIndeterminate(true);
            pdialog.setCancelable(false);
            pdialog.setTitle("Authentication");
            pdialog.setMessage("Loading, please wait ...");
            pdialog.show();
        }

        @Override
        protected String doInBackground( String... urls) {

            User u = new User();
            u.login(page_login.this,urls[0], urls[1] ,urls[2]);

            String r ="";
            // Success is a positive player or login code; otherwise the result is the user's error
            // text.
            if(u.codply > 0 || u.codlog > 0) {
                r ="1";
            }else
            {
                r = u.error_message;
            }
            return r;

        }

        @Override
        protected void onPostExecute( String result) {
            // "1" marks success; any other result is shown as the popup message.
            if(result =="1") {
                pdialog.dismiss();
                Intent intent = new Intent(page_login.this, Page_dashboard.class);
                startActivity(intent);
                // Finishing removes the login screen, so going back from the dashboard does not
                // return here.
                finish();
            }else
            {
                Geral.show_popup_dialog("", result, page_login.this);
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }

        }
    }


}

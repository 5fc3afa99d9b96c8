/*
 * Lets a user request a password reset by e-mail. Click_send_email checks connectivity, a
 * non-empty address and a valid address, then runs async_forgot_password with the trimmed e-mail;
 * each failed check shows an "Oops!" dialog through show_popup_dialog instead. The task shows a
 * progress dialog that cannot be cancelled, calls User.forgot_password off the main thread and
 * stores the reply's ErrorCode and ErrorMessage in the activity's ws_error_* fields. onPostExecute
 * then shows that message and clears the e-mail field on code 0.
 */
package com.Teldetec.Scores;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Teldetec.Scores.objs.User;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONObject;

public class page_forgot_password extends AppCompatActivity {
    private static final String TAG = page_Match.class.getSimpleName();
    AlertDialog  alertDialog;
    EditText txt_email;
    /**
     * Starts non-zero, so a null or failed reply counts as an error.
     */
    public int ws_error_code=1;
    public String ws_error_message="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_forgot_password);
        initToolbar();
    }

    public void Click_send_email(View v){
        try {
            Internet i = new Internet();
            if(i.isOnline(this)) {
                txt_email = ((EditText) findViewById(R.id.txt_email));
                // The text is trimmed first, so input of only spaces is treated as empty.
                if(txt_email.getText().toString().trim().length() > 0) {
                    String email = txt_email.getText().toString().trim();

                    if(Geral.isEmailValid(email)) {
                        async_forgot_password task = new async_forgot_password(this);
                        task.execute(email);
                    }else
                    {
                        show_popup_dialog("Please enter a valid email!");
                    }
                }else
                {
                    show_popup_dialog("Please enter the email!");
                }

            }else
            {
                // The keyboard is hidden only on the offline path, before the popup appears.
                Fechar_Teclado();
                show_popup_dialog(getResources().getString(R.string.sem_internet));
            }
        }catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err);
        }

    }
    public void initToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("Forgot Password");
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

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
            Log.d("DO THIS", err);
        }
    }
    public void back(View v) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }


    /**
     * txt_email is set only on Click_send_email's online path, so it is looked up here if it is
     * still null.
     */
    public void Fechar_Teclado(){
        if (txt_email == null) {
            txt_email = ((EditText) findViewById(R.id.txt_email));
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_email.getWindowToken(), 0);
    }
    public void show_popup_dialog(String msg){
        try {
            // Each call builds a fresh dialog with one neutral OK button that only dismisses it.
            AlertDialog alertDialog = new AlertDialog.Builder(page_forgot_password.this).create();
            alertDialog.setTitle("Oops!");
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            String err = e.getMessage();
            FirebaseCrash.log( err);
            FirebaseCrash.logcat(Log.ERROR, TAG, err);
            FirebaseCrash.report(e);
            Log.d("DO THIS", err);
        }
    }
    // Requests a password reset for the given e-mail and shows the service's answer
    private class async_forgot_password extends AsyncTask<String, Void, String>{
        ProgressDialog pdialog;
        public async_forgot_password(Context context ) {
            pdialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {

            pdialog.setIndeterminate(true);
            pdialog.setCancelable(false);
            pdialog.setTitle("Forgot password");
            pdialog.setMessage("Loading, please wait ...");
            pdialog.show();
        }

        @Override
        protected String doInBackground( String... urls) {
            // Reset before every request, so values from an earlier attempt cannot carry over when
            // this one throws or gets no reply.
            ws_error_code = 1;
            ws_error_message = "";
            try {
                User u = new User();

                JSONObject obj =  u.forgot_password(urls[0]);

                if(obj != null)
                {
                    // If ErrorCode is absent, optInt yields 0, which onPostExecute treats as
                    // success.
                    ws_error_code = obj.optInt("ErrorCode");
                    ws_error_message = obj.optString("ErrorMessage");
                }

            }catch(Exception e) {
                String err = e.getMessage();
                FirebaseCrash.log( err);
                FirebaseCrash.logcat(Log.ERROR, TAG, err);
                FirebaseCrash.report(e);
                Log.d("DO THIS",err);
            }

            return "";

        }

        @Override
        protected void onPostExecute( String result) {

            try {
                AlertDialog alertDialog = new AlertDialog.Builder(page_forgot_password.this).create();

                // On code 0 the field is cleared and the dialog has no title; any other code gets
                // the "Oops!" title.
                if (ws_error_code == 0)
                {
                    // txt_email was assigned in Click_send_email before the task started, so it is
                    // set here.
                    txt_email.setText("");
                }else
                {
                    alertDialog.setTitle("Oops!");
                }


                // The service's message is shown in both cases; it is empty when no reply object
                // came back.
                alertDialog.setMessage(ws_error_message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();


                // The progress dialog is closed after the result dialog is shown.
                if (pdialog.isShowing()) {
                    pdialog.dismiss();
                }
            }catch (Exception e) {
                String err = e.getMessage();
                FirebaseCrash.log( err);
                FirebaseCrash.logcat(Log.ERROR, TAG, err);
                FirebaseCrash.report(e);
                Log.d("DO THIS", err);
            }
        }
    }
}

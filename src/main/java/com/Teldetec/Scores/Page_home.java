/*
 * Landing screen that Page_dashboard opens when no player or user code is stored. It shows
 * activity_page_home and offers two click handlers: one opens page_login and the other sends a
 * signup address to a browser.
 */
package com.Teldetec.Scores;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

public class Page_home extends AppCompatActivity {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_home);

    }

    public void open_login( View v )
    {
        Intent intent = new Intent(this, page_login.class);
        startActivity(intent);
    }

    public void Open_website(View v )
    {
        try {
            String url = "https://www.courtscores.example/signup.aspx";
            Uri uriUrl = Uri.parse(url);
            // ACTION_VIEW lets whichever app handles web links open the address; if none is
            // installed, startActivity throws and the catch only logs the message.
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
        }
        catch( Exception err )
        {
            String str_message = err.getMessage() ;
            Log.d("DO THIS" , str_message );
        }
    }
}

/*
 * Home screen that greets the stored user or sends them to page_login, and opens the tournament
 * list either as the user's own tournaments (only when online) or as the full list, plus the bd
 * screen.
 */
package com.Teldetec.Scores;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Teldetec.Scores.objs.User;

public class MainActivity extends AppCompatActivity {

    TextView lbl_log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lbl_log=(TextView)findViewById(R.id.lbl_log);

        // Checks the login state before anything else, so a visitor without a stored user is moved
        // to the login page at once.
        Refresh_page();
    }

    public void open_my_tournaments(View v)
    {
        Internet ii=new Internet();
        // Only this path checks connectivity; offline, the user stays here and sees a long
        // snackbar message.
        if(ii.isOnline(this))
        {
            Intent i = new Intent(this, tournaments_list.class);
            // The extra is "1" here and "0" in open_tournament, and it is the only difference
            // between the two list launches.
            i.putExtra("my_tournaments", "1");
            startActivity(i);
            finish();
        }else
        {
            Snackbar snackbar = Snackbar.make((LinearLayout) findViewById(R.id.activity_main), "Sem internet", Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    public void Logout(View v)
    {
        User u=new User();
        u.logout(this);
        // Re-reads the stored user after logout and redirects to login when codply is no longer
        // positive.
        Refresh_page();
    }

    public void Refresh_page()
    {
        User u=new User();
        u.load_user(this);
        // A codply of 0 or below counts as not logged in.
        if(u.codply>0)
        {
            lbl_log.setText("Olá " + u.name);
        }else
        {
            Intent intent = new Intent(this, page_login.class);
            startActivity(intent);
            // finish removes this screen, so Back from the login page does not return here.
            finish();
        }
    }

    public void open_tournament(View v)
    {
        Intent i = new Intent(this, tournaments_list.class);
        i.putExtra("my_tournaments", "0");
        startActivity(i);
        finish();
    }

    public void open_bd(View v)
    {
        // Unlike the tournament launches, this one keeps MainActivity open, so Back returns here.
        Intent intent = new Intent(this, bd.class);
        startActivity(intent);
    }
}

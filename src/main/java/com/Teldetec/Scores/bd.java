package com.Teldetec.Scores;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Local database page: shows how many match logs the device holds.
 */
public class bd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd);

        DatabaseHelper db = new DatabaseHelper(this);
        ((TextView) findViewById(R.id.lbl_logs_count)).setText("Match logs: " + db.get_logs_Count());
    }
}

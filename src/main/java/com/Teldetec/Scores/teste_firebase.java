/*
 * Shows this install's Firebase Instance ID token on a single label, reading it once when the page
 * is created.
 */
package com.Teldetec.Scores;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Firebase test page: shows the device token.
 */
public class teste_firebase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the label can be looked up in it.
        setContentView(R.layout.activity_teste_firebase);

        ((TextView) findViewById(R.id.lbl_token)).setText("Token: " + FirebaseInstanceId.getInstance().getToken());
    }
}

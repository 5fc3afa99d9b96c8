// Stand-in for the Facebook SDK's login button (a sign-in service): a plain button that, when tapped,
// starts the Facebook login screen (an intent with the action LOGIN_ACTION) for a result with
// LoginManager.REQUEST_CODE. The activity hands that result to its CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(LOGIN_ACTION), LoginManager.REQUEST_CODE);
            }
        });
    }
}

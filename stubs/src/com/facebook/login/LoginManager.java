// Stand-in for the Facebook SDK (a sign-in service). The Facebook login screen answers with
// REQUEST_CODE: RESULT_OK with the user id in the extra EXTRA_USER_ID signs in, RESULT_CANCELED cancels.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_USER_ID = "com.facebook.user_id";

    private static final LoginManager instance = new LoginManager();

    /** The signed-in user; null once logged out. */
    public AccessToken accessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).callback = callback;
    }

    public void logOut() {
        accessToken = null;
    }

    public static class Callbacks implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return false;
            }
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_OK && userId != null) {
                instance.accessToken = new AccessToken(userId);
                callback.onSuccess(new LoginResult(instance.accessToken));
            } else {
                callback.onCancel();
            }
            return true;
        }
    }
}

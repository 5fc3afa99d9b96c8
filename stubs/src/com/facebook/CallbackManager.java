// Stand-in for the Facebook SDK (a sign-in service): hands the result of the Facebook login screen to
// the callback that LoginManager registered with it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Callbacks();
        }
    }
}

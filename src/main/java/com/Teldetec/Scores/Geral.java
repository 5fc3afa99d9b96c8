/*
 * Two static helpers that share no state. One shows a titled alert whose single OK button only
 * dismisses it and reports nothing back. The other checks a string against Android's e-mail
 * pattern.
 */
package com.Teldetec.Scores;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

/**
 * Helpers shared by the pages: the plain popup and the e-mail check.
 */
public class Geral {

    public static void show_popup_dialog(String title, String message, Context c) {
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public static boolean isEmailValid(String email) {
        // A null address is rejected before the matcher is built, and matches() requires the whole
        // string to fit the pattern, not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

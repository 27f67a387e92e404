package com.norritec.misc;

import android.content.Context;

import com.norritec.fm.MessageDialog;

/**
 * A titled message with an OK button, as fm/MessageDialog shows it, without an icon.
 */
public class DialogHelper {
    public static void showMessage(Context ctx, String title, String message) {
        MessageDialog.showDialog(ctx, title, message, 0);
    }
}

package org.egret.launcher.egret_android_launcher;

import android.app.AlertDialog;

/**
 * Shows ToastHelper's message in a dialog and stores it in holder[0] for DialogDismissTask.
 */
class DialogShowTask
implements Runnable
{
    final AlertDialog[] holder;
    final String message;

    DialogShowTask(AlertDialog[] holder, String message)
    {
        this.holder = holder;
        this.message = message;
    }

    public void run()
    {
        // Stored in the shared holder so DialogDismissTask closes this same dialog.
        holder[0] = new AlertDialog.Builder(ToastHelper.context).setMessage(message).create();
        holder[0].show();
    }
}

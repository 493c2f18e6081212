package org.egret.launcher.egret_android_launcher;

import android.app.AlertDialog;

/**
 * Dismisses the dialog DialogShowTask stored in holder[0], if it was shown.
 */
class DialogDismissTask
implements Runnable
{
    final AlertDialog[] holder;

    DialogDismissTask(AlertDialog[] holder)
    {
        this.holder = holder;
    }

    public void run()
    {
        // Null when the dismiss runs before the show task has stored the dialog.
        if (holder[0] != null) {
            holder[0].dismiss();
        }
    }
}

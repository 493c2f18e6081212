package com.weldeno.moduel.login;

import android.app.Activity;

/**
 * What the SDK dialogs can be asked to do by the dialogs they open.
 */
public interface IDialogAction {
    /**
     * The activity this dialog belongs to, used to open further dialogs over it.
     */
    Activity getActivity();

    void show();

    void hide();

    void dismiss();
}

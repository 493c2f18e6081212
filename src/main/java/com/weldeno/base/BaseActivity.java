package com.weldeno.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeno.utils.ViewUtil;

/**
 * Activity base of the SDK's screens; views and layouts are looked up by name.
 */
public class BaseActivity extends Activity {

    /**
     * The view of that id, or, for a layout name, the layout inflated.
     */
    protected <T extends View> T getView(String name) {
        int layoutId = ViewUtil.getLayoutRs(this, name);
        if (layoutId != 0) {
            return (T) LayoutInflater.from(this).inflate(layoutId, null);
        }
        return (T) findViewById(ViewUtil.getIdRs(this, name));
    }
}

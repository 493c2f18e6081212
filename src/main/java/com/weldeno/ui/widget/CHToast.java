/*
 * Shows short messages in a toast built from the ch_view_toast layout, placed at the bottom and
 * raised 100 px. A custom window animation is applied by reaching through reflection into the
 * toast's private fields. If that path fails, the error is printed and the toast still shows with
 * its default animation.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.weldeno.utils.ViewUtil;

import java.lang.reflect.Field;

/**
 * CHToast
 */

public class CHToast {

    /**
     * 显示提示信息
     *
     * @param msg 信息
     */
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示提示信息
     *
     * @param msg      信息
     * @param duration toast显示时间
     */
    public static void show(Context context, String msg, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.BOTTOM, 0, 100);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ViewUtil.getLayoutRs(context, "ch_view_toast"), null);
        toast.setView(v);
        TextView textView = (TextView) v.findViewById(ViewUtil.getIdRs(context, "ch_toast_tv"));
        textView.setText(msg);
        int styleRs = ViewUtil.getStyleRs(context, "ch_anim_toast");
        setAnim(toast, styleRs);
        toast.show();
    }

    //不同toast添加动画
    private static void setAnim(Toast toast, int animID) {
        try {
            // Goes from the Toast to its private mTN object, then to that object's
            // WindowManager.LayoutParams, whose windowAnimations selects the animation style.
            Object mTNObj = getField(toast, "mTN");
            if (mTNObj != null) {
                Object mParamsObj = getField(mTNObj, "mParams");
                if ((mParamsObj != null) && (mParamsObj instanceof WindowManager.LayoutParams)) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParamsObj;
                    params.windowAnimations = animID;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object getField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField throws NoSuchFieldException when the field is absent, and setAnim
        // catches that exception.
        Field field = obj.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(obj);
        }
        return null;
    }
}

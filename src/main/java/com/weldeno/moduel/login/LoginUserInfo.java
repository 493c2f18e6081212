/*
 * Holds one locally saved account and picks the label shown for it according to its kind.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;

public class LoginUserInfo {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_THIRD = 1;
    public static final int TYPE_GUEST = 2;

    public String userName;
    public String passwd;
    public String autoToken;
    public String alias;
    public int loginCount;
    public int type;

    /**
     * Guest rows always read Guest; third-party rows use the alias, falling back to FB Account.
     */
    public String getAutoLoginName(){
        if(type == TYPE_GUEST){
            return "Guest";
        }

        if(type == TYPE_THIRD){
            if(!TextUtils.isEmpty(alias)){
                return alias;
            }
            return "FB Account";
        }
        return userName;
    }

    /**
     * Third-party rows get (Facebook) appended, so alias Ann becomes Ann(Facebook); guest and
     * normal rows show the plain user name.
     */
    public String getNormalLoginName(){
        if(type == TYPE_THIRD){
            if(!TextUtils.isEmpty(alias)){
                return alias + "(Facebook)";
            }
            return userName + "(Facebook)";
        }
        return userName;
    }
}

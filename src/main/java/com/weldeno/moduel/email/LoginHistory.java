package com.weldeno.moduel.email;

/**
 * One account found for the device.
 */
public class LoginHistory {
    public String email;
    public String gameName;
    public String lastTime;
}

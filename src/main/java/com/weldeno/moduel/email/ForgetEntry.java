package com.weldeno.moduel.email;

import java.util.List;

/**
 * Reply of account/findAccount: the service address and the device's accounts.
 */
public class ForgetEntry {
    public String service;
    public List<LoginHistory> accounts;
}

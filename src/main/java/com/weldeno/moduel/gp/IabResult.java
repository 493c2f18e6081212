/*
 * Pairs a response code with a message built once in the constructor: the code's label, or
 * "IabHelper error" and the number for codes outside 0 to 8, is appended to the caller's text.
 */
package com.weldeno.moduel.gp;

/**
 * IAB操作结果: 计费服务的返回码(0为成功)或IabHelper自己的负数错误码, 及其说明
 */
public class IabResult {
    // 计费服务返回码0-8的说明
    private static final String[] RESPONSE_TEXT = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String text = response >= 0 && response < RESPONSE_TEXT.length
                ? RESPONSE_TEXT[response] : "IabHelper error " + response;
        // E.g. code 7 with "Unable to buy item" gives "Unable to buy item (response: Item Already
        // Owned)"; a null message leaves just the label.
        mMessage = message == null ? text : message + " (response: " + text + ")";
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}

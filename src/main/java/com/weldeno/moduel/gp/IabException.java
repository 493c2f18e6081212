/*
 * Checked exception that carries an IabResult; each constructor funnels into the (IabResult,
 * Exception) one, which takes its message from the result and keeps the result for getResult.
 */
package com.weldeno.moduel.gp;

/**
 *IAB相关异常基类
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** 获取iab result */
    public IabResult getResult() { return mResult; }
}

package com.rallero.api;

import java.util.List;

/**
 * Price callback api.
 *
 * @see RalleRo#getPriceInfo
 */
public interface PriceCallBack {
    void success(List<PriceInfo> list);

    void failed(String msg);
}

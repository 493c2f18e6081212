/*
 * Holds the result of a billing query, the owned purchases and the product details, and each
 * getter hands out a fresh list.
 */
package com.weldeno.moduel.gp;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果: 已拥有(未消耗)的商品和所查商品的详情
 */
public class Inventory {
    List<SkuDetails> mSkuDetails = new ArrayList<>();
    List<Purchase> mPurchases = new ArrayList<>();

    /**
     * The copy means callers can't change mPurchases through it, but the Purchase objects inside
     * are shared.
     */
    public List<Purchase> getAllPurchases() { return new ArrayList<>(mPurchases); }

    public List<SkuDetails> getAllSkuDetails() { return new ArrayList<>(mSkuDetails); }
}

/*
 * Tests RalleRo.onlinePay and RalleRo.getPriceInfo through GPPayMgr, with BillingStandIn as the
 * store and Sdk.server as the game server. setUp starts a host activity, and tearDown calls
 * GPPayMgr.destory so no billing state carries into the next test. The helpers build on each
 * other: loginAndSetUp logs in a guest, calls GPPayMgr.init and queries prices;
 * paidButFirstVerifyFails makes the first verification fail; ownedUnverified then cancels the
 * retry so the item stays owned. Pay and Price record whichever callback ran, so Wait.until can
 * poll them.
 */
package com.weldeno.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rallero.api.PayCallBack;
import com.rallero.api.PriceCallBack;
import com.rallero.api.PriceInfo;
import com.rallero.api.RalleRo;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.ui.widget.CHAlertDialog;

import org.egret.launcher.muyou.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BillingStandIn;
import testsupport.Sdk;
import testsupport.Wait;

/** RalleRo.onlinePay and RalleRo.getPriceInfo against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GPPayMgrTest {
    /**
     * The product bought in most tests; it is first in the price list returned after login.
     */
    private static final String GEMS = "muyou.gem.60";

    private Activity activity;

    /**
     * Keeps the success message and the failure text separately, so a test can assert which one
     * arrived.
     */
    static class Pay implements PayCallBack {
        String ok;
        String failed;

        @Override
        public void success(String msg) {
            ok = msg;
        }

        @Override
        public void failed(String s) {
            failed = s;
        }

        /**
         * True after either callback, which lets a wait end on success or failure alike.
         */
        boolean done() {
            return ok != null || failed != null;
        }
    }

    static class Price implements PriceCallBack {
        List<PriceInfo> list;
        String failed;

        @Override
        public void success(List<PriceInfo> l) {
            list = l;
        }

        @Override
        public void failed(String msg) {
            failed = msg;
        }
    }

    @Before
    public void setUp() {
        activity = Sdk.start();
    }

    @After
    public void tearDown() {
        // Undoes GPPayMgr.init between tests; without it, a connection or pending purchase could
        // leak into the next test.
        GPPayMgr.destory();
    }

    /** Guest login, then GPPayMgr.init as the login dialog does; returns the price query's answer. */
    private Price loginAndSetUp() {
        final boolean[] in = {false};
        LoginRequestApi.loginGuest(new IRequestListener<String>() {
            @Override
            public void success(String user) {
                in[0] = true;
            }

            @Override
            public void failed(int code, String msg) {
                // Throwing here turns a failed guest login into a test failure instead of a
                // timeout.
                throw new AssertionError(msg);
            }
        });
        Wait.until(() -> in[0], 10000);
        GPPayMgr.init(activity);
        Wait.idleFor(0);
        final Price price = new Price();
        RalleRo.getPriceInfo(activity, price);
        Wait.until(() -> price.list != null || price.failed != null, 10000);
        return price;
    }

    private Pay pay(String sku) {
        Pay pay = new Pay();
        // The amount 990000 in USD matches the priceAmount of GEMS, the micro-unit form of $0.99
        // (0.99 × 1000000).
        RalleRo.onlinePay(activity, "cp-1", sku, 60, "Gems", "extra", "USD", 990000, pay);
        return pay;
    }

    /** Waits for the app to open the store's buy screen, which then answers. */
    private void storeAnswers() {
        // deliverResult is retried until it returns true, that is, until the buy screen has been
        // opened and can be answered.
        Wait.until(() -> BillingStandIn.deliverResult(activity), 10000);
    }

    /** A paid purchase whose first verification fails: the retry dialog shows the error. */
    private Pay paidButFirstVerifyFails() {
        BillingStandIn.install();
        loginAndSetUp();
        BillingStandIn.setPaid(true);
        // Only the next verifyOrder call fails, with status 500 and the text Server busy, so a
        // retry succeeds.
        Sdk.server.failNext("pay/verifyOrder", 500, "Server busy");
        Pay pay = pay(GEMS);
        storeAnswers();
        Wait.until(() -> Sdk.shown(CHAlertDialog.class) != null, 10000);
        String content = Sdk.text(Sdk.shown(CHAlertDialog.class), R.id.ch_dialog_alert_content);
        // The retry dialog ends its text with the server's message in parentheses.
        assertTrue(content, content.endsWith("(Server busy)"));
        return pay;
    }

    /** ... then the user cancels the retry: the pay fails and the item stays owned, unconsumed. */
    private String ownedUnverified() {
        Pay pay = paidButFirstVerifyFails();
        Sdk.click(Sdk.shown(CHAlertDialog.class), R.id.ch_dialog_alert_cancel);
        assertEquals("Server busy", pay.failed);
        // An unverified purchase is not consumed, so the store still reports the item as owned.
        assertTrue(BillingStandIn.owns(GEMS));
        return Sdk.server.lastOrderNo();
    }

    @Test
    public void priceInfoListsTheStoreDetailsOfTheLoginProducts() {
        BillingStandIn.install();
        List<PriceInfo> list = loginAndSetUp().list;

        // Three products come back, one for each product of the login.
        assertEquals(3, list.size());
        PriceInfo gems = list.get(0);
        assertEquals(GEMS, gems.productId);
        assertEquals("$0.99", gems.price);
        assertEquals(990000L, gems.priceAmount);
        assertEquals("USD", gems.priceCurrencyCode);
        assertEquals("60 Gems", gems.title);
        assertEquals("A small bag of gems", gems.description);
    }

    @Test
    public void withoutBillingServicePayAndPriceInfoAreNotSupported() {
        String notSupported = activity.getString(R.string.ch_gp_not_support);
        Pay beforeSetup = pay(GEMS);
        // Before any setup, pay fails with the not-supported text.
        assertEquals(notSupported, beforeSetup.failed);

        Price price = loginAndSetUp();
        // Without BillingStandIn.install the setup finds no billing, and both calls still fail the
        // same way.
        assertEquals(notSupported, price.failed);
        assertEquals(notSupported, pay(GEMS).failed);
        // No order is ever requested when billing is missing.
        assertEquals(0, Sdk.server.requestCount("pay/orderInfo"));
    }

    @Test
    public void unpaidPurchaseFails() {
        BillingStandIn.install();
        loginAndSetUp();
        Pay pay = pay(GEMS);
        storeAnswers();
        Wait.until(pay::done, 10000);

        assertNull(pay.ok);
        assertTrue(pay.failed, pay.failed.contains("User Canceled"));
        // An unpaid purchase leaves the order in the issued state and never asks the server to
        // verify it.
        assertEquals("issued", Sdk.server.verifiedOrderState(Sdk.server.lastOrderNo()));
        assertEquals(0, Sdk.server.requestCount("pay/verifyOrder"));
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndConsumed() {
        BillingStandIn.install();
        loginAndSetUp();
        BillingStandIn.setPaid(true);
        Pay pay = pay(GEMS);
        storeAnswers();
        Wait.until(pay::done, 10000);

        String order = Sdk.server.lastOrderNo();
        // On success the callback gets the order number of the purchase.
        assertEquals(order, pay.ok);
        assertEquals("verified", Sdk.server.verifiedOrderState(order));
        // Consumption happens after the success callback, so the test waits for the item to leave
        // the store's owned list.
        Wait.until(() -> !BillingStandIn.owns(GEMS), 10000);
    }

    @Test
    public void verifyFailureOffersRetry() {
        Pay pay = paidButFirstVerifyFails();
        // OK on the retry dialog sends the verification again, and this time it succeeds.
        Sdk.click(Sdk.shown(CHAlertDialog.class), R.id.ch_dialog_alert_ok);
        Wait.until(pay::done, 10000);

        assertEquals(Sdk.server.lastOrderNo(), pay.ok);
        Wait.until(() -> !BillingStandIn.owns(GEMS), 10000);
    }

    @Test
    public void ownedItemIsVerifiedConsumedAndBoughtAgain() {
        String firstOrder = ownedUnverified();

        // The store answers 7 (already owned): the owned item is verified, consumed, bought again.
        Pay second = pay(GEMS);
        storeAnswers();
        Wait.until(second::done, 10000);

        String secondOrder = Sdk.server.lastOrderNo();
        assertEquals(secondOrder, second.ok);
        // The earlier order left unverified is verified during the second purchase as well.
        assertEquals("verified", Sdk.server.verifiedOrderState(firstOrder));
        assertEquals("verified", Sdk.server.verifiedOrderState(secondOrder));
        Wait.until(() -> !BillingStandIn.owns(GEMS), 10000);
    }

    @Test
    public void purchasesUpdatedBroadcastVerifiesAndConsumesOwnedItem() {
        String order = ownedUnverified();
        // The purchases-updated broadcast makes GPPayMgr verify and consume items that are still
        // owned.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));

        Wait.until(() -> !BillingStandIn.owns(GEMS), 10000);
        assertEquals("verified", Sdk.server.verifiedOrderState(order));
    }

    @Test
    public void secondPurchaseWhileOneIsOpenIsRefused() {
        BillingStandIn.install();
        loginAndSetUp();
        pay(GEMS);
        // The first purchase has launched the buy screen and has not been answered. The second
        // call is made while it is still open.
        Wait.until(() -> shadowOf(activity).getLastIntentSenderRequest() != null, 10000);
        Pay second = pay("muyou.gem.300");
        Wait.until(second::done, 10000);

        // The refusal text starts with Purchase Error:.
        assertTrue(second.failed, second.failed.startsWith("Purchase Error:"));
    }
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play in-app billing service (billing API v3), for host runs under
 * Robolectric. It is not Google Play: a plain in-memory store that sells the products of
 * stubs/products.json (read from the working directory, the project root), keeps each bought item
 * owned until it is consumed, and answers every purchase UNPAID (the user cancelled: RESULT_CANCELED,
 * response 1) unless a test's own call to setPaid(true) says the user pays. A paid purchase carries
 * the developer payload the app gave (the SDK order number). Its "signature" is the Base64 SHA-256
 * digest of the purchase JSON, not a Play signature.
 *
 * install() makes it the service that bindService and the package manager return for
 * com.android.vending.billing.InAppBillingService.BIND; deliverResult(activity) plays the store's
 * screen: it answers the buy intent the activity started, through the activity's onActivityResult.
 */
public final class BillingStandIn extends IInAppBillingService.Stub {
    private static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING = "com.android.vending";

    private static BillingStandIn service;

    private final Map<String, String> catalogue = new LinkedHashMap<>();
    // sku -> purchase of an item bought and not consumed yet
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    // buy intent id -> {sku, developer payload}, until the store answers it
    private final Map<Integer, String[]> pendingBuys = new HashMap<>();
    private boolean paid;
    private int lastId;

    private BillingStandIn() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/products.json")), StandardCharsets.UTF_8);
        JSONArray products = new JSONArray(text);
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            catalogue.put(product.getString("productId"), product.toString());
        }
    }

    /** A fresh store (nothing owned, unpaid) bound as the device's billing service. */
    public static void install() {
        try {
            service = new BillingStandIn();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/products.json: " + e, e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ACTION).setPackage(VENDING);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = VENDING;
        info.serviceInfo.name = VENDING + ".billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(VENDING, info.serviceInfo.name), service);
    }

    /** The test's own call: whether the user pays for the purchases the store shows from now on. */
    public static synchronized void setPaid(boolean pay) {
        service.paid = pay;
    }

    public static synchronized boolean owns(String sku) {
        return service.owned.containsKey(sku);
    }

    /**
     * The store's screen answers the buy intent the activity started last, if it is still open:
     * paid, the item becomes owned and the result carries the purchase; unpaid, the user cancelled.
     * Returns false when there is no open buy intent.
     */
    public static boolean deliverResult(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null) {
            return false;
        }
        PendingIntent buyIntent = ((RoboIntentSender) request.intentSender).getPendingIntent();
        int id = shadowOf(buyIntent).getSavedIntent().getIntExtra("buyId", 0);
        Intent data = new Intent();
        int resultCode;
        synchronized (BillingStandIn.class) {
            String[] buy = service.pendingBuys.remove(id);
            if (buy == null) {
                return false;
            }
            if (service.paid) {
                JSONObject purchase = purchase(id, activity.getPackageName(), buy[0], buy[1]);
                service.owned.put(buy[0], purchase);
                data.putExtra("RESPONSE_CODE", 0);
                data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
                data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", 1);
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
        return true;
    }

    private static JSONObject purchase(int id, String packageName, String sku, String payload) {
        try {
            return new JSONObject().put("orderId", "GPA.STANDIN-" + id).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", payload)
                    .put("purchaseToken", "standin-token-" + id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle reply(int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is supported here; Google Play also answers 0 for "subs" on devices that
        // support subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle bundle = reply(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        int id;
        synchronized (BillingStandIn.class) {
            if (!catalogue.containsKey(sku)) {
                return reply(4);
            }
            if (owned.containsKey(sku)) {
                return reply(7);
            }
            id = ++lastId;
            pendingBuys.put(id, new String[] {sku, developerPayload});
        }
        Intent screen = new Intent("standin.billing.BUY").putExtra("buyId", id);
        Bundle bundle = reply(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                id, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (BillingStandIn.class) {
            for (JSONObject purchase : owned.values()) {
                skus.add(purchase.optString("productId"));
                data.add(purchase.toString());
                signatures.add(sign(purchase.toString()));
            }
        }
        Bundle bundle = reply(0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (BillingStandIn.class) {
            for (JSONObject purchase : owned.values()) {
                if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(purchase.optString("productId"));
                    return 0;
                }
            }
        }
        return 8;
    }
}

/*
 * Connects to the billing service and checks that in-app items are supported. It then reads owned
 * items and item details on a worker thread, and starts purchases whose result comes back through
 * the activity. Until startSetup succeeds, queryInventoryAsync and launchPurchaseFlow only report
 * billing as unavailable. Those two calls share one busy flag, so a second start throws
 * IabAsyncInProgressException until the first ends. A purchase finishes only when the caller
 * passes its activity result to handleActivityResult, and dispose is refused while an operation is
 * busy.
 */
package com.syratia.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

// The app's client of Google Play's in-app billing service (version 3).
public class IabHelper {
    /**
     * Response codes from the service: every success check compares against the OK code, and the
     * error code is reported when a purchase result arrives with no data.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * Codes made by the helper itself, negative so they differ from the service codes above;
     * listeners get them in IabResult just like service codes.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * Item type sent with every service call in this class, so only one-time in-app items are
     * queried or bought.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key under which the service puts its response code, in bundles and in the purchase result
     * intent alike.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private Context mContext;
    /**
     * Set when the connection is made and cleared on disconnect or dispose; calls on it rely on
     * setup having succeeded.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the service said billing is supported; checked before every query and
     * purchase.
     */
    private boolean mSetupDone = false;
    /**
     * Busy flag shared by the inventory query and the purchase flow; it is read and written only
     * in synchronized code.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Request code and listener of the pending purchase, kept until handleActivityResult matches
     * and clears them.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Posts results to the main thread, so inventory listeners run there and not on the worker
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Only keeps the context; nothing is bound until startSetup.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /**
     * The listener hears the outcome right away when the bind is refused, otherwise later from
     * onServiceConnected after the support check.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any response other than OK, including the remote-exception code, leaves setup
                // undone and is passed to the listener unchanged.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing v3 is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only drops the service; mSetupDone keeps its value.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the intent to the Play Store package so the bind reaches the billing service
        // there.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Nothing is bound, so dispose must not try to unbind this connection.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Set before the thread starts and cleared on the main thread just before the listener
        // runs, so the listener may start the next operation.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // Filled step by step, so after a later failure the listener can get owned items
                // together with an error result.
                final Inventory inv = new Inventory();
                final IabResult result = queryInventory(querySkuDetails, moreItemSkus, inv);
                mHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the result of the first failing step: owned items are read first, then details only
     * when asked and a list is given. Owned items are keyed by SKU, so a second entry with the
     * same SKU replaces the first.
     */
    private IabResult queryInventory(boolean querySkuDetails, List<String> moreItemSkus, Inventory inv) {
        if (!mSetupDone) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
        }
        try {
            // One call with a null continuation token; no further pages are requested.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(owned.getInt(RESPONSE_CODE), "Error refreshing inventory (querying owned items).");
            }
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase purchase = new Purchase(data);
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            // An empty moreItemSkus still sends a request, with an empty ID list.
            if (querySkuDetails && moreItemSkus != null) {
                Bundle query = new Bundle();
                // Copied because the bundle accepts only an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreItemSkus));
                Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(details.getInt(RESPONSE_CODE), "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    inv.mSkuMap.put(skuDetails.mSku, skuDetails);
                }
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * On success this returns with the operation still busy, and the result arrives later through
     * handleActivityResult. Every failure here ends the operation and calls the listener at once
     * with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            if (!mSetupDone) {
                result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up.");
            } else {
                Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored before the screen starts so handleActivityResult can recognize its
                    // result.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    // Empty fill-in intent and zero flags, so the pending intent is sent as the
                    // service built it.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response, "Unable to buy item.");
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false and changes nothing when the code doesn't match or no purchase is pending, so
     * the activity can route its other results. Otherwise it ends the operation before calling the
     * listener, so the listener may start another.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: after a purchase started with code 10001, a result with 10001 passes; a second
        // result with 10001 then returns false because the listener was cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        // A missing RESPONSE_CODE extra counts as OK, and a missing intent counts as an error.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Cancellation wins over any response code in the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // An OK code without purchase data is reported as a bad response, so OK always comes
            // with a purchase.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Purchase failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Also refused while a purchase waits for its activity result. After it, startSetup must run
     * again before billing works.
     */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation is in progress.");
            }
        }
        if (mServiceConn != null) {
            // Unbinds only a connection that was actually bound.
            mContext.unbindService(mServiceConn);
        }
        mSetupDone = false;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Check and set happen under one lock, so two threads can't both start.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    /**
     * Synchronized like the start, so the cleared flag is seen by the thread that starts next.
     */
    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }
}

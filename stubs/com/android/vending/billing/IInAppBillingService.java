// Stand-in for Google Play's in-app billing service (version 3), a host these machines lack: its interface,
// and behind Stub.asInterface a service that supports billing, owns nothing, knows no prices and sells nothing
// (a buy answers with a failed response code). Only a test's own call of Stub.setOwned marks an item as owned.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final ArrayList<String> sOwned = new ArrayList<>();

        public static IInAppBillingService asInterface(IBinder obj) {
            return new Stub();
        }

        public static void setOwned(String sku, boolean owned) {
            sOwned.remove(sku);
            if (owned) {
                sOwned.add(sku);
            }
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 4);
            return bundle;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            for (String sku : sOwned) {
                data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }
    }
}

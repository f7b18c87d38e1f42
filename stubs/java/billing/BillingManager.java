// Stand-in for the app's missing billing wrapper (package billing) around Google Play Billing
// (com.android.billingclient is not referenced anywhere in the tree). Like every billing stand-in
// it always answers "unpaid": no purchase ever succeeds, so the premium flag is never set.
package billing;

import android.app.Activity;

public class BillingManager {

    private static BillingManager instance;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** No billing service here: the purchase of sku ends at once with an error, never a success. */
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        if (listener != null) {
            listener.onPurchaseError("billing unavailable: " + sku + " not purchased");
        }
    }
}

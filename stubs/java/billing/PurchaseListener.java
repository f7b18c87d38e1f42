// Stand-in for the app's missing billing wrapper (package billing) around Google Play Billing.
// Callback of BillingManager.purchase, with the three outcomes InAppBillingActivity handles.
package billing;

public interface PurchaseListener {
    void onPurchaseCanceled();

    void onPurchaseSuccess();

    void onPurchaseError(String error);
}

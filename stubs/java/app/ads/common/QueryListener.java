// Stand-in for the Unity Ads SCAR adapter's signals result listener (com.unity3d.ads:unity-ads is
// not served by any registry here), written from its callers: told when a query fails.
package app.ads.common;

public interface QueryListener {
    void onFailure(String errorMessage);
}

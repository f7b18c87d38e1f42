// Stand-in for the Unity Ads SCAR adapter's signals storage (com.unity3d.ads:unity-ads is not
// served by any registry here), written from its callers: keeps each generated query by ad unit.
package app.ads.common;

public interface ResultCallback<T> {
    void put(String adUnitId, T result);
}

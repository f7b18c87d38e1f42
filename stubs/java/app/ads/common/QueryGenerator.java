// Stand-in for the Unity Ads SCAR adapter's signals collector base (com.unity3d.ads:unity-ads is
// not served by any registry here), written from its subclasses ads.query.QueryInfoGenerator and
// app.ads.query.AdQueryInfoGenerator: generate requests one ad query for an ad unit.
package app.ads.common;

import android.content.Context;

import com.unity3d.scar.adapter.common.DispatchGroup;

public abstract class QueryGenerator {
    public abstract void generate(Context context, String adUnitId, boolean isInterstitial,
                                  DispatchGroup group, QueryListener listener);
}

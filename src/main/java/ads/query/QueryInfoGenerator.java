package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import i4.d_2;
import i4.e;
import i4.f_2;
import i4.g_2;

public class QueryInfoGenerator extends e {

    private g_2<QueryInfo> callback;

    public QueryInfoGenerator(g_2<QueryInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void b(Context context, String adUnitId, boolean isInterstitialAd, com.unity3d.scar.adapter.common.a_2 unityAdsInitializationListener, f_2 pluginAdLoaderListener) {
        AdRequest request = new AdRequest.Builder().build();
        // Only two formats are requested: interstitial when the flag is set, rewarded otherwise.
        // The ad unit id goes into the wrapper, not into the request.
        QueryInfo.generate(context, isInterstitialAd ? AdFormat.INTERSTITIAL : AdFormat.REWARDED, request,
                new QueryInfoWrapper(adUnitId, new d_2<>(unityAdsInitializationListener, callback, pluginAdLoaderListener)));
    }
}

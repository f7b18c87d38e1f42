/*
 * Requests Google Mobile Ads query info for an ad unit, as interstitial or rewarded, and hands the
 * asynchronous result to the stored callback through a result handler.
 */
package ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import app.ads.common.QueryGenerator;
import app.ads.common.QueryListener;
import app.ads.common.QueryResultHandler;
import app.ads.common.ResultCallback;
import app.ads.query.AdQueryInfoCallback;

public class QueryInfoGenerator extends QueryGenerator {

    private ResultCallback<QueryInfo> callback;

    public QueryInfoGenerator(ResultCallback<QueryInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void generate(Context context, String adUnitId, boolean isInterstitialAd, com.unity3d.scar.adapter.common.DispatchGroup unityAdsInitializationListener, QueryListener pluginAdLoaderListener) {
        AdRequest request = new AdRequest.Builder().build();
        // False selects REWARDED; the result arrives later through AdQueryInfoCallback, which
        // carries the ad unit id and a handler bundling the dispatch group, the stored callback
        // and the listener.
        QueryInfo.generate(context, isInterstitialAd ? AdFormat.INTERSTITIAL : AdFormat.REWARDED, request,
                new AdQueryInfoCallback(adUnitId, new QueryResultHandler<>(unityAdsInitializationListener, callback, pluginAdLoaderListener)));
    }
}

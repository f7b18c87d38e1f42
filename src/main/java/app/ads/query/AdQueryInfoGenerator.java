/*
 * Builds a default AdRequest and asks the Google Mobile Ads QueryInfo API to generate query data
 * for an interstitial or a rewarded format. The result returns through an AdQueryInfoCallback
 * tagged with the ad unit id, wrapped in a QueryResultHandler together with the dispatch group and
 * both callbacks.
 */
package app.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import app.ads.common.QueryGenerator;
import app.ads.common.QueryListener;
import app.ads.common.QueryResultHandler;
import app.ads.common.ResultCallback;

public class AdQueryInfoGenerator extends QueryGenerator {
    private ResultCallback<QueryInfo> queryInfoCallback;

    public AdQueryInfoGenerator(ResultCallback<QueryInfo> queryInfoCallback) {
        this.queryInfoCallback = queryInfoCallback;
    }

    @Override
    public void generate(Context context, String adUnitID, boolean isInterstitial, com.unity3d.scar.adapter.common.DispatchGroup adapterCallback, QueryListener queryInfoCallback) {
        AdRequest request = new AdRequest.Builder().build();
        // The listener parameter shadows the field here, so this.queryInfoCallback is the
        // constructor's callback and the bare name is the per-call listener; a false
        // isInterstitial selects REWARDED.
        QueryInfo.generate(context, isInterstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED , request, new AdQueryInfoCallback(adUnitID, new QueryResultHandler<>(adapterCallback, this.queryInfoCallback, queryInfoCallback)));
    }
}

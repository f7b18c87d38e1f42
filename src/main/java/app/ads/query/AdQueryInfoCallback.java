package app.ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import app.ads.common.QueryResultHandler;

/**
 * Receives the result of QueryInfo.generate for one ad unit and hands it to the handler: a
 * generated query is stored under the ad unit id, a failure is reported with its message.
 */
public class AdQueryInfoCallback implements QueryInfoGenerationCallback {
    private final String adUnitId;
    private final QueryResultHandler<QueryInfo> handler;

    public AdQueryInfoCallback(String adUnitId, QueryResultHandler<QueryInfo> handler) {
        this.adUnitId = adUnitId;
        this.handler = handler;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        handler.onSuccess(adUnitId, queryInfo);
    }

    @Override
    public void onFailure(String errorMessage) {
        handler.onFailure(errorMessage);
    }
}

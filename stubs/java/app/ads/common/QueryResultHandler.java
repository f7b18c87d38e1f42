// Stand-in for the Unity Ads SCAR adapter's signal callback listener (com.unity3d.ads:unity-ads is
// not served by any registry here), written from its callers (ads.query.QueryInfoGenerator,
// app.ads.query.AdQueryInfoGenerator): stores a generated query or reports the failure, then
// leaves the dispatch group.
package app.ads.common;

import com.unity3d.scar.adapter.common.DispatchGroup;

public class QueryResultHandler<T> {
    private final DispatchGroup group;
    private final ResultCallback<T> storage;
    private final QueryListener listener;

    public QueryResultHandler(DispatchGroup group, ResultCallback<T> storage, QueryListener listener) {
        this.group = group;
        this.storage = storage;
        this.listener = listener;
    }

    public void onSuccess(String adUnitId, T result) {
        if (storage != null) storage.put(adUnitId, result);
        if (group != null) group.leave();
    }

    public void onFailure(String errorMessage) {
        if (listener != null) listener.onFailure(errorMessage);
        if (group != null) group.leave();
    }
}

/*
 * Builds a JSON object by passing a copied key list to r_2.a. When
 * com.ironsource.environment.c.b_2.a returns non-null for the "md" sub-object, that result
 * replaces the "md" entry; otherwise the original stays.
 */
package com.ironsource.environment.a;

import com.ironsource.mediationsdk.r_2;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    /**
     * Copied from a new a_2 instance, so this list is separate from the one that instance holds.
     */
    private final ArrayList<String> a = new ArrayList<>(new a_2().a);
    private final r_2 b = new r_2();

    public final JSONObject a() throws JSONException {
        JSONObject data = this.b.a(this.a);
        Intrinsics.checkNotNullExpressionValue(data, "mGlobalDataReader.getDataByKeys(mAuctionKeyList)");
        JSONObject metadata = com.ironsource.environment.c.b_2.a(data.optJSONObject("md"));
        if (metadata != null) {
            data.put("md", metadata);
        }

        return data;
    }
}

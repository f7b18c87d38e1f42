/*
 * Builds the Cookie and Cookie2 request headers for a jsoup HttpConnection request by merging the
 * request's own cookies with those a java.net.CookieManager holds for the request URL.
 * storeCookies hands response headers back to the same manager, so cookies set by one response are
 * sent on later requests to matching URLs. toUri turns a URL that cannot become a URI into a
 * MalformedURLException, so callers only deal with IOException.
 */
package app.net.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.internal.StringUtil;

class CookieUtils {
    static void applyCookies(HttpConnection.Request _request, CookieManager cookieManager, HttpURLConnection _connection) throws IOException {
        Set<String> cookieSet = null;
        Set<String> cookie2Set = null;

        // The request's own cookies go in first as name=value strings in insertion order; the set
        // drops exact duplicates, so a stored "a=1" matching a request cookie "a=1" is sent once.
        cookieSet = cookieStrings(_request);

        // The manager is queried with no request headers and returns a map keyed by header name;
        // only the Cookie and Cookie2 entries with non-empty lists are used.
        for (Map.Entry<String, List<String>> storedHeaders : cookieManager.get(toUri(_request.url()), emptyHeaders).entrySet()) {
            List<String> value = storedHeaders.getValue();
            if (value != null && value.size() != 0) {
                String header = storedHeaders.getKey();
                Set<String> target;
                if ("Cookie".equals(header)) {
                    target = cookieSet;
                } else if ("Cookie2".equals(header)) {
                    // The Cookie2 set is only created when the manager returns a non-empty Cookie2
                    // list, which is why it is null-checked before use below.
                    cookie2Set = new HashSet<>();
                    target = cookie2Set;
                } else {
                    continue;
                }
                target.addAll(value);
            }
        }
        // Values are joined with "; ", e.g. {"a=1", "b=2"} becomes "a=1; b=2"; an empty set adds
        // no header at all.
        if (0 < cookieSet.size()) {
            String  v = StringUtil.join(cookieSet, "; ");
            _connection.addRequestProperty("Cookie", v);
        }
        if (cookie2Set != null && cookie2Set.size() > 0) {
            _connection.addRequestProperty("Cookie2", StringUtil.join(cookie2Set, "; "));
        }
    }

    static URI toUri(URL url) throws IOException {
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            // The original URISyntaxException is kept as the cause, so its index and reason stay
            // available to whoever catches the IOException.
            MalformedURLException ex = new MalformedURLException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        return uri;
    }


    /**
     * Shared empty, read-only map passed to CookieManager.get as the request headers.
     */
    private static final Map<String, List<String>> emptyHeaders = Collections.unmodifiableMap(new HashMap<String, List<String>>());

    private static LinkedHashSet<String> cookieStrings(Connection.Request request) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : request.cookies().entrySet()) {
            result.add(entry.getKey() + "=" + entry.getValue());
        }
        return result;
    }

    static void storeCookies(HttpConnection.Request _request, CookieManager cookieManager, URL url, Map<String, List<String>> headerFields) throws IOException {
        // All response header fields are passed; CookieManager picks out the Set-Cookie and
        // Set-Cookie2 entries and applies its cookie policy to them.
        cookieManager.put(toUri(url), headerFields);
    }
}

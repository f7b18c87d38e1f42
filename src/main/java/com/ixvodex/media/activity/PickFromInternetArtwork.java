/*
 * Lets the user search the web for an image and returns the chosen image URL to the calling
 * activity. The query comes from the "q" extra or is typed in, and is loaded in an off-screen
 * WebView on Bing or Google image search, chosen by the "ads" extra. When a page finishes,
 * injected JavaScript passes the page markup to JsHtmlBridge. The bridge extracts image URLs with
 * Jsoup and appends them to the grid adapter on the UI thread. For Bing, the fetchSecondPage flag
 * makes the first parsed page trigger one follow-up load at offset 13, and tapping an artwork
 * finishes with RESULT_OK.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.EditTextExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import app.theme.ThemeActivity;

import adapter.ArtworkAdapter;
import app.ui.adapter.GridSpacingDecoration;
import adapter.OnArtworkSelectedListener;

import java.util.ArrayList;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import org.json.JSONObject;

import util.AppLog;

public class PickFromInternetArtwork extends ThemeActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private App app;
    private WebView webView;
    private ArtworkAdapter adapter;
    private EditTextExt searchInput;
    private ImageView searchIcon;
    /**
     * Set once from the "ads" extra in onCreate, it picks both the URL that is loaded and the
     * parsing rules in JsHtmlBridge, so the two stay in step.
     */
    private boolean useBing = false;
    /**
     * Focuses the search box with the cursor at the end only when it is not already focused, then
     * forces the soft keyboard open; the view argument is ignored.
     */
    private void showKeyboard(View view) {
        if (!searchInput.hasFocus()) {
            searchInput.requestFocus();
            searchInput.setSelection(searchInput.length());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_from_internet);
        app=(App)application;
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        searchIcon = findViewById(R.id.search_icon);
        searchInput = findViewById(R.id.search_input);
        searchIcon.setOnClickListener(view -> showKeyboard(view));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.list);
        // getExtras() returns null when the activity is started without extras, so the exception
        // is caught and the box stays empty with useBing false, which means a Google search.
        try {
            searchInput.setText(getIntent().getExtras().getString("q"));
            useBing = getIntent().getExtras().getBoolean("ads");
        } catch (Exception e) {
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; returning false for other actions lets
                // default handling run. adapter and webView are assigned further down, which works
                // because this listener can fire only after onCreate returns.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshLayout.setRefreshing(true);
                    // Old results are cleared first because processHTML only appends to the
                    // adapter's list.
                    adapter.getItems().clear();
                    adapter.notifyDataSetChanged();
                    if (useBing){
                        // Arming the flag makes the first parsed Bing page trigger the first=13
                        // load; the Google path leaves it false, so Google gets a single page.
                        fetchSecondPage = true;
                        // The whole query is percent-encoded for both Bing and Google.
                        webView.loadUrl("https://www.bing.com/images/search?first=1&tsc=ImageHoverTitle&q=" + Uri.encode(searchInput.getText().toString()));
                    }else{
                        fetchSecondPage = false;
                        webView.loadUrl("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=" + Uri.encode(searchInput.getText().toString()));
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset-and-reload as the search action, without hiding the keyboard.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                if (useBing){
                    fetchSecondPage = true;
                    webView.loadUrl("https://www.bing.com/images/search?first=1&tsc=ImageHoverTitle&q=" + Uri.encode(searchInput.getText().toString()));
                }else{
                    fetchSecondPage = false;
                    webView.loadUrl("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=" + Uri.encode(searchInput.getText().toString()));
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity));

        adapter = new ArtworkAdapter(activity);
        adapter.setOnArtworkSelectedListener(new OnArtworkSelectedListener() {
            @Override
            public void onArtworkSelected(String url) {
                // The caller reads the chosen URL from the "value" extra.
                Intent i = new Intent();
                i.putExtra("value", url);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        // This WebView is never added to the layout; it only renders search pages so their markup
        // can be read, and it is destroyed in onDestroy.
        webView = (new WebView(activity));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Exposes JsHtmlBridge to page scripts as window.HTMLOUT, the name the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new JsHtmlBridge(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            // Runs after each finished load, so every search page, including the second Bing page,
            // is parsed separately and its URLs appended.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the rendered page markup back to the Java bridge for parsing
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

        // The first load runs last so the WebView client and bridge are already attached when the
        // page finishes.
        refreshLayout.setRefreshing(true);
        if (useBing){
            fetchSecondPage = true;
            webView.loadUrl("https://www.bing.com/images/search?first=1&tsc=ImageHoverTitle&q=" + Uri.encode(searchInput.getText().toString()));
        }else{
            fetchSecondPage = false;
            webView.loadUrl("https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=" + Uri.encode(searchInput.getText().toString()));
        }

    }

    @Override
    protected void onDestroy() {
        // The activity owns this WebView and never gives it a parent, so it is released here
        // before the superclass teardown.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    /**
     * When true, the next parsed page is followed by one load of the Bing page starting at result
     * 13; every search, refresh and the first load in onCreate reset it.
     */
    private boolean fetchSecondPage = true;

    /**
     * Receives page markup from JavaScript on a WebView background thread, so it hops to the UI
     * thread before touching the adapter or views.
     */
    class JsHtmlBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            Document doc = Jsoup.parse(html);

            final ArrayList<String> urls = new ArrayList<>();
            if (useBing){
                // Each Bing result with class iusc holds JSON in its m attribute, whose murl field
                // is the full image URL; entries whose JSON fails to parse are logged and skipped.
                ArrayList<Element> items = doc.body().getElementsByClass("iusc");
                for (Node i : items) {
                    try {
                        urls.add(new JSONObject(i.attr("m")).getString("murl"));
                    }catch (Exception e){
                        AppLog.log("get murl: " + e.getMessage());
                    }
                }
            }else{
                // Google results are elements with role listitem; every img inside them is
                // collected, and data-src is used when present, otherwise src.
                ArrayList<Element> items = doc.body().getElementsByAttributeValue("role", "listitem");
                ArrayList<Element> imgs = new ArrayList<>();
                for (Element i : items) {
                    for (Element im : i.getElementsByTag("img")) {
                        imgs.add(im);
                    }
                }
                for (Node i : imgs) {
                    String src = i.attr("data-src");
                    if (TextUtils.isEmpty(src)) src = i.attr("src");
                    urls.add(src);
                }
            }


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown each time Bing results arrive, so twice per Bing search.
                    if (useBing) Toast.makeText(activity,R.string.bing_more_results, Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                    adapter.getItems().addAll(urls);
                    adapter.notifyDataSetChanged();
                    // Clearing the flag before loading stops the second page's own processHTML
                    // from loading it again: page one, then page two, then stop.
                    if(fetchSecondPage) {
                        fetchSecondPage = false;
                        runOnUiThread(() -> loadSecondPage());
                    }
                }

                // Reached only when fetchSecondPage was set, which only the Bing paths do, so the
                // fixed Bing URL matches the Bing parser.
                private void loadSecondPage() {
                    webView.loadUrl("https://www.bing.com/images/search?first=13&tsc=ImageHoverTitle&q=" + Uri.encode(searchInput.getText().toString()));
                }
            });
        }
    }
}

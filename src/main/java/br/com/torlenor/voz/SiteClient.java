/*
 * Returning true cancels any navigation whose URL lacks the site's prefix, so only pages under
 * that prefix load.
 */
package br.com.torlenor.voz;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Mantem a navegacao dentro do proprio site; links externos nao abrem.
public class SiteClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !url.startsWith("https://app-falante.example/");
    }
}

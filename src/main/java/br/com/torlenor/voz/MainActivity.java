/*
 * Hosts one full-screen WebView that loads a fixed site, lets the page's JavaScript call a
 * VoiceBridge, and sends link handling through SiteClient. onCreate wires everything up before
 * setContentView and loadUrl. onDestroy releases the speech engine before it destroys the view.
 */
package br.com.torlenor.voz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

// Activity principal: carrega o site e expoe a ponte de voz.
public class MainActivity extends Activity {
    private WebView web;
    private VoiceBridge bridge;

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; the activity closes only when there is no
        // page left to go back to.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle instanciaSalva) {
        super.onCreate(instanciaSalva);
        // Sem barra de titulo.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        web = new WebView(this);
        web.setWebViewClient(new SiteClient());

        WebSettings ajustes = web.getSettings();
        ajustes.setJavaScriptEnabled(true); // o app precisa de javascript
        ajustes.setDomStorageEnabled(true);
        ajustes.setAllowFileAccess(false);
        ajustes.setAllowContentAccess(false);

        // A ponte fica acessivel ao javascript do site como objeto global 'VozEncantoAndroid'.
        bridge = new VoiceBridge(this);
        // The bridge is registered before loadUrl, so the object already exists when the first
        // page runs its scripts.
        web.addJavascriptInterface(bridge, "VozEncantoAndroid");

        setContentView(web);
        web.loadUrl("https://app-falante.example/");
    }

    @Override
    protected void onDestroy() {
        if (bridge != null) {
            bridge.shutdown();
        }
        if (web != null) {
            web.destroy();
        }
        super.onDestroy();
    }
}

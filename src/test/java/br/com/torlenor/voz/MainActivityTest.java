/*
 * Robolectric tests that launch the app through its launcher intent and check the single
 * full-screen WebView, its navigation limits, back-button handling and the JavaScript voice bridge
 * over text-to-speech. Before each test, launch() runs the activity through setup and stores the
 * WebView, its shadow, the bridge registered as "VozEncantoAndroid" and the last TextToSpeech
 * shadow in shared fields. Speech tests call engineReady() first, because the bridge refuses to
 * speak until init has succeeded with pt-BR available.
 */
package br.com.torlenor.voz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private ShadowWebView shadowWeb;
    private VoiceBridge bridge;
    private ShadowTextToSpeech tts;

    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is MainActivity, so every test starts from the
        // real entry point.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // The WebView is taken as the first child of the content frame; the full-screen test then
        // checks it is the only child.
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowWeb = shadowOf(web);
        bridge = (VoiceBridge) shadowWeb.getJavascriptInterface("VozEncantoAndroid");
        // The TextToSpeech created during setup is taken to be the engine the bridge drives.
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void engineReady() {
        // Availability must be registered before the init callback, which is fired by hand here,
        // so that the bridge finds pt-BR.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void opensTheSiteInOneFullScreenWebView() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(1, ((ViewGroup) web.getParent()).getChildCount());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowContentAccess());
        assertTrue(shadowWeb.getWebViewClient() instanceof SiteClient);
        assertNotNull(bridge);
        assertEquals("https://app-falante.example/", shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void staysOnTheSite() {
        WebViewClient client = shadowWeb.getWebViewClient();
        // Returning false keeps a link inside the WebView; only https on exactly this host stays,
        // while another host, plain http or a longer host starting with the same name are all
        // overridden.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app-falante.example/a?b=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://outro.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://app-falante.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app-falante.example.net/"));
    }

    @Test
    public void backGoesThroughHistoryThenCloses() {
        // With two entries, the first back press goes back once; the second finds no history left
        // and finishes the activity without another goBack.
        shadowWeb.pushEntryToHistory("https://app-falante.example/");
        shadowWeb.pushEntryToHistory("https://app-falante.example/pagina");
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speaksWithRateAndPitch() {
        engineReady();
        assertTrue(bridge.speak("Ola", 1.5f, 0.5f));
        assertEquals("Ola", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        // Rate 1.5 and pitch 0.5 reach the engine as 150 and 50, the values scaled by 100.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void speakRefusesWithoutSpeaking() {
        assertFalse(bridge.speak("cedo", 1f, 1f));
        // Success without pt-BR registered must still leave the bridge refusing.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // sem pt-BR
        assertFalse(bridge.speak("sem idioma", 1f, 1f));
        engineReady();
        assertFalse(bridge.speak(null, 1f, 1f));
        // A text of 4001 characters is refused like a null one.
        assertFalse(bridge.speak("a".repeat(4001), 1f, 1f));
        // None of the refused calls reached the engine.
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void stopHaltsTheEngine() {
        engineReady();
        bridge.speak("Ola", 1f, 1f);
        assertFalse(tts.isStopped());
        bridge.stop();
        assertTrue(tts.isStopped());
    }

    @Test
    public void closeShutsTheEngineAndDestroysTheView() {
        // A full teardown must both shut the engine down and destroy the WebView.
        controller.pause().stop().destroy();
        assertTrue(tts.isShutdown());
        assertTrue(shadowWeb.wasDestroyCalled());
    }
}

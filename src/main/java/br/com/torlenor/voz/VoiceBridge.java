/*
 * Wraps one TextToSpeech engine for page scripts. The constructor starts the engine, onInit marks
 * it ready once Brazilian Portuguese is set, speak replaces any queued speech, and stop and
 * shutdown halt or release it.
 */
package br.com.torlenor.voz;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import java.util.Locale;

// Ponte exposta ao JavaScript do site para falar textos.
public class VoiceBridge implements TextToSpeech.OnInitListener {
    private TextToSpeech engine;
    private boolean ready;

    public VoiceBridge(Context context) {
        engine = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale ptBR = new Locale("pt", "BR");
            // setLanguage returns a negative code when the locale is missing or unsupported, so
            // ready stays false and speak refuses every call.
            if (engine != null && engine.setLanguage(ptBR) >= 0) {
                ready = true;
            }
        }
    }

    public void shutdown() {
        if (engine != null) {
            engine.shutdown();
        }
    }

    /** Fala o texto com a velocidade e o tom dados; retorna se a fala foi aceita. */
    @JavascriptInterface
    public boolean speak(String text, float speed, float pitch) {
        // Calls made before onInit succeeds, null text, or text over 4000 characters return false
        // without touching the engine.
        if (!ready || text == null || text.length() > TextToSpeech.getMaxSpeechInputLength()) {
            return false;
        }
        engine.setSpeechRate(speed);
        engine.setPitch(pitch);
        return engine.speak(text, TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.SUCCESS;
    }

    @JavascriptInterface
    public void stop() {
        if (engine != null) {
            engine.stop();
        }
    }
}

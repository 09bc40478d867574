/*
 * Completes text-to-speech setup for GPSService: after a successful engine init it sets US
 * English, marks the service ready and speaks everything queued before then, in queue order.
 */
package com.torreza.race.logger;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener {

    final GPSService service;

    TtsInitListener(GPSService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onInit(int arg0) {
        // Ready is set only when the engine reports a successful init.
        if (arg0 != TextToSpeech.SUCCESS) {
            return;
        }
        service.tts.setLanguage(Locale.US);
        service.ttsReady = true;
        // QUEUE_ADD appends each utterance, so queued messages play one after another.
        while (service.speechQueue.peek() != null) {
            service.tts.speak(service.speechQueue.poll(), TextToSpeech.QUEUE_ADD, null);
        }
    }
}

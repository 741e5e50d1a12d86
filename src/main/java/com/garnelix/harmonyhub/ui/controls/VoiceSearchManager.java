/*
 * Wraps Android's SpeechRecognizer for a KeyboardOverlay. startListen begins free-form
 * recognition. On results, the candidate phrases go to the overlay, its UI is set to not
 * listening, and recognition is cancelled. An error does the same reset only while the overlay
 * says it is listening. onDestory releases the recognizer, and the other callbacks do nothing.
 */
package com.garnelix.harmonyhub.ui.controls;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.garnelix.harmonyhub.ui.KeyboardOverlay;

import java.util.ArrayList;

public class VoiceSearchManager implements RecognitionListener {

    private KeyboardOverlay mListener;
    boolean mIsListening = false;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;

    public VoiceSearchManager(KeyboardOverlay overlay) {
        mListener = overlay;

        // The overlay serves as the Context and supplies the package name. SpeechRecognizer must
        // be created and called on the main thread.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mListener);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mListener.getPackageName());
        mSpeechRecognizer.setRecognitionListener(this);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        if (mListener.isListening()) {
            mListener.updateUi(false);
            stopListen();
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        // Candidate transcriptions, best first. The result is null if the bundle lacks the key.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        mListener.onVoiceResult(matches);

        mListener.updateUi(false);
        stopListen();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    public void onDestory() {
        // After destroy the recognizer can't be used, so this must come after any other call.
        mSpeechRecognizer.destroy();
    }

    public void startListen() {
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }

    public void stopListen() {
        mSpeechRecognizer.cancel();
    }
}

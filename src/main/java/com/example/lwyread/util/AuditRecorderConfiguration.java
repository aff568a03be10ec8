package com.example.lwyread.util;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Settings of an ExtAudioRecorder, made with its Builder. Uncompressed recordings are 16-bit PCM
 * WAV files, mono at 8000 Hz from the microphone; compressed ones are AMR-NB (3GP).
 */
public class AuditRecorderConfiguration {
    private boolean uncompressed;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int sampleRate = 8000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private AuditRecorderConfiguration() {
    }

    public boolean isUncompressed() {
        return uncompressed;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public static class Builder {
        private AuditRecorderConfiguration configuration = new AuditRecorderConfiguration();

        public Builder uncompressed(boolean uncompressed) {
            configuration.uncompressed = uncompressed;
            return this;
        }

        public AuditRecorderConfiguration builder() {
            return configuration;
        }
    }
}

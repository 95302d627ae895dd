/*
 * Carries one transcript message filled by Gson: the final flag, confidence, original, corrected
 * and translated texts, and the source and output durations, all exposed through read-only
 * getters.
 */
package com.pririto.sdk.engine.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson POJO class for transcripting
 */

public class RawTranscript {
    /**
     * The annotations map the snake_case JSON keys to these fields; confidence and text have no
     * annotation, so their JSON keys are the field names themselves.
     */
    @SerializedName("is_final")
    boolean isFinal;
    double confidence;
    @SerializedName("original_text")
    String originalText;
    @SerializedName("corrected_text")
    String correctedText;
    /**
     * Durations arrive in two forms, milliseconds here and the micro-named fields below; each is
     * stored as sent, with no conversion between them.
     */
    @SerializedName("source_duration_ms")
    double sourceDurationMs;
    /**
     * Translation and source texts are typed as single strings, so the JSON must send them as
     * strings for Gson to read them.
     */
    @SerializedName("translation_texts")
    String translationTexts;
    @SerializedName("source_texts")
    String sourceTexts;
    String text;
    @SerializedName("source_duration_micro")
    double sourceDurationMicro;
    @SerializedName("output_duration_micro")
    double outputDurationMicro;

    public double getConfidence() {
        return confidence;
    }

    public String getCorrectedText() {
        return correctedText;
    }

    public String getOriginalText() {
        return originalText;
    }

    public double getOutputDurationMicro() {
        return outputDurationMicro;
    }

    public double getSourceDurationMicro() {
        return sourceDurationMicro;
    }

    public double getSourceDurationMs() {
        return sourceDurationMs;
    }

    public String getSourceTexts() {
        return sourceTexts;
    }

    public String getText() {
        return text;
    }

    public String getTranslationTexts() {
        return translationTexts;
    }

    /**
     * A key missing from the JSON leaves the Java default in place, so a missing is_final reads as
     * false, missing numbers as 0.0 and missing texts as null.
     */
    public boolean isFinal() {
        return isFinal;
    }

    @Override
    public String toString() {
        return "RawTranscript{" +
                "isFinal=" + isFinal +
                ", confidence=" + confidence +
                ", originalText='" + originalText + '\'' +
                ", correctedText='" + correctedText + '\'' +
                ", sourceDurationMs=" + sourceDurationMs +
                ", translationTexts='" + translationTexts + '\'' +
                ", sourceTexts='" + sourceTexts + '\'' +
                ", text='" + text + '\'' +
                ", sourceDurationMicro=" + sourceDurationMicro +
                ", outputDurationMicro=" + outputDurationMicro +
                '}';
    }
}

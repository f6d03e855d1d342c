/*
 * A serializable holder for one optional string per locale, in fourteen fields. Gson matches most
 * fields to JSON keys by name, and SerializedName maps the three hyphenated keys. The nested
 * LocaleCode annotation lists fifteen locale code strings twice: as interface constants and as
 * upper-case public constants on LocaleCodeValues. LocaleCodeValues exposes a single instance as
 * INSTANCE.
 */
package com.draravan.m.feature.locale;

import com.google.gson.annotations.SerializedName;

import kotlin.annotation.AnnotationRetention;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocaleStrings implements Serializable {
    /**
     * Without SerializedName the JSON key is the field name itself, e.g. "th" fills th.
     */
    @Nullable
    private String th;
    @Nullable
    private String fr;
    /**
     * The key is jp; LocaleCode also lists ja, but no field here takes that key.
     */
    @Nullable
    private String jp;
    @Nullable
    private String it;
    @Nullable
    private String de;
    @Nullable
    private String en;
    @Nullable
    private String ko;
    @Nullable
    private String es;
    @Nullable
    private String ru;
    @Nullable
    private String pl;
    /**
     * es-MX is not a valid Java name, so SerializedName maps that key onto es_MX; its accessors
     * drop the underscore as getEsMX and setEsMX.
     */
    @SerializedName("es-MX")
    @Nullable
    private String es_MX;
    /**
     * Same mapping for en-GB, read through getEnGB.
     */
    @SerializedName("en-GB")
    @Nullable
    private String en_GB;
    @Nullable
    private String pt;
    /**
     * Same mapping for pt-BR, read through getPtBR.
     */
    @SerializedName("pt-BR")
    @Nullable
    private String pt_BR;

    /**
     * Leaves every field null; a key missing from the JSON leaves its field null after Gson fills
     * the object.
     */
    public LocaleStrings() {
    }

    @Nullable
    public final String getTh() {
        return this.th;
    }

    public final void setTh(@Nullable String th) {
        this.th = th;
    }

    @Nullable
    public final String getFr() {
        return this.fr;
    }

    public final void setFr(@Nullable String fr) {
        this.fr = fr;
    }

    @Nullable
    public final String getJp() {
        return this.jp;
    }

    public final void setJp(@Nullable String jp) {
        this.jp = jp;
    }

    @Nullable
    public final String getIt() {
        return this.it;
    }

    public final void setIt(@Nullable String it) {
        this.it = it;
    }

    @Nullable
    public final String getDe() {
        return this.de;
    }

    public final void setDe(@Nullable String de) {
        this.de = de;
    }

    @Nullable
    public final String getEn() {
        return this.en;
    }

    public final void setEn(@Nullable String en) {
        this.en = en;
    }

    @Nullable
    public final String getKo() {
        return this.ko;
    }

    public final void setKo(@Nullable String ko) {
        this.ko = ko;
    }

    @Nullable
    public final String getEs() {
        return this.es;
    }

    public final void setEs(@Nullable String es) {
        this.es = es;
    }

    @Nullable
    public final String getRu() {
        return this.ru;
    }

    public final void setRu(@Nullable String ru) {
        this.ru = ru;
    }

    @Nullable
    public final String getPl() {
        return this.pl;
    }

    public final void setPl(@Nullable String pl) {
        this.pl = pl;
    }

    @Nullable
    public final String getEsMX() {
        return this.es_MX;
    }

    public final void setEsMX(@Nullable String es_MX) {
        this.es_MX = es_MX;
    }

    @Nullable
    public final String getEnGB() {
        return this.en_GB;
    }

    public final void setEnGB(@Nullable String en_GB) {
        this.en_GB = en_GB;
    }

    @Nullable
    public final String getPt() {
        return this.pt;
    }

    public final void setPt(@Nullable String pt) {
        this.pt = pt;
    }

    @Nullable
    public final String getPtBR() {
        return this.pt_BR;
    }

    public final void setPtBR(@Nullable String pt_BR) {
        this.pt_BR = pt_BR;
    }

    /**
     * SOURCE retention for both Java and Kotlin means the annotation leaves nothing at runtime,
     * while its string constants remain usable as compile-time values.
     */
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocaleCode {
        @NotNull
        String es_MX = "es-MX";
        @NotNull
        String es = "es";
        @NotNull
        String fr = "fr";
        @NotNull
        String jp = "jp";
        /**
         * ja is the only code here without a matching field in LocaleStrings.
         */
        @NotNull
        String ja = "ja";
        @NotNull
        String ko = "ko";
        @NotNull
        String ru = "ru";
        @NotNull
        String th = "th";
        @NotNull
        String en = "en";
        @NotNull
        String en_GB = "en-GB";
        @NotNull
        String pt_BR = "pt-BR";
        @NotNull
        String pt = "pt";
        @NotNull
        String de = "de";
        @NotNull
        String it = "it";
        @NotNull
        String pl = "pl";
        /**
         * Points at the object that the LocaleCodeValues static initializer creates.
         */
        @NotNull
        LocaleStrings.LocaleCode.LocaleCodeValues INSTANCE = LocaleStrings.LocaleCode.LocaleCodeValues.INSTANCE;

        /**
         * Repeats every code under upper-case names; the private constructor makes the static
         * INSTANCE the only object.
         */
        final class LocaleCodeValues {
            @NotNull
            public static final String ES_MX = "es-MX";
            @NotNull
            public static final String ES = "es";
            @NotNull
            public static final String FR = "fr";
            @NotNull
            public static final String JP = "jp";
            @NotNull
            public static final String JA = "ja";
            @NotNull
            public static final String KO = "ko";
            @NotNull
            public static final String RU = "ru";
            @NotNull
            public static final String TH = "th";
            @NotNull
            public static final String EN = "en";
            @NotNull
            public static final String EN_GB = "en-GB";
            @NotNull
            public static final String PT_BR = "pt-BR";
            @NotNull
            public static final String PT = "pt";
            @NotNull
            public static final String DE = "de";
            @NotNull
            public static final String IT = "it";
            @NotNull
            public static final String PL = "pl";
            static final LocaleStrings.LocaleCode.LocaleCodeValues INSTANCE;

            static {
                // Runs once, when LocaleCodeValues is initialised.
                INSTANCE = new LocaleStrings.LocaleCode.LocaleCodeValues();
            }

            private LocaleCodeValues() {
            }
        }
    }
}

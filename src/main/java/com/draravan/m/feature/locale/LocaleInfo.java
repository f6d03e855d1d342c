/*
 * A serializable bean with three nullable string fields, flag, language and param, each with a
 * plain getter and setter.
 */
package com.draravan.m.feature.locale;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

public final class LocaleInfo implements Serializable {
    @Nullable
    private String flag;
    @Nullable
    private String language;
    @Nullable
    private String param;

    /**
     * The no-argument constructor leaves every field null, which the Nullable getters allow.
     */
    public LocaleInfo() {
    }

    @Nullable
    public final String getFlag() {
        return this.flag;
    }

    public final void setFlag(@Nullable String flag) {
        this.flag = flag;
    }

    @Nullable
    public final String getLanguage() {
        return this.language;
    }

    public final void setLanguage(@Nullable String language) {
        this.language = language;
    }

    @Nullable
    public final String getParam() {
        return this.param;
    }

    public final void setParam(@Nullable String param) {
        this.param = param;
    }
}

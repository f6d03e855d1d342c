/*
 * One callback for re-reading strings and other resources into views already shown, after a locale
 * change.
 */
package com.draravan.m.feature.locale.lang

/**
 * Registered through LocaleHelper.addListener (held weakly). Called by refreshLocale after the new
 * locale is applied, so resources read now come in the new language.
 */
interface LocaleChangeListener {
    fun reapplyResources()
}

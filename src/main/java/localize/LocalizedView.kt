/*
 * Lets views keep resource ids for text and hint, so both can be set again when the language
 * changes.
 */
package localize

/**
 * A text widget whose text and hint come from string resources and are read again when the app
 * language changes. An id of 0 means none.
 */
interface LocalizedView {
    fun setLocalizedAttrs(phraseId: Int, metaResId: Int)

    fun setHintById(phraseId: Int)

    fun setTextById(phraseId: Int)

    fun setTextWithString(value: String?)
}

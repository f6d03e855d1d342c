/*
 * Keeps the text and hint ids apart from the TextView, so a locale change can look them up again.
 * initFromAttributes binds the view and registers the listener. The setters record ids and apply
 * them when a view is bound. reapplyResources reads both ids again from the view's current
 * resources.
 */
package localize

import android.util.AttributeSet
import android.widget.TextView
import com.draravan.m.feature.locale.lang.LocaleChangeListener
import com.draravan.m.feature.locale.lang.LocaleHelper

/**
 * Remembers the string resource ids of a view's text and hint, so that [reapplyResources] can set
 * them again in the new language. The view is known only after [initFromAttributes]; before that
 * the ids are only remembered.
 */
class LocalizedViewHelper : LocaleChangeListener {
    private var view: TextView? = null
    /**
     * 0 means no resource, which is also the default getAttributeResourceValue returns.
     */
    private var textResId: Int = 0
    private var hintResId: Int = 0

    /**
     * Reads android:text and android:hint when they are resource references, then registers for
     * locale changes. LocaleHelper holds the helper weakly, and the view holds the helper.
     */
    fun initFromAttributes(view: TextView, set: AttributeSet?) {
        this.view = view
        if (set != null) {
            // Literal text in XML is not a resource reference, so it gives 0 and is not tracked.
            // Ids set before this call are overwritten whenever set is non-null.
            textResId = set.getAttributeResourceValue(ANDROID_NS, "text", 0)
            hintResId = set.getAttributeResourceValue(ANDROID_NS, "hint", 0)
        }
        LocaleHelper.getInstance().addListener(this)
    }

    fun applyAttributes(textId: Int, hintId: Int) {
        setTextResource(textId)
        setHintResource(hintId)
    }

    fun setHintResource(resId: Int) {
        hintResId = resId
        // An id of 0 clears what is tracked but leaves the hint the view shows now. Before
        // initFromAttributes only the id is stored.
        if (resId != 0) view?.setHint(resId)
    }

    fun setTextResource(resId: Int) {
        textResId = resId
        if (resId != 0) view?.setText(resId)
    }

    /**
     * A plain string is not a resource, so it is not reapplied on a locale change.
     */
    fun setTextValue(value: String?) {
        textResId = 0
        view?.text = value
    }

    override fun reapplyResources() {
        // Does nothing until initFromAttributes has bound a view.
        val view = this.view ?: return
        // The view's own resources carry the configuration that LocaleHelper just updated.
        if (textResId != 0) view.text = view.resources.getText(textResId)
        if (hintResId != 0) view.hint = view.resources.getText(hintResId)
    }

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}

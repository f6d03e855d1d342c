/*
 * Applies the app's chosen locale to a given context and to every live activity. It then notifies
 * registered listeners and posts the current language selector on the event bus. One shared
 * instance comes from getInstance, created lazily under synchronization. Listeners are held
 * through weak references, so registering one does not keep it alive. Cleared or null references
 * are removed only while a refresh walks the list.
 */
package com.draravan.m.feature.locale.lang

import android.content.Context
import com.app.common.util.ActivityUtil
import com.draravan.m.common.App
import com.draravan.mobile.util.LocaleUtils
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Locale

class LocaleHelper private constructor() {
    /**
     * Entries pile up until the next refreshLocale prunes the dead ones.
     */
    private val listeners = ArrayList<WeakReference<LocaleChangeListener>>()

    fun refreshLocale(context: Context, flags: Int) {
        // Contexts are updated before listeners run, so their resources already carry the new
        // locale when reapplyResources is called.
        applyAppLocale(context)
        for (activity in App.getInstance().activities) {
            if (ActivityUtil.isActivityAlive(activity)) {
                applyAppLocale(activity)
            }
        }

        // An explicit iterator allows removing dead references during the loop.
        val it = listeners.iterator()
        while (it.hasNext()) {
            val reference = it.next()
            if (reference == null) {
                it.remove()
            } else {
                val listener = reference.get()
                if (listener == null) {
                    it.remove()
                } else {
                    listener.reapplyResources()
                }
            }
        }

        // Posted after the listeners run. The payload is the current selector; none is posted
        // while it is null, as the bus takes no null event.
        App.getInstance().appConfig.languageSelector?.let { EventBus.getDefault().post(it) }
    }

    fun addListener(listener: LocaleChangeListener) {
        listeners.add(WeakReference<LocaleChangeListener>(listener))
    }

    /**
     * Sets the JVM default locale and writes the locale into the context's resource configuration.
     * It returns a configuration context, or the original context if updating throws.
     */
    fun applyAppLocale(context: Context): Context {
        val locale = LocaleUtils.getAppLocale()
        Locale.setDefault(locale)
        val resources = context.getResources()
        val config = resources.getConfiguration()
        try {
            config.setLocale(locale)
        } catch (e: Exception) {
            // Fallback path that assigns the locale field directly when setLocale throws.
            config.locale = locale
        }
        try {
            resources.updateConfiguration(config, resources.getDisplayMetrics())
            return context.createConfigurationContext(config)
        } catch (e: Exception) {
        }
        return context
    }

    companion object {
        /**
         * A synchronized lazy, so concurrent first calls still create a single instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }
        private fun createInstance() = LocaleHelper()

        fun getInstance(): LocaleHelper {
            return instanceLazy.value
        }
    }
}

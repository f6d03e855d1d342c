/*
 * The contract between a Flutter engine's plugins and the page that hosts them.
 */
package io.flutter.plugins

import android.app.Activity

/**
 * The Activity, Fragment or other owner of a PluginRegisteringEngine. Plugins reach their page
 * through it; NativeBridgePlugin hands it the PluginManager once the engine is attached.
 */
interface ContainerHost {

    fun getActivityProvider(): ActivityProvider

    fun setPluginManager(pluginManager: PluginManager)

    /**
     * A fun interface, so hosts can return a lambda or a method reference such as
     * this::requireActivity.
     */
    fun interface ActivityProvider {
        fun getActivity(): Activity
    }
}

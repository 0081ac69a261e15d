package com.app.quiz.util

import adnet.AdNetwork
import android.app.Activity

/** Callbacks of an ad placement; each does nothing unless overridden. */
open class AdListener : AdNetwork.Listener

/** Callbacks of a banner placement. */
open class BannerListener : AdNetwork.Listener

/** The ad network that placements load from. */
class AdProvider(val network: AdNetwork) {
    fun bindBanner(id: String, listener: BannerListener) = BannerAdHandle(network, id).also { network.load(id, listener) }
}

/** A bound banner: on screen while active, released by [destroy]. */
class BannerAdHandle(private val network: AdNetwork, private val id: String) {
    fun setActive(active: Boolean) = network.showBanner(id, active)

    fun destroy() {
        network.showBanner(id, false)
        network.release(id)
    }
}

/** An interstitial; [whenClosed] runs each time it has been shown, so that its owner can load the next. */
class InterstitialAdHandle(private val network: AdNetwork, private val id: String, private val whenClosed: () -> Unit) :
    AdNetwork.Listener {
    override fun onClosed(id: String) = whenClosed()
    fun load() = network.load(id, this)
    fun show() = network.show(id, this)
    fun destroy() = network.release(id)
}

/** Ad placements by id: their listeners, loads and shows. */
object AdManager {
    private val provider = AdProvider(AdNetwork)
    private val listeners = mutableMapOf<String, AdListener>()
    private val requests = mutableMapOf<String, () -> Unit>()

    fun provider() = provider

    /** [onRequest] runs at each load of the placement; [callback] hears its results. */
    fun setAdListener(id: String, onRequest: () -> Unit = {}, callback: AdListener) {
        requests[id] = onRequest
        listeners[id] = callback
    }

    fun setListeners(
        id: String,
        loaded: (String, String?) -> Unit,
        failed: (String, String?) -> Unit,
        rewarded: (String, String?) -> Unit
    ) = setAdListener(id, callback = object : AdListener() {
        override fun onLoaded(id: String, info: String?) = loaded(id, info)
        override fun onFailed(id: String, error: String?) = failed(id, error)
        override fun onReward(id: String, info: String?) = rewarded(id, info)
    })

    fun load(id: String) {
        requests[id]?.invoke()
        provider.network.load(id, listeners[id] ?: AdListener())
    }

    fun isReady(id: String) = provider.network.isReady(id)

    fun show(id: String) = provider.network.show(id, listeners[id] ?: AdListener())

    fun show(ad: InterstitialAdHandle?) = ad?.show()

    /** Drops the placement's listeners. */
    fun remove(id: String) {
        listeners.remove(id)
        requests.remove(id)
    }

    /** Loads interstitial [id] for [activity]; [onClosed] runs each time it has been shown. */
    fun loadInterstitial(provider: AdProvider, activity: Activity, id: String, onClosed: () -> Unit) =
        InterstitialAdHandle(provider.network, id, onClosed).also { it.load() }
}

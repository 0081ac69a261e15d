/*
 * Stand-in for the outside ad network's SDK, which can't be had here; it is not rebuilt. A load fills
 * at once and a show plays to its end at once, each firing the listener's callbacks. A test may set
 * [AdNetwork.fill] to false, so that loads fail and nothing is ready.
 */
package adnet

object AdNetwork {
    interface Listener {
        fun onLoaded(id: String, info: String?) {}
        fun onFailed(id: String, error: String?) {}
        fun onReward(id: String, info: String?) {}
        fun onClosed(id: String) {}
    }

    var fill = true
    val ready = mutableSetOf<String>()
    val banners = mutableSetOf<String>()
    /** The placements shown, in order. */
    val shown = mutableListOf<String>()

    fun load(id: String, listener: Listener) {
        if (fill) {
            ready += id
            listener.onLoaded(id, null)
        } else {
            listener.onFailed(id, "no fill")
        }
    }

    fun isReady(id: String) = id in ready

    fun show(id: String, listener: Listener) {
        if (!ready.remove(id)) return listener.onFailed(id, "not ready")
        shown += id
        listener.onReward(id, null)
        listener.onClosed(id)
    }

    fun showBanner(id: String, visible: Boolean) {
        if (visible) banners += id else banners -= id
    }

    fun release(id: String) {
        ready -= id
    }
}

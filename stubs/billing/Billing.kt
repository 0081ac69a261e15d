/*
 * Stand-in for the app store's billing service, which is not rebuilt here: it answers unpaid. Only a
 * test's own call may record a purchase in [Billing.purchased].
 */
package billing

object Billing {
    var purchased = emptySet<String>()

    fun isPurchased(product: String) = product in purchased
}

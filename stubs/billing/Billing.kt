// Stand-in for the payment service: no payment can be made here, so every payment answers unpaid.
package billing

import android.os.Handler
import android.os.Looper

object Billing {
    /** Answers on the main thread whether the product was paid. */
    fun pay(product: String, onResult: (paid: Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post { onResult(false) }
    }
}

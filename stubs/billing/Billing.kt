// Stand-in for the payment service: no payment can be made here, so every payment answers
// unpaid. Only a test's own call sets answerPaidForTest.
package billing

import android.os.Handler
import android.os.Looper

object Billing {
    /** Set only by tests. */
    var answerPaidForTest = false

    /** Answers on the main thread whether the product was paid. */
    fun pay(product: String, onResult: (paid: Boolean) -> Unit) {
        val paid = answerPaidForTest
        Handler(Looper.getMainLooper()).post { onResult(paid) }
    }
}

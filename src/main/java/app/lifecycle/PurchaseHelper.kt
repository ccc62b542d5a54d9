/*
 * Singleton gathering product query, purchase, repair and reset entry points with two callback
 * interfaces; as written, each method returns without work or callbacks.
 */
package app.lifecycle

import android.app.Activity

object PurchaseHelper {
    val TAG = ""

    fun queryProducts(productIds: List<String>?, onCallback: (ArrayList<String>) -> Unit, onFail: () -> Unit) {
    }
    
    fun clearState() {
    }

    fun reset() {
    }

    fun purchase(act: Activity, time: Long, productId: String, callback: PurchaseCallback) {
    }

    fun repair(time: Long, flag: Boolean, repairCallback: RepairCallback) {
    }

    interface PurchaseCallback {
    }

    interface RepairCallback {
    }
}

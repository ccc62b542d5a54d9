/*
 * Checks whether a throwable or any cause in its chain is an instance of a given class, subclasses
 * included.
 */
package app.common

object ThrowableUtils {

    /**
     * t 的异常链中是否包含 ex 类型的异常
     */
    fun isCausedBy(t: Throwable, ex: Class<out Throwable>): Boolean {
        var throwable: Throwable? = t
        while (true) {
            if (throwable == null) {
                return false
            }
            if (ex.isInstance(throwable)) break
            throwable = throwable.cause
        }
        return true
    }
}

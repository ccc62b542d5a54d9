package app.compat

import android.content.Context
import crashguard.CrashGuard
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Each helper returns null when CrashGuard has flagged this class or the target is absent. Any
 * other failure is also reported to CrashGuard.
 */
object ReflectUtils {

    /**
     * Returns the Class for the given name,
     * or null if not found or an error occurs.
     */
    @JvmStatic
    fun findClass(className: String): Class<*>? {
        if (CrashGuard.isCrashing(ReflectUtils::class.java)) return null
        return try {
            try {
                // Class.forName resolves through the caller's class loader and initializes the
                // class.
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                null
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, ReflectUtils::class.java)
            null
        }
    }

    /**
     * Loads a class using the context's class loader.
     */
    @JvmStatic
    fun loadClass2(context: Context, className: String): Class<*>? {
        if (CrashGuard.isCrashing(ReflectUtils::class.java)) return null
        return try {
            try {
                // Unlike findClass, this resolves through the context's loader and does not
                // initialize the class.
                context.classLoader.loadClass(className)
            } catch (e: ClassNotFoundException) {
                null
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, ReflectUtils::class.java)
            null
        }
    }

    /**
     * Returns the declared method of the given name and parameter types,
     * or null if not found.
     */
    @JvmStatic
    fun getDeclaredMethodOrNull(clazz: Class<*>, methodName: String, vararg paramTypes: Class<*>): Method? {
        if (CrashGuard.isCrashing(ReflectUtils::class.java)) return null
        return try {
            try {
                // Finds methods of any visibility, but only those declared on clazz itself, not
                // inherited ones.
                clazz.getDeclaredMethod(methodName, *paramTypes)
            } catch (e: NoSuchMethodException) {
                null
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, ReflectUtils::class.java)
            null
        }
    }

    /**
     * Returns the public method of the given name and parameter types,
     * or null if not found.
     */
    @JvmStatic
    fun getMethodOrNull(clazz: Class<*>, methodName: String, vararg paramTypes: Class<*>): Method? {
        if (CrashGuard.isCrashing(ReflectUtils::class.java)) return null
        return try {
            try {
                // Finds only public methods, including inherited ones.
                clazz.getMethod(methodName, *paramTypes)
            } catch (e: NoSuchMethodException) {
                null
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, ReflectUtils::class.java)
            null
        }
    }

    /**
     * Invokes the method on the given instance with the provided arguments.
     * Returns the method's return value, or null if an error occurs.
     */
    @JvmStatic
    fun invokeMethod(clazz: Class<*>, method: Method, instance: Any?, vararg args: Any?): Any? {
        if (CrashGuard.isCrashing(ReflectUtils::class.java)) return null
        return try {
            // A non-null instance that is not a clazz throws ClassCastException, which is
            // reported. A null instance passes through for static methods.
            val castedInstance = instance?.let { clazz.cast(it) }
            try {
                method.invoke(castedInstance, *args)
            } catch (e: IllegalAccessException) {
                CrashGuard.handleThrowable(e, ReflectUtils::class.java)
                null
            } catch (e: InvocationTargetException) {
                // An exception thrown by the invoked method is reported, and null is returned.
                CrashGuard.handleThrowable(e, ReflectUtils::class.java)
                null
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, ReflectUtils::class.java)
            null
        }
    }

}

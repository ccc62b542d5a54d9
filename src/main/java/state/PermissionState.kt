/*
 * Exposes nullable readiness, settings and scale values, plus a suspend clear that does nothing
 * unless overridden.
 */
package state

import config.PermissionSettings

public interface PermissionState {
    public val  isReady:Boolean?

    public val  settings:PermissionSettings?

    public val  scale:Double?


    public suspend fun clearAsync(){

    }
}

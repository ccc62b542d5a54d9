// Stand-in for the TopOn/AnyThink SDK (com.anythink.core.api.ATNetworkConfirmInfo): a download confirmation (type only).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}

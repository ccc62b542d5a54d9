// Stand-in for the TopOn/AnyThink SDK (com.anythink.splashad.api.ATSplashAdExtraInfo): how a splash ended (type only).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}

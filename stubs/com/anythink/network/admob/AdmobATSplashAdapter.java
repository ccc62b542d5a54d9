// Stand-in for TopOn's AdMob adapter (com.anythink.network.admob.AdmobATSplashAdapter): only its unit group info, which EcpmHelper reads by reflection.
package com.anythink.network.admob;

public class AdmobATSplashAdapter {
    Object unitGroupInfo;

    public Object getUnitGroupInfo() { return unitGroupInfo; }
}

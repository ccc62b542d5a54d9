// Stand-in for TopOn's AdMob adapter (com.anythink.network.admob.AdmobATBannerAdapter): only its unit group info, which EcpmHelper reads by reflection.
package com.anythink.network.admob;

public class AdmobATBannerAdapter {
    Object unitGroupInfo;

    public Object getUnitGroupInfo() { return unitGroupInfo; }
}

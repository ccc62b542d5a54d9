// Stand-in for TopOn's AdMob adapter (com.anythink.network.admob.AdmobATRewardedVideoAdapter): only its unit group info, which EcpmHelper reads by reflection.
package com.anythink.network.admob;

public class AdmobATRewardedVideoAdapter {
    Object unitGroupInfo;

    public Object getUnitGroupInfo() { return unitGroupInfo; }
}

// Stand-in for Google Mobile Ads' AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter): only the key its request extras are filed under.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

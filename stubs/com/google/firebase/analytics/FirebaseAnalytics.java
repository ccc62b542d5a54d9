// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (com.google.firebase:firebase-analytics,
// not served here). Only the members the project calls; events, properties and consent go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.Map;

public final class FirebaseAnalytics {
  private static final String TAG = "FirebaseAnalytics";
  private static FirebaseAnalytics instance;

  private FirebaseAnalytics() {}

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseAnalytics();
    }
    return instance;
  }

  /**
   * Unlike the SDK, events are only written to the Android log, never sent.
   */
  public void logEvent(String name, Bundle params) {
    Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
  }

  public void setUserProperty(String name, String value) {
    Log.i(TAG, "user property " + name + " = " + value);
  }

  public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

  public enum ConsentStatus { GRANTED, DENIED }

  public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
    Log.i(TAG, "consent " + consentSettings);
  }
}

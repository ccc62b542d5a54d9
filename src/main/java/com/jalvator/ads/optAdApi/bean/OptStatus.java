package com.jalvator.ads.optAdApi.bean;

/**
 * Outcome of a load; its name goes to Dart.
 */
public enum OptStatus {
    STATUS_SUCCESS,
    STATUS_FAILED
}

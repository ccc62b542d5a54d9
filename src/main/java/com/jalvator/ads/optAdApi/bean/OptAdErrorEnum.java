package com.jalvator.ads.optAdApi.bean;

/**
 * The SDK's own load and show errors. The codes stay clear of the network adapters' codes
 * (-1001 load failed, -2006 exception, -2009 duplicate load, -4001/-4002 show failed).
 */
public enum OptAdErrorEnum {
    ERROR_LOAD_NO_CONFIG(-3001, "load failed: no config for the placement"),
    ERROR_LOAD_TIME_OUT(-3002, "load timed out"),
    ERROR_LOAD_WF_NO_AD(-3003, "load failed: no ad filled"),
    ERROR_NO_NETWORK(-3004, "no network"),
    ERROR_SHOW_ERROR_BACKGROUND_SHOW(-5001, "show refused: app in background"),
    ERROR_SHOW_ERROR_NO_AD(-5002, "show failed: no ad ready"),
    ERROR_SHOW_ERROR_TIME_OUT(-5003, "show timed out");

    private final int code;
    private final String msg;

    OptAdErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

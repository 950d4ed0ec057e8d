// Stand-in for the xyz mobads SDK (load error).
package com.xyz.mobads.sdk.bean;

public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

package com.app.jiaojishop.http;

/** A business failure reported by the server (BaseData.success == false). */
public class APIException extends RuntimeException {
    public final int stateCode;

    public APIException(int stateCode, String description) {
        super(description);
        this.stateCode = stateCode;
    }
}

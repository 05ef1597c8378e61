/*
 * Adapts Retrofit's Callback so that callers only implement onSuccess and onError. The
 * login-related hooks are optional overrides. By default each one closes the shared progress
 * dialog through UIUtils and then falls back to onError with the server's description. Checks run
 * in a fixed order: transport and HTTP status first, then body.success, then stateCode.
 */
package com.app.jiaojishop.http;

import android.content.Context;

import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.utils.UIUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a BaseData answer: success -> onSuccess, not logged in -> onUserNoLogin,
 * weak password -> onEasyLogin, other failures -> onError(description), network -> onError("网络连接失败").
 */
public abstract class RetrofitCallback<T> implements Callback<T> {
    /**
     * Only these two stateCode values get their own hooks. Any other failed answer reaches onError
     * carrying the server's description.
     */
    public static final int NO_LOGIN = 1001;
    public static final int EASY_PWD = 1002;
    private static final String NET_ERROR = "网络连接失败";

    protected Context context;

    public RetrofitCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(String message);

    /** Default: close the progress dialog and report the server's description. */
    public void onUserNoLogin(Response<T> response) {
        UIUtils.dismissPdialog();
        onError(((BaseData) response.body()).description);
    }

    /** Default: same as a business failure. */
    public void onEasyLogin(Response<T> response) {
        UIUtils.dismissPdialog();
        onError(((BaseData) response.body()).description);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // T must be BaseData or a subclass. The body is cast without a check, so any other body
        // type throws ClassCastException here.
        BaseData body = (BaseData) response.body();
        // For a non-2xx status, Retrofit's body() is null. Both checks therefore show the same
        // NET_ERROR text, and the error body is never read.
        if (!response.isSuccessful() || body == null) {
            onError(NET_ERROR);
        } else if (body.success) {
            onSuccess(response);
        } else if (body.stateCode == NO_LOGIN) {
            onUserNoLogin(response);
        } else if (body.stateCode == EASY_PWD) {
            onEasyLogin(response);
        } else {
            onError(body.description);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(NET_ERROR);
    }
}

/*
 * Lazily builds one Retrofit instance on first use and hands out one proxy per API interface on
 * top of it, so every request shares the same OkHttp client, base URL and cookie store. All
 * getters lock the class, so concurrent first callers still create only one of each. The base URL
 * and the cookie preferences come from JjShopApplication's context, so no getter may run before
 * the application's onCreate.
 */
package com.app.jiaojishop.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The three server interfaces, built once on one OkHttp client that keeps the session cookies. */
public class JRequest {
    private static Retrofit retrofit;
    private static ShopApi shopApi;
    private static JiaojiApi jiaojiApi;
    private static CommentApi commentApi;

    /**
     * Static synchronized, so it takes the same class monitor as the getters; the lock is
     * reentrant, so the getters can call it while holding it.
     */
    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new SpCookieJar()).build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(JjShopApplication.getContext().getString(R.string.base_url))
                    .client(client)
                    .callbackExecutor(new Executor() { // callbacks on the main thread, as on Android
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized ShopApi getShopApi() {
        if (shopApi == null) shopApi = retrofit().create(ShopApi.class);
        return shopApi;
    }

    public static synchronized JiaojiApi getJiaojiApi() {
        if (jiaojiApi == null) jiaojiApi = retrofit().create(JiaojiApi.class);
        return jiaojiApi;
    }

    public static synchronized CommentApi getCommentApi() {
        if (commentApi == null) commentApi = retrofit().create(CommentApi.class);
        return commentApi;
    }

    /** Keeps cookies (the login session) in SharedPreferences, so a new launch stays logged in. */
    private static class SpCookieJar implements CookieJar {
        /**
         * Entries are keyed by cookie name only, so a later cookie with the same name replaces the
         * stored one, whatever its domain or path.
         */
        private SharedPreferences sp() {
            return JjShopApplication.getContext().getSharedPreferences("cookies", Context.MODE_PRIVATE);
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            SharedPreferences.Editor editor = sp().edit();
            for (Cookie cookie : cookies) {
                // A cookie that has already expired when it arrives is how a server deletes one,
                // so its entry is removed.
                if (cookie.expiresAt() <= System.currentTimeMillis()) {
                    editor.remove(cookie.name());
                } else {
                    // Cookie.toString gives Set-Cookie syntax, which Cookie.parse reads back in
                    // loadForRequest.
                    editor.putString(cookie.name(), cookie.toString());
                }
            }
            editor.apply();
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            for (Object value : sp().getAll().values()) {
                Cookie cookie = Cookie.parse(url, String.valueOf(value));
                // Expired or non-matching cookies are skipped for this request but stay stored
                // until the server replaces or expires them.
                if (cookie != null && cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                    list.add(cookie);
                }
            }
            return list;
        }
    }
}

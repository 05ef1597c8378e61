/*
 * Runs real requests through RetrofitCallback and records which branch each answer reaches, in one
 * shared list. With own true, the not-logged-in and weak-password hooks record a label. With own
 * false, they fall through to the base handling, which this test observes only as an onError
 * message. The calls run strictly one after another, so the recorded order matches the call order.
 * A second test starts the splash with the server stopped.
 */
package com.app.jiaojishop;

import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.SplashActivity;
import com.app.jiaojishop.utils.PwdUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RetrofitCallbackTest extends AppTestBase {
    /**
     * Kept across calls within a test, and compared as a whole at the end.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records which branch each answer reaches; `own` overrides the not-logged-in and weak-password branches. */
    private <T> void call(Call<T> call, final boolean own) throws Exception {
        // Waiting for the size to pass this mark makes each call finish before the next starts.
        final int before = calls.size();
        call.enqueue(new RetrofitCallback<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(Response<T> response) {
                calls.add("success");
            }

            @Override
            public void onError(String message) {
                calls.add("error " + message);
            }

            @Override
            public void onUserNoLogin(Response<T> response) {
                if (own) calls.add("noLogin");
                else super.onUserNoLogin(response);
            }

            @Override
            public void onEasyLogin(Response<T> response) {
                // Casts the body to BaseData to read its description.
                if (own) calls.add("easy " + ((BaseData) response.body()).description);
                else super.onEasyLogin(response);
            }
        });
        waitFor(() -> calls.size() > before);
    }

    @Test
    public void answersGoToTheirBranches() throws Exception {
        // Before any login, show reaches onUserNoLogin. The base handling turns the same answer
        // into onError with the message.
        call(JRequest.getShopApi().show(), true);
        call(JRequest.getShopApi().show(), false);
        // 123456 is accepted but judged too simple, which reaches onEasyLogin. The base handling
        // again turns it into onError.
        call(JRequest.getShopApi().Login("13700000003", PwdUtils.parsePwd("123456"), null), true);
        call(JRequest.getShopApi().Login("13700000003", PwdUtils.parsePwd("123456"), null), false);
        // Per the expected list, li2025 is rejected as a wrong password and li2024 logs in, so the
        // following show succeeds.
        call(JRequest.getShopApi().Login("13900000002", PwdUtils.parsePwd("li2025"), null), true);
        call(JRequest.getShopApi().Login("13900000002", PwdUtils.parsePwd("li2024"), null), true);
        call(JRequest.getShopApi().show(), true);
        server.stop();
        // A stopped server gives the network failure message through onError.
        call(JRequest.getShopApi().show(), true);
        assertEquals(String.join("\n",
                "noLogin",
                "error 用户未登录，请先登录",
                "easy 您的密码过于简单，请找回密码设置新密码后再登录",
                "error 您的密码过于简单，请找回密码设置新密码后再登录",
                "error 手机号或密码错误",
                "success",
                "success",
                "error 网络连接失败"), String.join("\n", calls));
    }

    @Test
    public void launchWithoutServerStaysOnSplash() throws Exception {
        server.stop();
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> "网络连接失败".equals(toast()));
        // No activity is started and the splash is not finishing, so the user stays on it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}

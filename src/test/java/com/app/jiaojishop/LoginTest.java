/*
 * Checks the login flow against the test server. It covers splash routing with and without a
 * stored session, logins with one shop or several, the weak-password prompt, and refusals from
 * input checks and from the server. The static helpers open LoginActivity with the extra the
 * splash screen passes, fill in phone and password, and read the class of the next started
 * activity. Success is checked three ways: the activity that was started, the userInfo bean saved
 * through SpUtils, and the shop id held in server.sessions.
 */
package com.app.jiaojishop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.ui.activity.FindPwdActivity;
import com.app.jiaojishop.ui.activity.LoginActivity;
import com.app.jiaojishop.ui.activity.MainActivity;
import com.app.jiaojishop.ui.activity.SplashActivity;
import com.app.jiaojishop.utils.PwdUtils;
import com.app.jiaojishop.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** LoginActivity as SplashActivity opens it. */
    static LoginActivity openLogin() {
        // With type set to openMain, a successful login goes on to MainActivity, as the tests
        // below check.
        return open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "openMain"));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void submit(LoginActivity login, String phone, String pwd) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
    }

    static String nextClass(Activity a) {
        // Callers first wait until an activity has been queued, because getComponent on a missing
        // intent would fail.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchWithoutSessionOpensLogin() throws Exception {
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, openNext(splash).getClass());
    }

    @Test
    public void launchWithSessionOpensMain() throws Exception {
        // A direct API login leaves a session behind. The splash screen then goes to main instead
        // of login and stores user 201.
        JRequest.getShopApi().Login("13900000002", PwdUtils.parsePwd("li2024"), "201").execute();
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextClass(splash));
        assertTrue(splash.isFinishing());
        assertEquals("201", ((UserInfoData) SpUtils.getBean("userInfo")).id);
    }

    @Test
    public void loginWithOneShopOpensMain() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "13900000002", "li2024");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = openNext(login);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("小李水果店", ((UserInfoData) SpUtils.getBean("userInfo")).name);
        // The session belongs to shop 201, the only shop tied to this phone.
        assertTrue(server.sessions.containsValue("201"));
    }

    @Test
    public void loginWithSeveralShopsAsksWhichOne() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "13800000001", "wang1234");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // This phone owns two shops, so a chooser lists both. Picking position 1 logs in to shop
        // 102.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("老王面馆", items.getAdapter().getItem(0).toString());
        assertEquals("老王饺子馆", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextClass(login));
        assertEquals("102", ((UserInfoData) SpUtils.getBean("userInfo")).id);
        assertTrue(server.sessions.containsValue("102"));
    }

    @Test
    public void weakPasswordPromptLeadsToFindPwd() throws Exception {
        final LoginActivity login = openLogin();
        submit(login, "13700000003", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您的密码过于简单，请找回密码设置新密码后再登录",
                ((TextView) prompt.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // Confirming the prompt opens password recovery, and no session is created.
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(FindPwdActivity.class.getName(), nextClass(login));
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void loginInputAndServerRefusals() throws Exception {
        LoginActivity login = openLogin();
        // These checks run locally before any request, so each toast can be read at once without
        // waiting.
        submit(login, "", "li2024");
        assertEquals("请填写电话号码", toast());
        submit(login, "13900000002", "");
        assertEquals("密码不能为空", toast());
        // A ten-digit number fails the format check.
        submit(login, "1390000000", "li2024");
        assertEquals("电话号码格式不正确", toast());
        // Clearing toasts first means the wait below can only match a toast from the server's
        // reply.
        ShadowToast.reset();
        submit(login, "13900000002", "wrong99");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        ShadowToast.reset();
        submit(login, "13100000000", "li2024");
        waitFor(() -> "该手机号未注册店铺".equals(toast()));
        // Neither server refusal starts an activity or leaves a session.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(server.sessions.isEmpty());
    }
}

/*
 * Drives the account screens under Robolectric against the local ShopServer: recovering a password
 * by SMS code, changing it, the change screen's refusals, and logout. Each test checks the
 * server's stored data as well as the screens. The tests use AppTestBase helpers to open
 * activities, click, and wait for replies that arrive on OkHttp threads.
 */
package com.app.jiaojishop;

import android.app.Activity;
import android.content.Intent;

import com.app.jiaojishop.ui.activity.AccountActivity;
import com.app.jiaojishop.ui.activity.ChangePwdActivity;
import com.app.jiaojishop.ui.activity.FindPwdActivity;
import com.app.jiaojishop.ui.activity.LoginActivity;
import com.app.jiaojishop.ui.activity.MainActivity;
import com.app.jiaojishop.utils.PwdUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.app.jiaojishop.LoginTest.nextClass;
import static com.app.jiaojishop.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Reads the stored password field of the shop with this id from the server's live data, or
     * returns null if no shop matches. Tests compare the result with PwdUtils.parsePwd of the
     * plain text to confirm what the server saved.
     */
    private String pwdOf(String shopId) {
        for (JsonElement shop : server.data.getAsJsonArray("shops")) {
            if (shopId.equals(shop.getAsJsonObject().get("id").getAsString())) return shop.getAsJsonObject().get("pwdMd5").getAsString();
        }
        return null;
    }

    /** AccountActivity as the "me" tab opens it, logged in as shop 201. */
    private AccountActivity openAccount() throws Exception {
        // Logging in first stores "userInfo" before the account screen opens.
        login("13900000002", "li2024", "201");
        return open(AccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra("userName", "13900000002"));
    }

    @Test
    public void findPasswordBySmsCodeThenLogin() throws Exception {
        final LoginActivity login = LoginTest.openLogin();
        click(login, R.id.findpwd);
        // The intent is peeked, not taken, so openNext can still consume it; it is kept to hand
        // the result back to the login screen later.
        Intent request = shadowOf(login).peekNextStartedActivity();
        final FindPwdActivity find = (FindPwdActivity) openNext(login);
        assertEquals("忘记密码", text(find, R.id.tv_title));

        type(find, R.id.forpwd_phone, "13900000002");
        click(find, R.id.forpwd_getyanzhengma);
        waitFor(() -> "验证码已发送".equals(toast()));
        // After a send, the get-code button stays disabled.
        assertFalse(find.findViewById(R.id.forpwd_getyanzhengma).isEnabled());
        // The server keeps issued codes keyed by purpose and phone, so the test reads the code
        // back instead of receiving an SMS.
        String code = server.smsCodes.get("shopFindBackPwd:13900000002");

        type(find, R.id.forpwd_yanzhengma, code);
        type(find, R.id.forpwd_pwd, "fresh2024");
        click(find, R.id.forpwd_commit);
        waitFor(find::isFinishing);
        assertEquals("修改密码成功", toast());
        assertEquals(PwdUtils.parsePwd("fresh2024"), pwdOf("201"));

        ShadowActivity result = shadowOf(find);
        assertEquals(LoginActivity.RESULTNUM, result.getResultCode());
        // The result is delivered to LoginActivity by hand. On RESULTNUM it opens MainActivity,
        // and the server then holds a session for shop 201.
        shadowOf(login).receiveResult(request, result.getResultCode(), result.getResultIntent());
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextClass(login));
        assertTrue(server.sessions.containsValue("201"));
    }

    @Test
    public void changePassword() throws Exception {
        AccountActivity account = openAccount();
        assertEquals("管理员账号:13900000002", text(account, R.id.tv_account));
        click(account, R.id.tv_change_pwd);
        final Activity change = openNext(account);
        assertEquals(ChangePwdActivity.class, change.getClass());

        type(change, R.id.et_pwd_old, "li2024");
        type(change, R.id.et_pwd_new, "newpass8");
        type(change, R.id.et_pwd_new_re, "newpass8");
        click(change, R.id.btn_change_pwd);
        waitFor(change::isFinishing);
        assertEquals("修改密码成功", toast());
        assertEquals(PwdUtils.parsePwd("newpass8"), pwdOf("201"));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        // Opened without logging in, so the local checks come first, in order: an empty old
        // password, a new password of the wrong format, then a confirmation that doesn't match.
        Activity change = open(ChangePwdActivity.class);
        click(change, R.id.btn_change_pwd);
        assertEquals("请输入原密码", toast());
        type(change, R.id.et_pwd_old, "li2024");
        type(change, R.id.et_pwd_new, "123456");
        type(change, R.id.et_pwd_new_re, "123456");
        click(change, R.id.btn_change_pwd);
        assertEquals("密码格式不正确", toast());
        type(change, R.id.et_pwd_new, "newpass8");
        type(change, R.id.et_pwd_new_re, "newpass9");
        click(change, R.id.btn_change_pwd);
        assertEquals("确认密码不正确", toast());

        // not logged in: the server's description
        type(change, R.id.et_pwd_new_re, "newpass8");
        // With every local check passed, the request reaches the server, which refuses it for lack
        // of a session.
        click(change, R.id.btn_change_pwd);
        waitFor(() -> "用户未登录，请先登录".equals(toast()));
        login("13900000002", "li2024", "201");
        type(change, R.id.et_pwd_old, "li2025");
        // Clearing the toasts makes the wait see only the reply to this click.
        ShadowToast.reset();
        click(change, R.id.btn_change_pwd);
        waitFor(() -> "原密码不正确".equals(toast()));
        assertFalse(change.isFinishing());
        // A refused change leaves the stored password as it was.
        assertEquals(PwdUtils.parsePwd("li2024"), pwdOf("201"));
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() throws Exception {
        final AccountActivity account = openAccount();
        // openAccount's login made exactly one session; logout must remove it on the server, not
        // only locally.
        assertEquals(1, server.sessions.size());
        click(account, R.id.btn_logout);
        waitFor(account::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextClass(account));
        assertTrue(server.sessions.isEmpty());
    }
}

package com.app.jiaojishop;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.jiaojishop.ui.activity.LoginActivity;
import com.app.jiaojishop.ui.activity.MainActivity;
import com.app.jiaojishop.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void launchWithoutSessionOpensLogin() throws Exception {
        final SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, openNext(splash).getClass());
    }

    @Test
    public void loginWithOneShopOpensMain() throws Exception {
        final LoginActivity login = open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "openMain"));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("li2024");
        click(login, R.id.btn_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = openNext(login);
        assertEquals(MainActivity.class, main.getClass());
    }
}

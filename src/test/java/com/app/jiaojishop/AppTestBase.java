package com.app.jiaojishop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.utils.PwdUtils;
import com.app.jiaojishop.utils.SpUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the server stand-in on its sample data, at the app's address setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(new InputStreamReader(getClass().getResourceAsStream("/shopserver/sample-data.json"), StandardCharsets.UTF_8),
                Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stopServer() {
        // Screens of this test leave EventBus, so later tests' events don't reach them.
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** Lets pending requests finish and the main looper run. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Logs in through the app's own calls, as LoginActivity does, and stores "userInfo". */
    protected static UserInfoData login(String phone, String pwd, String shopId) throws Exception {
        JRequest.getShopApi().Login(phone, PwdUtils.parsePwd(pwd), shopId).execute();
        BaseData<UserInfoData> show = JRequest.getShopApi().show().execute().body();
        SpUtils.putBean("userInfo", show.data);
        return show.data;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity the given one started last, opened with its intent. */
    @SuppressWarnings("unchecked")
    protected static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks, then runs the main looper once: ButterKnife ignores clicks until its posted re-enable has run. */
    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** List row i, as the adapter draws it. */
    protected static View rowView(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The text of view `id` in list row i. */
    protected static String cell(ListView lv, int i, int id) {
        return ((TextView) rowView(lv, i).findViewById(id)).getText().toString();
    }

    protected static void clickRow(ListView lv, int i) {
        lv.performItemClick(rowView(lv, i), i, i);
    }

    /** The first view under v that shows this text. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Load-more past the last row fails while the session is gone; back in session, the next try brings the page. */
    protected void loadMoreFailsThenLoadsAgain(final ListView lv, final int total) throws Exception {
        Map<String, String> sessions = new HashMap<>(server.sessions);
        server.sessions.clear();
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(() -> "用户未登录，请先登录".equals(toast()));
        server.sessions.putAll(sessions);
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitFor(() -> lv.getAdapter().getCount() == total);
    }

    /** The server's row of `table` with this id. */
    protected JsonObject row(String table, String id) {
        for (JsonElement e : server.data.getAsJsonArray(table)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

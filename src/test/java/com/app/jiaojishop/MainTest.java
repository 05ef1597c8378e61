/*
 * Checks MainActivity after login: its three tab fragments, the badge on tab 1, the refresh after
 * a push message, and the update prompt. The badge counts new items above baselines stored through
 * SpUtils. The update prompt follows the server's versions entry. badge reads the badge view
 * inside tab 1, and push sends a JSON event through PushManager. updatePrompt rewrites the version
 * row, reopens the main screen and returns any SweetAlertDialog that was shown.
 */
package com.app.jiaojishop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaojishop.ui.activity.MainActivity;
import com.app.jiaojishop.ui.fragment.HomeFragment;
import com.app.jiaojishop.ui.fragment.MeFragment;
import com.app.jiaojishop.ui.fragment.MesFragment;
import com.app.jiaojishop.utils.SpUtils;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    /** The number on tab 1's badge, or null when it is hidden. */
    private static String badge(MainActivity main) {
        // The badge is the second child of tab 1's view. When it is hidden the helper returns
        // null, not "0".
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1);
        TextView b = (TextView) tab.getChildAt(1);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
    }

    private static void push(int event) {
        PushManager.sendMessage(RuntimeEnvironment.getApplication(), ("{\"event\":" + event + "}").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void mainShowsTabsAndBadgeOfNewThingsAboveBaselines() throws Exception {
        login("13800000001", "wang1234", "101");
        // server: 1 new order, 8 settlement messages, 2 bad comments, 3 paid quick-pay orders
        SpUtils.putInt("settleCount", 6);
        SpUtils.putInt("badCommentCount", 1);
        SpUtils.putInt("newQulickCount", 2);
        final MainActivity main = open(MainActivity.class);
        assertEquals(Arrays.asList(HomeFragment.class, MesFragment.class, MeFragment.class), Arrays.asList(
                main.getSupportFragmentManager().getFragments().get(0).getClass(),
                main.getSupportFragmentManager().getFragments().get(1).getClass(),
                main.getSupportFragmentManager().getFragments().get(2).getClass()));
        waitFor(() -> "5".equals(badge(main)));
        waitFor(() -> "2".equals(text(main, R.id.tv_settle_count)));
    }

    @Test
    public void zeroBaselinesCountOnlyNewOrdersAndPushRefreshes() throws Exception {
        login("13800000001", "wang1234", "101");
        final MainActivity main = open(MainActivity.class);
        // 8 settlement messages, 2 bad comments, 3 quick-pay orders: none counts without a baseline
        waitFor(() -> "1".equals(badge(main)));
        // Status 18 makes o3 a new order as well, so the badge becomes 2. Setting both o1 and o3
        // to 19 clears them and hides the badge.
        row("orders", "o3").addProperty("status", 18);
        push(1);
        waitFor(() -> "2".equals(badge(main)));
        row("orders", "o1").addProperty("status", 19);
        row("orders", "o3").addProperty("status", 19);
        push(1);
        waitFor(() -> badge(main) == null);
    }

    private SweetAlertDialog updatePrompt(String version, int mode, boolean expected) throws Exception {
        JsonObject v = server.data.getAsJsonArray("versions").get(0).getAsJsonObject();
        v.addProperty("updateVersion", version);
        v.addProperty("updateMode", mode);
        // Clearing dialogs first means prompt() only sees what this opening of MainActivity shows.
        ShadowDialog.reset();
        open(MainActivity.class);
        // When no prompt is expected there is nothing to wait for, so the looper is just settled
        // before checking.
        if (expected) waitFor(() -> prompt() != null);
        else settle();
        return prompt();
    }

    private static SweetAlertDialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SweetAlertDialog) return (SweetAlertDialog) d;
        return null;
    }

    @Test
    public void updatePromptOptionalForcedOrNone() throws Exception {
        login("13800000001", "wang1234", "101");
        assertNull(updatePrompt("1.0.1", 1, false)); // installed versionCode is 1

        // Mode 1 is optional: it shows a cancel button, and confirming opens the download link and
        // closes the dialog.
        SweetAlertDialog optional = updatePrompt("1.0.2", 1, true);
        assertEquals("有新版本发布，是否更新", optional.getContentText());
        assertTrue(optional.isShowCancelButton());
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8686/download/jiaojishop.apk", browser.getDataString());
        // any viewer of the link, not one browser that most devices lack
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertNull(browser.getComponent());
        assertFalse(optional.isShowing());

        // Mode 2 is forced: there is no cancel button, and the dialog stays showing after the link
        // is opened.
        SweetAlertDialog forced = updatePrompt("2.0.3", 2, true);
        assertEquals("有新版本发布，请更新", forced.getContentText());
        assertFalse(forced.isShowCancelButton());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertTrue(forced.isShowing());
    }
}

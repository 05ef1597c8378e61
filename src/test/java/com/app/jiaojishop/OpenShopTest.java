/*
 * Drives the shop-opening application through Robolectric and checks what reaches the fake server
 * held in the inherited server field. The first test goes from the login screen into the form. It
 * fills the site and map fields through their picker screens, using pick to open a picker and
 * handBack to deliver its result to the form. It then requests an SMS code and submits. The second
 * test triggers each of the form's refusal toasts in turn, faking the pickers' results directly.
 * The third test pauses the site screen before its fix arrives, and makes the map screen's fix
 * fail.
 */
package com.app.jiaojishop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.jiaojishop.ui.activity.AuditActivity;
import com.app.jiaojishop.ui.activity.LoginActivity;
import com.app.jiaojishop.ui.activity.OpenShopActivity;
import com.app.jiaojishop.ui.activity.SelectPositionActivity;
import com.app.jiaojishop.ui.activity.SiteActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.app.jiaojishop.LoginTest.nextClass;
import static com.app.jiaojishop.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OpenShopTest extends AppTestBase {

    /**
     * Grants both location permissions at the application level before each test, so the screens
     * that locate the user already hold them.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Clicks `id` on `from`, opens the screen it starts for a result, returns it. */
    private static Activity pick(Activity from, int id) throws Exception {
        // The click must come first, because openNext takes the screen from the intent that the
        // click started.
        click(from, id);
        return openNext(from);
    }

    /** Hands the finished picker's result back to the screen that started it. */
    private static void handBack(Activity from, Activity picker) {
        // receiveResult matches this request against the intents the form started for a result. So
        // the picker must have been started with an intent equal to one naming just its class;
        // otherwise Robolectric finds no request code to answer.
        Intent request = new Intent(from, picker.getClass());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** What each visible list row shows in the view with this id. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Walks the adapter's count rather than the laid-out children, reading row i through cell.
        // An empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(cell(list, i, id));
        }
        return out;
    }

    @Test
    public void applyToOpenShop() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.openshop);
        final OpenShopActivity shop = (OpenShopActivity) openNext(login);

        // sites sorted by pinyin, one letter head per group; the letter bar shows the touched letter
        final SiteActivity sites = (SiteActivity) pick(shop, R.id.station);
        final RecyclerView rv = sites.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition returns null until a row is laid out. Waiting for
        // position 3 keeps the loop below from dereferencing null.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(3) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView letter = row.findViewById(R.id.tv_letter);
            // All four rows show their letter, so in this data each site opens its own letter
            // group.
            assertEquals(View.VISIBLE, letter.getVisibility());
            names.add(letter.getText() + " " + ((TextView) row.findViewById(R.id.tv_site_name)).getText());
        }
        // The order follows the pinyin initials B, C, N, S, not the order of the Chinese
        // characters.
        assertEquals(Arrays.asList("B 北京", "C 成都", "N 南京", "S 上海"), names);
        View bar = sites.findViewById(R.id.side_letter_bar);
        long t = SystemClock.uptimeMillis();
        // If the bar splits its height evenly among A to Z, then y = height × 18.5 / 26 lands
        // mid-slot 18, counting from A at 0, which is S. An x of 5 keeps the touch inside the
        // bar's left edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 26, 0));
        assertEquals("S", text(sites, R.id.tv_letter_overlay));
        assertEquals(View.VISIBLE, sites.findViewById(R.id.tv_letter_overlay).getVisibility());
        // Row 3 is 上海. Clicking it sets the picker's result, which handBack then returns to the
        // form.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        handBack(shop, sites);
        assertEquals("上海", text(shop, R.id.station));

        // map: nearby places of the located point, then a search tip moves the map
        final SelectPositionActivity map = (SelectPositionActivity) pick(shop, R.id.map_ads);
        final ListView pois = map.findViewById(R.id.lv_poi_list);
        // The eight nearby places come from the located point, before any search.
        waitFor(() -> pois.getAdapter().getCount() == 8);
        assertEquals("武林广场", rows(pois, R.id.tv_poi_title).get(0));
        click(map, R.id.et_search);
        final ListView tips = map.findViewById(R.id.lv_search_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        type(map, R.id.et_search, "人民");
        waitFor(() -> tips.getAdapter().getCount() == 1);
        assertEquals("人民广场", rows(tips, R.id.tv_tip_name).get(0));
        // Choosing the tip moves the map. The place list is then reloaded to the single place at
        // that tip.
        tips.performItemClick(null, 0, 0);
        waitFor(() -> pois.getAdapter().getCount() == 1);
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(Arrays.asList("黄浦区人民大道120号"), rows(pois, R.id.tv_poi_snippet));
        // Clicking the place finishes the picker with its address and coordinates, which the form
        // shows in tv_mapads.
        pois.performItemClick(null, 0, 0);
        handBack(shop, map);
        assertEquals("黄浦区人民大道120号", text(shop, R.id.tv_mapads));

        // SMS code, both kinds of business, submit
        type(shop, R.id.et_shopname, "阿强小馆");
        type(shop, R.id.et_shopads, "上海市黄浦区人民大道122号");
        type(shop, R.id.et_phone, "13600000009");
        click(shop, R.id.getcode);
        // getcode stays disabled after the sent toast, so it cannot be pressed again at once.
        waitFor(() -> "验证码已发送".equals(toast()));
        assertFalse(shop.findViewById(R.id.getcode).isEnabled());
        // The server files each sent code under the purpose and phone, here
        // shopApproval:13600000009. The test types the very code that was sent.
        type(shop, R.id.et_vercode, server.smsCodes.get("shopApproval:13600000009"));
        ((CheckBox) shop.findViewById(R.id.cb_dao)).setChecked(true);
        click(shop, R.id.commit);
        waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertEquals(AuditActivity.class.getName(), nextClass(shop));

        // This run's submission is element 0 of the server's applications array.
        JsonObject a = server.data.getAsJsonArray("applications").get(0).getAsJsonObject();
        // siteId is 2, the server-side id of the 上海 site picked above.
        assertEquals("2", a.get("siteId").getAsString());
        assertEquals("阿强小馆", a.get("shopName").getAsString());
        assertEquals("13600000009", a.get("phone").getAsString());
        assertEquals("上海市黄浦区人民大道122号", a.get("shopAddress").getAsString());
        assertEquals("黄浦区人民大道120号", a.get("mapAddress").getAsString());
        // The coordinates must match those of the chosen search tip to within 1e-6 degrees.
        assertEquals(31.2304, a.get("lat").getAsDouble(), 1e-6);
        assertEquals(121.4737, a.get("lng").getAsDouble(), 1e-6);
        // With both business boxes checked, the stored type is 0.
        assertEquals(0, a.get("type").getAsInt());
        assertEquals(0, a.get("status").getAsInt());
    }

    @Test
    public void applicationRefusals() throws Exception {
        final OpenShopActivity shop = open(OpenShopActivity.class);
        // The checks run in a fixed order: a missing site is reported first, before any other
        // empty field.
        click(shop, R.id.commit);
        assertEquals("请选择站点", toast());
        click(shop, R.id.getcode);
        assertEquals("请输入电话号码！", toast());
        // A ten-digit number starting with 2 passes the empty check but fails the format check.
        type(shop, R.id.et_phone, "2360000000");
        click(shop, R.id.getcode);
        assertEquals("电话号码格式不正确", toast());

        click(shop, R.id.station);
        // Fakes the site picker's answer without opening it. It uses result code 118 and the
        // siteId and siteName extras, answering the request the click started.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), 118,
                new Intent().putExtra("siteId", "1").putExtra("siteName", "南京"));
        type(shop, R.id.et_shopname, "阿强小馆");
        type(shop, R.id.et_shopads, "南京市玄武区中山路9号");
        click(shop, R.id.commit);
        assertEquals("请选择地图选址", toast());
        click(shop, R.id.map_ads);
        // The map pick is faked in the same way, with result code 116 and the addressDet, lat and
        // lng extras.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), 116,
                new Intent().putExtra("addressDet", "中山路9号").putExtra("lat", 32.06).putExtra("lng", 118.79));
        type(shop, R.id.et_phone, "13600000009");
        type(shop, R.id.et_vercode, "123456");
        ((CheckBox) shop.findViewById(R.id.cb_out)).setChecked(false);
        click(shop, R.id.commit);
        assertEquals("请选择业务类型", toast());

        // a code the server never sent
        ((CheckBox) shop.findViewById(R.id.cb_out)).setChecked(true);
        // Clears the last toast, so the waitFor below can only match a toast raised by this
        // submit.
        ShadowToast.reset();
        click(shop, R.id.commit);
        waitFor(() -> "提交失败".equals(toast()));
        assertNull(shadowOf(shop).peekNextStartedActivity());
        // applications may not exist yet on the server, so it counts as zero when absent.
        assertEquals(0, server.data.has("applications") ? server.data.getAsJsonArray("applications").size() : 0);
    }

    @Test
    public void locationPausedOrFailedLeavesNoScreenStuck() throws Exception {
        // sites: the user switches away before the single fix arrives, then comes back
        ActivityController<SiteActivity> sites = Robolectric.buildActivity(SiteActivity.class).create().start().resume();
        // Pauses and resumes before the single fix arrives. The list still has to fill with all
        // four sites afterwards.
        sites.pause().resume();
        final RecyclerView rv = sites.get().findViewById(R.id.rv_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // The controller is taken through pause, stop and destroy, so the site screen is torn down
        // before the map part runs.
        sites.pause().stop().destroy();

        // map: the fix fails, the progress dialog goes away
        System.setProperty("amap.location", "none");
        // The property is cleared in finally, so later tests in the same JVM run without it even
        // if an assert fails.
        try {
            open(SelectPositionActivity.class);
            waitFor(() -> "定位失败, 请开启GPS".equals(toast()));
            // The progress dialog must be gone after the failure toast, not merely hidden behind
            // it.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("amap.location");
        }
    }
}

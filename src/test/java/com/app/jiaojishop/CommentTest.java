package com.app.jiaojishop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.jiaojishop.bean.ShopCommentData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.ui.activity.CommentDetailActivity;
import com.app.jiaojishop.ui.activity.CommentManageActivity;
import com.app.jiaojishop.ui.activity.CommentMesActivity;
import com.app.jiaojishop.ui.activity.ShowCommentImageActivity;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.view.CommentListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the comment screens of shop 101 on the sample data. It covers score, image and source
 * filters with their counts, reporting a comment, the bad-comment messages, the detail view with
 * replies and images, and paging. Rows are read through the adapters after scrolling them into
 * place, and each server reply is awaited with waitFor because it arrives off the main thread.
 * Comments added to server.data between requests show that load-more stops after a short page.
 */
public class CommentTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        login("13800000001", "wang1234", "101");
    }

    /**
     * CommentListView holds the three filter rows at indices 0 to 2 and the RecyclerView at index
     * 3; both this method and filter rely on that order.
     */
    private static RecyclerView rv(Activity a) {
        return (RecyclerView) ((CommentListView) a.findViewById(R.id.shop_comment_list)).getChildAt(3);
    }

    private static int rows(Activity a) {
        return rv(a).getAdapter().getItemCount();
    }

    /** A view of the row at the position, scrolled into sight. */
    private static View rowView(RecyclerView rv, int pos, int id) {
        // findViewHolderForAdapterPosition returns a holder only for rows that are laid out, so
        // the row is scrolled to and the looper idled first.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static String rowText(RecyclerView rv, int pos, int id) {
        return ((TextView) rowView(rv, pos, id)).getText().toString();
    }

    /** Header button: row 0 score (全部, 好评, 中评, 差评), row 1 source (全部, 外卖, 到店, 团购券), row 2 the image-only box. */
    private static View filter(Activity a, int row, int i) throws Exception {
        // Settles first so the header counts loaded from the server are showing. A negative i
        // returns the row view itself, which is how the image-only box is reached.
        settle();
        View v = ((ViewGroup) a.findViewById(R.id.shop_comment_list)).getChildAt(row);
        return i < 0 ? v : ((ViewGroup) v).getChildAt(i);
    }

    @Test
    public void listFiltersByScoreImagesAndSourceWithCounts() throws Exception {
        final CommentManageActivity a = open(CommentManageActivity.class);
        // Waits for both the rows and the header total, since they arrive separately.
        waitFor(() -> rows(a) == 5 && text(a, R.id.tv_comment_count).equals("5"));
        assertEquals("3.0", text(a, R.id.tv_comment_score));
        String[] heads = {"全部(5)", "好评(2)", "中评(1)", "差评(2)"};
        for (int i = 0; i < 4; i++) assertEquals(heads[i], ((TextView) filter(a, 0, i)).getText().toString());

        filter(a, 0, 3).performClick();
        // Filters combine: bad plus image-only leaves one row.
        waitFor(() -> rows(a) == 2);
        filter(a, 2, -1).performClick();
        waitFor(() -> rows(a) == 1);
        assertEquals("送得太慢了，面都***了", rowText(rv(a), 0, R.id.tv_comment_content));
        filter(a, 0, 0).performClick();
        // Resetting the score to all keeps the image filter on, which gives two rows.
        waitFor(() -> rows(a) == 2);
        assertEquals("面很筋道，汤也好喝！", rowText(rv(a), 1, R.id.tv_comment_content));
        filter(a, 1, 3).performClick();
        waitFor(() -> rows(a) == 0);
        // A source filter that matches no comments empties the list and shows empty_view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void reportIsSentAndTheRowMarked() throws Exception {
        final CommentManageActivity a = open(CommentManageActivity.class);
        waitFor(() -> rows(a) == 5);
        // the last row (9005), reached by scrolling to the end of the list
        rowView(rv(a), 4, R.id.tv_report).performClick();
        settle();
        // The reason is picked from the dialog by its text, searched from the window's decor view.
        withText(a.getWindow().getDecorView(), "广告或垃圾信息").performClick();
        waitFor(() -> row("comments", "9005").has("reports"));
        JsonObject report = row("comments", "9005").getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("广告或垃圾信息", report.get("reason").getAsString());
        // The report stores the comment's content alongside its reason.
        assertEquals(row("comments", "9005").get("content"), report.get("content"));
        waitFor(() -> rowText(rv(a), 4, R.id.tv_report).equals("已举报"));
        // The reported state is kept locally under the comment id; the row keeps its place but its
        // report button is disabled.
        assertTrue(SpUtils.getBoolean("9005", false));
        settle();
        assertEquals(5, rows(a));
        assertFalse(rowView(rv(a), 4, R.id.tv_report).isEnabled());
        assertNull(withText(a.getWindow().getDecorView(), "广告或垃圾信息"));
    }

    @Test
    public void badCommentMessagesStoreBaselineAndOpenDetail() throws Exception {
        // Setting the baseline to 0 makes the screen's write of the current count visible.
        SpUtils.putInt("badCommentCount", 0);
        final CommentMesActivity mes = open(CommentMesActivity.class);
        final ListView lv = mes.findViewById(R.id.lv_comment);
        waitFor(() -> lv.getAdapter().getCount() == 2 && SpUtils.getInt("badCommentCount", 0) == 2);
        clickRow(lv, 0);
        final Activity det = openNext(mes);
        assertEquals(CommentDetailActivity.class, det.getClass());
        // Lets the detail screen bind the passed comment before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("送得太慢了，面都***了", text(det, R.id.comment_content));
        assertEquals("脚急用户", text(det, R.id.comment_user));
        assertEquals(1.0f, ((RatingBar) det.findViewById(R.id.comment_rating_bar)).getRating(), 0.01);
    }

    /** The detail of comment 9001 (good, with images and two replies), opened as the lists open it. */
    private Activity openDetail() throws Exception {
        // Fetches the comment with the same API call the list uses, so the extra holds the same
        // bean type the lists pass.
        ShopCommentData.Entity c = JRequest.getCommentApi().getCommentmcl(0, 0, "101", 1, 1, 0).execute().body().data.commentList.get(0);
        Activity det = open(CommentDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("comment", c));
        shadowOf(Looper.getMainLooper()).idle();
        return det;
    }

    @Test
    public void detailListsRepliesAndSendsAReply() throws Exception {
        final Activity det = openDetail();
        final RecyclerView rv = det.findViewById(R.id.comment_detail_rv);
        // The adapter holds one row besides the two replies, which sit at positions 1 and 2.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("老王面馆(商家)", rowText(rv, 1, R.id.tv_uname));
        assertEquals("张三", rowText(rv, 2, R.id.tv_uname));
        assertEquals(View.GONE, rowView(rv, 1, R.id.ll_footer).getVisibility());
        assertEquals(View.VISIBLE, rowView(rv, 2, R.id.ll_footer).getVisibility());

        click(det, R.id.bt_reply);
        // An empty reply is refused before any request is made.
        assertEquals("请输入回复内容", toast());
        ((EditText) det.findViewById(R.id.et_reply)).setText("谢谢光临");
        click(det, R.id.bt_reply);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        JsonArray replies = row("comments", "9001").getAsJsonArray("replies");
        JsonObject reply = replies.get(replies.size() - 1).getAsJsonObject();
        assertEquals("谢谢光临", reply.get("content").getAsString());
        assertEquals("老王面馆", reply.get("userName").getAsString());
        // The server records the reply as the shop's: the shop name, userType 2 and the shop id.
        assertEquals(2, reply.get("userType").getAsInt());
        assertEquals("101", reply.get("userNum").getAsString());
        // After sending, the input is cleared and the reply is appended as a new row.
        assertEquals("", text(det, R.id.et_reply));
        assertEquals("谢谢光临", rowText(rv, 3, R.id.tv_r_content));
    }

    @Test
    public void detailImageOpensFullScreen() throws Exception {
        Activity det = openDetail();
        RecyclerView images = det.findViewById(R.id.comment_detail_images);
        // Clicking the second thumbnail passes both image URLs and opens the viewer at index 1.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(det).getNextStartedActivity();
        assertEquals(ShowCommentImageActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> list = next.getStringArrayListExtra("list");
        assertEquals(2, list.size());
        assertTrue(list.get(1).endsWith("comment/9001-2.jpg"));

        Activity show = open(ShowCommentImageActivity.class, next);
        ViewPager pager = show.findViewById(R.id.show_image_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // AddLayout holds one child per image.
        assertEquals(2, ((LinearLayout) show.findViewById(R.id.AddLayout)).getChildCount());
        // The pager's last child is a page view; clicking it closes the viewer.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(show.isFinishing());
    }

    /** Old comments of shop 101, listed after the existing ones. */
    private void addOldComments(int n, int from, int score) {
        // Appends n comments of shop 101 with ids from, from + 1 and so on. Each has the given
        // score, an old date, no images and no replies.
        for (int k = 0; k < n; k++) {
            server.data.getAsJsonArray("comments").add(JsonParser.parseString("{\"id\":" + (from + k) + ",\"shopId\":\"101\",\"userId\":\"u2\","
                    + "\"type\":1,\"score\":" + score + ",\"date\":\"2020-01-01 12:00:00\",\"content\":\"老评价\",\"images\":[],\"replies\":[]}"));
        }
    }

    @Test
    public void fullPageKeepsLoadMoreAndShortPageEndsIt() throws Exception {
        addOldComments(6, 9200, 9);  // 11: pages of 10 and 1
        final CommentManageActivity a = open(CommentManageActivity.class);
        waitFor(() -> rows(a) == 10);
        // Settles so the first load is finished before scrolling asks for the next page.
        settle();
        // Reaching row 9, the last row of a full page of 10, loads page 2.
        rv(a).scrollToPosition(9);
        waitFor(() -> rows(a) == 11);
        settle();
        // Page 2 held only one row, so load-more has ended; the rows added now must not appear
        // when scrolling to the end.
        addOldComments(15, 9300, 9);
        rv(a).scrollToPosition(10);
        settle();
        assertEquals(11, rows(a));
    }

    @Test
    public void badCommentMessagesPageByTen() throws Exception {
        addOldComments(9, 9200, 2);  // 11 bad: pages of 10 and 1
        final CommentMesActivity mes = open(CommentMesActivity.class);
        final ListView lv = mes.findViewById(R.id.lv_comment);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        // a load-more that fails is asked for again at the next end of the list
        server.stop();
        lv.setSelection(9);
        waitFor(() -> "网络连接失败".equals(toast()));
        // A new server re-reads the sample data, so the added comments and the session are gone;
        // both are made again.
        startServer();
        logIn();
        addOldComments(9, 9200, 2);
        // Leaving the end and coming back counts as a new arrival there, which retries the failed
        // page.
        lv.setSelection(0);
        lv.setSelection(9);
        waitFor(() -> lv.getAdapter().getCount() == 11);
        // Page 2 was short, so these new rows are never requested.
        addOldComments(10, 9300, 2);
        lv.setSelection(10);
        settle();
        assertEquals(11, lv.getAdapter().getCount());
    }
}

/*
 * Tests the order detail, booking records and shop evaluation screens against Backend.data(). A
 * 3000dp tall screen lets a full page of rows be laid out as RecyclerView children. Helpers log in
 * as u1, open a screen and wait until its first answer is drawn. Tests then read texts by view id,
 * where a hidden view reads as null. Confirm dialogs are answered through ShadowDialog. Tests also
 * edit the order list in the shared data, either to make the server refuse or to add older orders
 * for paging.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.ActivityYiqilaiWan;
import cn.ralrizo.user.module.user.ActivityOrderInfo;
import cn.ralrizo.user.module.user.ActivityScheduleRecord;
import cn.ralrizo.user.module.user.ActivityShopEvaluate;
import standin.Backend;

/** J11 order detail, J12 booking records, J13 evaluate; u1's orders o1 (state 1) .. o5 (state 4). */
@Config(qualifiers = "w360dp-h3000dp")
public class OrderTest extends AppTestBase {

    /**
     * isShown also checks the ancestors, so a view that is gone or sits inside a hidden parent
     * reads as null; the cast assumes the id names a TextView.
     */
    static String text(View v, int id) {
        View t = v.findViewById(id);
        return t.isShown() ? ((TextView) t).getText().toString() : null;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Takes the latest dialog, checks its message and presses the positive button.
     */
    static void confirm(String question) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(question, text(d.getWindow().getDecorView(), R.id.text));
        d.findViewById(R.id.positiveButton).performClick();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity order(String id, int state) {
        login("u1", "13800000001");
        Activity a = start(ActivityOrderInfo.class, new Intent().putExtra("id", id).putExtra("state", state));
        // The order id text fills only once the detail has loaded.
        waitUntil(() -> text(a, R.id.oreder_id).length() > 0);
        return a;
    }

    /** The records screen once its first page is shown. */
    static RecyclerView records(int rows) {
        login("u1", "13800000001");
        RecyclerView r = (RecyclerView) start(ActivityScheduleRecord.class, null).findViewById(R.id.recy);
        waitUntil(() -> r.getChildCount() == rows);
        return r;
    }

    static View row(RecyclerView r, int i) {
        // Looks a row up by adapter position rather than child index; this needs the row to be
        // laid out, which the tall screen ensures.
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static int secondsLeft(Activity a) {
        // Joins four digit views as mmss, for example 0,9,5,9 -> "0959" -> 9*60+59 = 599 seconds.
        String s = text(a, R.id.time_1) + text(a, R.id.time_2) + text(a, R.id.time_3) + text(a, R.id.time_4);
        return Integer.parseInt(s.substring(0, 2)) * 60 + Integer.parseInt(s.substring(2));
    }

    @Test
    public void waitingOrderCountsDownAndCancels() {
        Activity a = order("o1", 1);
        assertEquals("一品茗香茶楼", text(a, R.id.shop_name));
        assertEquals("豪华包间", text(a, R.id.name));
        assertEquals("￥148", text(a, R.id.price));
        assertTrue(text(a, R.id.order_time).matches("\\d{4}-\\d\\d-\\d\\d 14:00:00"));
        assertEquals("4", text(a, R.id.activity_num));
        assertEquals(null, text(a, R.id.state));
        assertEquals(null, text(a, R.id.reason));
        int left = secondsLeft(a);
        // The countdown lies within a ten-minute window.
        assertTrue(left > 0 && left <= 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Sixty seconds of fake time lower the count by 60, allowing one second either way.
        assertEquals(left - 60, secondsLeft(a), 1);

        assertEquals("取消订单", text(a, R.id.button));
        a.findViewById(R.id.button).performClick();
        confirm("确定取消订单?");
        waitUntil(a::isFinishing);
        // After the cancel, o1, the first of five records, reads 订单失败.
        assertEquals("订单失败", text(row(records(5), 0), R.id.state));
    }

    @Test
    public void cancelOfAnOrderNoLongerWaitingIsRefused() throws Exception {
        Activity a = order("o1", 1);
        // Moves o1 to state 3 behind the screen's back, so the server refuses the cancel and the
        // screen stays open.
        Backend.data().getJSONArray("orders").getJSONObject(0).put("Statet", 3);
        a.findViewById(R.id.button).performClick();
        confirm("确定取消订单?");
        waitUntil(() -> "订单无法取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void doneOrderOrdersAgainAndFailedOrderShowsReason() {
        // State 3 shows no countdown and no reason; its button orders again by opening shop s4.
        Activity a = order("o4", 3);
        assertEquals("订单成功", text(a, R.id.state));
        assertEquals(null, text(a, R.id.time_1));
        assertEquals(null, text(a, R.id.reason));
        assertEquals("再来一单", text(a, R.id.button));
        a.findViewById(R.id.button).performClick();
        Intent i = started();
        assertEquals(ActivityShopInfo.class.getName(), i.getComponent().getClassName());
        assertEquals("s4", i.getStringExtra("id"));

        // State 4 shows the refusal reason and has no button.
        a = order("o5", 4);
        assertEquals("订单失败", text(a, R.id.state));
        assertEquals("商家拒单", text(a, R.id.reason));
        assertEquals(null, text(a, R.id.button));
    }

    @Test
    public void recordsShowEachStateAndOpenTheirScreens() {
        RecyclerView r = records(5);
        // Each row is {state, button text or null when hidden, marker}; a non-null marker means
        // the delete button is visible, here for orders that are done or failed.
        String[][] rows = {{"等待接单", "查看订单", null}, {"进行中", "查看订单", null}, {"订单成功", "评价", ""},
                {"订单成功", "已评价", ""}, {"订单失败", null, ""}};
        for (int i = 0; i < 5; i++) {
            View v = row(r, i);
            assertEquals(rows[i][0], text(v, R.id.state));
            assertEquals(rows[i][1], text(v, R.id.button));
            assertEquals(rows[i][2] != null, v.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        }
        // Rows run o1, o2, o4, o3, o5. The ongoing o2 opens the invite screen without a state; the
        // others open the detail screen with theirs.
        String[][] opens = {{"o1", "1"}, {"o2", null}, {"o4", "3"}, {"o3", "3"}, {"o5", "4"}};
        for (int i = 0; i < 5; i++) {
            row(r, i).performClick();
            Intent in = started();
            assertEquals((i == 1 ? ActivityYiqilaiWan.class : ActivityOrderInfo.class).getName(), in.getComponent().getClassName());
            assertEquals(opens[i][0], in.getStringExtra("id"));
            if (i != 1) {
                assertEquals(Integer.parseInt(opens[i][1]), in.getIntExtra("state", 0));
            }
        }
        // The evaluate button of o4 passes the order as orderId and the shop as mId.
        row(r, 2).findViewById(R.id.button).performClick();
        Intent in = started();
        assertEquals(ActivityShopEvaluate.class.getName(), in.getComponent().getClassName());
        assertEquals("o4", in.getStringExtra("orderId"));
        assertEquals("s4", in.getStringExtra("mId"));
    }

    @Test
    public void recordsPageOnPullUpAndDeletedOrderStaysGone() throws Exception {
        // Thirty days back, each a minute older than the last, so o90..o96 sort after u1's five
        // orders: 12 in all, of which the first page shows 10.
        long old = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        for (int i = 0; i < 7; i++) {
            Backend.data().getJSONArray("orders").put(new JSONObject().put("Id", "o9" + i).put("Uid", "u1").put("Cid", "s7r1")
                    .put("Mid", "s7").put("Statet", 3).put("IsEvaluate", true).put("PeopleNum", 2).put("CreateMs", old - i * 60000)
                    .put("OrderTime", "2020-01-01T10:00:00").put("ActualMoney", 100));
        }
        RecyclerView r = records(10);
        RecordsTest.pullUp(r);
        // Pulling up loads the last two rows, giving 12.
        waitUntil(() -> r.getChildCount() == 12);
        assertEquals("已评价", text(row(r, 11), R.id.button));
        // rows redrawn in holders that showed 已评价
        assertEquals("查看订单 查看订单", text(row(r, 0), R.id.button) + " " + text(row(r, 1), R.id.button));
        // A second pull up finds nothing more, and the count stays 12.
        RecordsTest.pullUp(r);
        assertEquals(12, r.getAdapter().getItemCount());

        assertEquals("老成都茶馆", text(row(r, 4), R.id.shop_name));
        row(r, 4).findViewById(R.id.delete).performClick();
        confirm("是否删除订单?");
        // The delete refreshes the first page, which is still 10 rows because 11 orders remain.
        waitUntil(() -> r.getChildCount() == 10 && !texts(r).contains("老成都茶馆"));
        RecordsTest.pullUp(r);
        // The next page adds only 1 row, and the deleted order does not come back.
        waitUntil(() -> r.getChildCount() == 11);
        assertFalse(texts(r).contains("老成都茶馆"));
        // a refresh that fails clears the rows it held from the list too
        Backend.data().getJSONArray("orders").put("x");
        // Drags down at the top to refresh.
        RecordsTest.pull(r, 1);
        waitUntil(() -> r.getChildCount() == 0);
    }

    @Test
    public void evaluationNeedsMoreThanThreeStarsOrTextAndMovesTheShopRating() {
        login("u1", "13800000001");
        // The collected shops list holds two rows; the first shows a rating of 4 before the
        // evaluation.
        RatingBar collected = (RatingBar) RecordsTest.collected(2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rating);
        assertEquals(4f, collected.getRating(), 0);
        Activity a = start(ActivityShopEvaluate.class, new Intent().putExtra("orderId", "o4").putExtra("mId", "s4"));
        waitUntil(() -> text(a, R.id.name).length() > 0);
        assertEquals("绵阳市游仙区东津路35号", text(a, R.id.address));
        View submit = a.findViewById(R.id.submit);
        RatingBar rating = (RatingBar) a.findViewById(R.id.rating);
        EditText content = (EditText) a.findViewById(R.id.content);
        // Submit is clickable only while the rating is above 3 or the text is not empty: 4.5 with
        // empty text is clickable, 1.5 with text is clickable, 1.5 with empty text is not, and 5
        // is clickable again.
        assertFalse(submit.isClickable());
        rating.setRating(4.5f);
        content.setText("茶好");
        content.setText("");
        assertTrue(submit.isClickable());
        content.setText("茶好");
        rating.setRating(1.5f);
        assertTrue(submit.isClickable());
        content.setText("");
        assertFalse(submit.isClickable());
        rating.setRating(5);
        assertTrue(submit.isClickable());
        submit.performClick();
        waitUntil(a::isFinishing);
        // o4, row 2, now reads 已评价.
        assertEquals("已评价", text(row(records(5), 2), R.id.button));
        collected = (RatingBar) RecordsTest.collected(2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rating);
        // The five-star evaluation moves the shop's rating from 4 to 4.5.
        assertEquals(4.5f, collected.getRating(), 0);
    }
}

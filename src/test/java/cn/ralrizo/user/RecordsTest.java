/*
 * Tests the collected shops list, the message center and the push notification that opens it.
 * pull() fakes a drag on the list's parent layout with touch events; this class and OrderTest use
 * it to load the next page or to refresh. Tests add older entries to Backend.data() to get more
 * pages, or break the data so that a refresh fails and its rows are cleared.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.user.ActivityCollectRecord;
import cn.ralrizo.user.module.user.ActivityMsgCenter;
import standin.Backend;

/** J14 collected shops (u1 collects s1 and s4), J15 messages and the push that opens them. */
@Config(qualifiers = "w360dp-h3000dp")
public class RecordsTest extends AppTestBase {

    static void pullUp(RecyclerView list) {
        pull(list, -1);
    }

    /** Drags the list's PullLayout by 400 px, up (-1) at the end of the list or down (1) at its top, and waits for the answer. */
    static void pull(RecyclerView list, int way) {
        // The list's parent is the PullLayout that handles the drag.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Starts at the layout's centre; the moves go 200 px and then 400 px in the direction of
        // way, and all events share the time t.
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent ev = MotionEvent.obtain(t, t, e[0], x, y + way * e[1], 0);
            pull.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Waits until the list is no longer shifted by the drag.
        waitUntil(() -> list.getTranslationY() == 0);
    }

    static RecyclerView collected(int rows) {
        RecyclerView r = (RecyclerView) start(ActivityCollectRecord.class, null).findViewById(R.id.recy);
        waitUntil(() -> r.getChildCount() == rows);
        return r;
    }

    static RecyclerView messages(Activity a, int rows) {
        RecyclerView r = (RecyclerView) a.findViewById(R.id.recy);
        waitUntil(() -> r.getChildCount() == rows);
        return r;
    }

    @Test
    public void collectedShopsOpenAndUncollect() throws Exception {
        login("u1", "13800000001");
        // Eleven collects; the list shows the latest first, s4 then s1, and its first page holds
        // 10.
        PhotoScanTest.u1().put("Collects", new JSONArray("[s5,s6,s7,s8,s9,s10,s11,s12,s13,s1,s4]"));
        RecyclerView r = collected(10);
        assertTrue(texts(r).startsWith("蜀山茶语\n绵阳市游仙区东津路35号\n一品茗香茶楼\n绵阳市涪城区临园路东段68号\n锦江茶社\n"));
        r.getChildAt(0).performClick();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityShopInfo.class.getName(), in.getComponent().getClassName());
        assertEquals("s4", in.getStringExtra("id"));

        // Row 1 is s1; its delete button asks whether to stop following the shop.
        r.getChildAt(1).findViewById(R.id.delete).performClick();
        OrderTest.confirm("不再关注该商家?");
        waitUntil(() -> r.getChildCount() == 10 && !texts(r).contains("一品茗香茶楼"));
        // With 10 collects left, pulling up loads nothing more, and the tenth remaining shop ends
        // the list.
        pullUp(r);
        assertEquals(10, r.getAdapter().getItemCount());
        assertTrue(texts(r).endsWith("清心茶坊\n绵阳市游仙区仙人路一段8号\n"));
        // a refresh that the server refuses clears the rows it held from the list too
        Backend.data().remove("users");
        pull(r, 1);
        waitUntil(() -> r.getChildCount() == 0);
    }

    @Test
    public void messagesPageNewestFirstUntilNoMore() throws Exception {
        // Eight messages thirty days old, each a minute older than the last. u1's own four come
        // first, so the first page of 10 ends at 旧消息5.
        long old = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        for (int i = 0; i < 8; i++) {
            Backend.data().getJSONArray("messages").put(new JSONObject().put("Id", "m9" + i).put("Uid", "u1")
                    .put("MsgTypeTxt", "系统消息").put("Content", "旧消息" + i).put("CreateMs", old - i * 60000));
        }
        login("u1", "13800000001");
        RecyclerView r = messages(start(ActivityMsgCenter.class, null), 10);
        assertEquals("活动消息", OrderTest.text(r.getChildAt(0), R.id.title));
        assertEquals("旧消息5", OrderTest.text(r.getChildAt(9), R.id.content));
        String gone = OrderTest.text(r.getChildAt(1), R.id.content);
        // Deletes one message, leaving 11: the refreshed first page is 10 rows, and one pull up
        // adds the last, 旧消息7.
        r.getChildAt(1).findViewById(R.id.delete).performClick();
        OrderTest.confirm("是否删除消息?");
        waitUntil(() -> r.getChildCount() == 10 && !texts(r).contains(gone));
        pullUp(r);
        waitUntil(() -> r.getChildCount() == 11);
        assertEquals("旧消息7", OrderTest.text(r.getChildAt(10), R.id.content));
        pullUp(r);
        // A further pull up finds nothing and shows this toast; the count stays 11.
        waitUntil(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, r.getAdapter().getItemCount());
        // a refresh that fails ends, and the rows it cleared go from the list
        Backend.data().getJSONArray("messages").put("x");
        pull(r, 1);
        waitUntil(() -> r.getChildCount() == 0);
    }

    @Test
    public void openedPushNotificationOpensTheMessages() throws Exception {
        login("u1", "13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // Limits the broadcast to the app's own package and fakes an opened notification with a
        // title, an alert and an extra JSON.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "订单消息").putExtra(JPushInterface.EXTRA_ALERT, "您的订单已接单")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderid\":\"o1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ActivityMsgCenter.class.getName(), in.getComponent().getClassName());
        // The message center is opened with type 1 and receives the raw extra JSON unchanged.
        assertEquals(1, in.getIntExtra("type", 0));
        assertEquals("{\"orderid\":\"o1\"}", in.getStringExtra("data"));
        // The opened message center shows four messages, with the shop's activity notice first.
        RecyclerView r = messages(follow(), 4);
        assertEquals("一品茗香茶楼 满200送果盘一份，活动进行中。", OrderTest.text(r.getChildAt(0), R.id.content));
    }
}

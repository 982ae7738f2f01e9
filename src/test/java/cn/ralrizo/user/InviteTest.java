/*
 * Drives the invite screen through Robolectric. In the first test the owner opens an order from
 * the booking records, removes a ticked person and then shares a join link. In the second, the
 * booking-success screen's invite button reaches the same screen. Both tests read and change
 * Backend.data(), so a later step sees what an earlier request stored.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralrizo.user.module.shop.ActivityBaoJianScheduleSucceed;
import cn.ralrizo.user.module.shop.ActivityYiqilaiWan;
import cn.ralrizo.user.module.user.ActivityScheduleRecord;
import standin.Backend;

public class InviteTest extends AppTestBase {

    /**
     * Returns the visibility constant of the view with that id inside one list row; the test uses
     * it to tell the owner badge (is_fangzhu) from the selection tick (gougou).
     */
    static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void ownerRemovesACheckedPersonAndSharesTheLink() throws Exception {
        login("u1", "13800000001");
        RecyclerView orders = (RecyclerView) start(ActivityScheduleRecord.class, null).findViewById(R.id.recy);
        waitUntil(() -> texts(orders).contains("竹韵茶馆"));
        // Clicks only the row that shows this shop; the intent it starts must carry order o2 and
        // baoJianType 2.
        for (int i = 0; i < orders.getChildCount(); i++) {
            if (texts(orders.getChildAt(i)).contains("竹韵茶馆")) {
                orders.getChildAt(i).performClick();
            }
        }
        // peekNextStartedActivity leaves the intent queued, so follow() below can still act on it.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ActivityYiqilaiWan.class.getName(), open.getComponent().getClassName());
        assertEquals("o2", open.getStringExtra("id"));
        assertEquals(2, open.getIntExtra("baoJianType", 0));
        Activity a = follow();
        RecyclerView people = (RecyclerView) a.findViewById(R.id.recy);
        // Three rows are expected: the owner first, then two others, each with a 选择 box.
        waitUntil(() -> people.getChildCount() == 3);
        assertTrue(texts(a).startsWith("一起来玩\n竹韵茶馆\n竹林包间\n"));
        assertEquals("138****0001\n小王\n选择\n阿杰\n选择\n", texts(people));
        // Row 0 is the owner, with a badge and no tick box; rows 1 and 2 have a tick box and no
        // badge.
        assertEquals(View.VISIBLE, shown(people.getChildAt(0), R.id.is_fangzhu));
        assertEquals(View.GONE, shown(people.getChildAt(0), R.id.gougou));
        assertEquals(View.GONE, shown(people.getChildAt(1), R.id.is_fangzhu));
        assertEquals(View.VISIBLE, shown(people.getChildAt(2), R.id.gougou));

        // a request would now be refused with a toast of its own
        JSONObject o2 = Backend.data().getJSONArray("orders").getJSONObject(1).put("Uid", "u2");
        a.findViewById(R.id.ti_ren).performClick();
        // Gives a request sent off the main thread time to answer, then runs its queued
        // main-thread work; without this, a late toast could appear after the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请选择要移除的人", ShadowToast.getTextOfLatestToast());
        // Gives the order back to u1 so that the removals below are accepted.
        o2.put("Uid", "u1");

        // Ticks 小王, the second row, before asking for removal.
        people.getChildAt(1).findViewById(R.id.gougou).performClick();
        a.findViewById(R.id.ti_ren).performClick();
        waitUntil(() -> people.getChildCount() == 2);
        assertEquals("138****0001\n阿杰\n选择\n", texts(people));
        // The tick does not carry over to 阿杰, who is now in row 1, so that box has to be ticked
        // again.
        CheckBox tick = (CheckBox) people.getChildAt(1).findViewById(R.id.gougou);
        assertFalse(tick.isChecked());
        tick.performClick();
        a.findViewById(R.id.ti_ren).performClick();
        // Only the owner's row is left.
        waitUntil(() -> people.getChildCount() == 1);

        a.findViewById(R.id.invite).performClick();
        // The chooser may start only after an answer arrives, so the test waits for it to be
        // queued.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://api.teahouse.example/Share/Join?orderid=o2"));
    }

    @Test
    public void scheduleSucceedInviteOpensTheInviteScreen() throws Exception {
        // Started with no extras, so the invite screen has no order id.
        start(ActivityBaoJianScheduleSucceed.class, null).findViewById(R.id.invite_weixin).performClick();
        Activity a = follow();
        assertTrue(a instanceof ActivityYiqilaiWan);
        assertTrue(texts(a).startsWith("一起来玩\n"));
        // it has no order id to show; its answer comes before the next test starts
        waitUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}

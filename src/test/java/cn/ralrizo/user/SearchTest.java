/*
 * Robolectric tests of the shop search screen and the filter screen that feeds it. searchByName
 * types queries and checks that only the answer for the text now in the field is listed, with the
 * typed part highlighted. It also covers the search button, paging by pull-up and clearing the
 * field. filter picks a city and district through popup pickers, rejects a price range with the
 * maximum below the minimum, and maps each radio button to a "type" extra. It then follows the
 * final query intent into the search screen's list. Both tests read the static AppUtil.mLocation,
 * which located() resets before each test and filter() then clears.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.ActivityShopScreen;
import cn.ralrizo.user.module.shop.ActivityShopSearch;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.PickerView;

/** J5 search by name, J6 filter screen into the filtered list. */
public class SearchTest extends AppTestBase {

    @Before
    public void located() {
        // AppUtil.mLocation is static and shared by every test, so each test starts from this one
        // fixed point; the distance shown in result rows is measured from it.
        AppUtil.mLocation = new BDLocation();
        AppUtil.mLocation.setLatitude(31.468968);
        AppUtil.mLocation.setLongitude(104.755714);
    }

    static Intent next() {
        // Each call removes one intent from Robolectric's queue of started activities and gives
        // null once the queue is empty, which is what the assertNull checks rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void searchByName() throws Exception {
        ActivityShopSearch a = start(ActivityShopSearch.class, null);
        EditText search = (EditText) a.findViewById(R.id.search);
        final RecyclerView recy = (RecyclerView) a.findViewById(R.id.recy);
        // typed on without a pause: only the answer for the text in the field is listed
        search.setText("一品茗");
        search.setText("一品茗香");
        waitUntil(() -> recy.getChildCount() > 0);
        // The pause leaves time for the answer to the shorter, replaced text to arrive, so the
        // count of one below shows that the late answer was not added.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(1, recy.getAdapter().getItemCount());
        Spanned name = (Spanned) ((TextView) recy.getChildAt(0).findViewById(R.id.shop_name)).getText();
        // The first ForegroundColorSpan on the name is taken as the highlight; the next checks
        // show it covers exactly the typed text inside the full shop name.
        ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("一品茗香茶楼", name.toString());
        assertEquals("一品茗香", name.subSequence(name.getSpanStart(mark), name.getSpanEnd(mark)).toString());
        assertEquals(0xFF06C09F, mark.getForegroundColor());
        // The row's price, address and distance lines must appear together; the distance follows
        // from the location set in located().
        assertTrue(texts(recy).contains("￥32\n绵阳市涪城区临园路东段68号\n距您0.19km"));
        recy.getChildAt(0).performClick();
        Intent open = next();
        assertEquals(ActivityShopInfo.class.getName(), open.getComponent().getClassName());
        // The detail screen gets the shop through its "id" extra, here the first shop's id.
        assertEquals("s1", open.getStringExtra("id"));

        search.setText("一品茗"); // its answer comes after the text got short: not listed
        search.setText("茶楼");
        // The list is already empty right after the text changes, before any answer has come in.
        assertEquals(0, recy.getAdapter().getItemCount());
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(0, recy.getAdapter().getItemCount());
        // The search button queries the current text and lists four shops, where typing alone had
        // left the list empty.
        a.findViewById(R.id.search_button).performClick();
        waitUntil(() -> recy.getAdapter().getItemCount() > 0);
        assertEquals(4, recy.getAdapter().getItemCount());
        // The item count can be set before the rows are bound, so this waits until both expected
        // names show.
        waitUntil(() -> texts(recy).contains("一品茗香茶楼\n") && texts(recy).contains("云顶茶楼\n"));

        // 13 names hold 茶: a pull-up lists the other 3 once, the next one nothing more
        search.setText("茶");
        a.findViewById(R.id.search_button).performClick();
        // The first page for 茶 holds 10 of the 13 matches.
        waitUntil(() -> recy.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 2; i++) {
            // Scrolling to the last item first lets the pull-up act at the end of the list.
            recy.scrollToPosition(recy.getAdapter().getItemCount() - 1);
            waitUntil(() -> true);
            RecordsTest.pullUp(recy);
            // The first pass adds the 3 remaining shops; the second pass must neither add nor
            // repeat any, so the count stays 13 both times.
            assertEquals(13, recy.getAdapter().getItemCount());
        }

        // The delete button empties both the field and the list.
        a.findViewById(R.id.edit_delete).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(0, recy.getAdapter().getItemCount());
    }

    /** Opens a picker popup once the region list is there, drags it `rows` items on and confirms. */
    static void pick(final Activity a, final int id, int rows) {
        // A one-element array lets the lambda below hand back the popup it finds.
        final PopupWindow[] p = new PopupWindow[1];
        waitUntil(() -> {
            // The click is retried on every poll, because a click made before the region list has
            // loaded shows no popup.
            a.findViewById(id).performClick();
            p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p[0] != null && p[0].isShowing();
        });
        waitUntil(() -> true);
        PickerView v = (PickerView) p[0].getContentView().findViewById(R.id.data);
        // The drag starts at the middle of the picker and moves up one fifth of its height per
        // row; with a height of 500, y is 250 and rows 1 gives to = 150. With rows 0 the finger
        // does not move, so the row already shown is confirmed.
        float y = v.getHeight() / 2f, to = y - rows * v.getHeight() / 5f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
        // The full down, move and up sequence is sent, ending at the target, so the picker settles
        // on the new row before confirm reads it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
        p[0].getContentView().findViewById(R.id.confirm).performClick();
        // Confirm must close the popup as well as fill in the TextView.
        assertTrue(!p[0].isShowing());
    }

    @Test
    public void filter() throws Exception {
        AppUtil.mLocation = null; // no fix yet: the filtered list still comes
        ActivityShopScreen a = start(ActivityShopScreen.class, null);
        TextView city = (TextView) a.findViewById(R.id.chengshi), district = (TextView) a.findViewById(R.id.qu);
        pick(a, R.id.chengshi, 1);
        assertEquals("成都市", city.getText().toString());
        // Only the district field changes here; the city picked above stays.
        pick(a, R.id.qu, 1);
        assertEquals("武侯区", district.getText().toString());
        pick(a, R.id.chengshi, 0);
        // With the first city chosen again, row 1 of the district list is now a district of that
        // city, which shows the district list follows the chosen city.
        pick(a, R.id.qu, 1);
        assertEquals("绵阳市 游仙区", city.getText() + " " + district.getText());

        EditText min = (EditText) a.findViewById(R.id.min_price), max = (EditText) a.findViewById(R.id.max_price);
        min.setText("100");
        max.setText("50");
        a.findViewById(R.id.query).performClick();
        assertEquals("最高价不能小于最低价", ShadowToast.getTextOfLatestToast());
        // When the maximum is below the minimum, a toast is shown and no screen is started.
        assertNull(next());

        int[] radios = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4};
        // The expected "type" extra for each radio, in the same order; the default of 9 in
        // getIntExtra makes a missing extra fail the check.
        int[] types = {-1, 2, 1, 0};
        max.setText("100");
        min.setText("26");
        for (int i = 0; i < 4; i++) {
            a.findViewById(radios[i]).performClick();
            a.findViewById(R.id.query).performClick();
            // next() removes each query intent, so every pass reads only its own.
            assertEquals(types[i], next().getIntExtra("type", 9));
        }
        // radio_4 is still selected from the last pass, hence type 0 below.
        a.findViewById(R.id.query).performClick();
        // peekNextStartedActivity reads the intent without removing it, leaving it queued for
        // follow() below.
        Intent query = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ActivityShopSearch.class.getName(), query.getComponent().getClassName());
        // The region is passed as the picked district's id, and the prices are passed as the text
        // typed into the fields.
        assertEquals("r102 26 100 0", query.getStringExtra("region") + " " + query.getStringExtra("minPrice") + " "
                + query.getStringExtra("maxPrice") + " " + query.getIntExtra("type", 9));
        // 游仙区 with a 散座 type and MinMoney 26..100: only 富乐山茶苑 (清心茶坊 is 25, the others have no 散座)
        final RecyclerView recy = (RecyclerView) follow().findViewById(R.id.recy);
        waitUntil(() -> recy.getChildCount() > 0);
        assertEquals(1, recy.getAdapter().getItemCount());
        assertTrue(texts(recy).startsWith("富乐山茶苑\n￥26\n"));
    }
}

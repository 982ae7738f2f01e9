/*
 * Robolectric tests of MainActivity against Backend's data. The home tab is covered for its
 * nearest-shop list with map markers, paging by pulling, folding sheet and relocation, and the
 * activities tab for its region list. Helpers bind a fresh ViewHolder from the list's adapter so
 * off-screen rows can be read, find the map's markers by their content description, and read each
 * marker's icon from the BitmapDescriptor in its tag. Finger drags are fed as a down, ten moves
 * and an up. home() places the device in one district and waits for the first page of 10 and the
 * stored region before a test goes on.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.BitmapDescriptor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.ralrizo.user.module.shop.ActivityShopScreen;
import cn.ralrizo.user.module.shop.ActivityShopSearch;
import cn.ralrizo.user.util.UserData;
import standin.Backend;

public class HomeTest extends AppTestBase {

    static RecyclerView list(MainActivity m) {
        return (RecyclerView) m.findViewById(R.id.recy);
    }

    static int count(MainActivity m) {
        return list(m).getAdapter().getItemCount();
    }

    /** Row i as the list's adapter shows it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView r, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = r.getAdapter();
        // A new holder is created and bound, so any position can be read, visible or not, without
        // touching the list's own child views.
        RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The map's marker views whose description contains the text ("marker1" also finds marker10..19). */
    static ArrayList<View> markers(MainActivity m, String text) {
        ArrayList<View> out = new ArrayList<>();
        m.findViewById(R.id.mapview).findViewsWithText(out, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out;
    }

    static View marker(MainActivity m, int i) {
        return markers(m, "marker" + i).get(0);
    }

    static int icon(MainActivity m, int i) {
        // The marker view's tag holds its BitmapDescriptor, whose resource id tells which mipmap
        // icon is drawn.
        return ((BitmapDescriptor) marker(m, i).getTag()).getResourceId();
    }

    static int mipmap(String name) throws Exception {
        // Looks up a mipmap id by field name, so the tests can build names from an index; for
        // example, index 2 gives icon_location3_n.
        return R.mipmap.class.getField(name).getInt(null);
    }

    static void drag(View v, float y, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves over 100 ms, each adding a tenth of dy; for dy=-150 the finger steps 15 px
            // at a time.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on the list's PullLayout, first scrolling the list to the end it pulls from. */
    static void pull(MainActivity m, int dy) {
        RecyclerView r = list(m);
        // Pulling up (dy<0) needs the list at its last row and pulling down needs its first row;
        // otherwise the list itself would scroll.
        r.scrollToPosition(dy < 0 ? count(m) - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View p = (View) r.getParent();
        long t = SystemClock.uptimeMillis();
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // A nonzero translation proves the pull took hold, and waiting for 0 waits until the load
        // ends and the list springs back.
        assertTrue(r.getTranslationY() != 0);
        waitUntil(() -> r.getTranslationY() == 0);
    }

    static MainActivity home() {
        placeDevice(31.468968, 104.755714, "绵阳市", "涪城区");
        final MainActivity m = start(MainActivity.class, null);
        // The home screen is ready once the first page of 10 is in and the region from the
        // geocoded address has been stored.
        waitUntil(() -> count(m) == 10 && "r101".equals(new UserData(m).getRegion()));
        return m;
    }

    @Test
    public void homeListsNearestShopsWithMarkersAndSelectsALowerOne() throws Exception {
        final MainActivity m = home();
        // last starts at -1 so the first distance passes; each later one must be no smaller, so
        // the distances must rise or stay equal.
        double last = -1;
        for (int i = 0; i < 10; i++) {
            String row = texts(row(list(m), i));
            assertTrue(row, row.startsWith(i + 1 + "."));
            // The '<' before the number is optional, so both display forms of the distance match.
            Matcher d = Pattern.compile("距您<?([0-9.]+)km").matcher(row);
            assertTrue(d.find() && Double.parseDouble(d.group(1)) >= last);
            last = Double.parseDouble(d.group(1));
            // Row 0 is selected and shows icon_locationa_s; every other row shows a numbered icon,
            // for example row 2 uses icon_location3_n.
            assertEquals(mipmap(i == 0 ? "icon_locationa_s" : "icon_location" + (i + 1) + "_n"), icon(m, i));
        }
        assertTrue(texts(m).contains("1.一品茗香茶楼"));
        assertFalse(texts(row(list(m), 9)).contains("锦江茶社"));
        // The first row has its own inner RecyclerView of tag images, and a drawable on its first
        // image shows that the images have loaded.
        final ImageView tag = (ImageView) ((RecyclerView) list(m).getChildAt(0).findViewById(R.id.recy)).getChildAt(0);
        waitUntil(() -> tag.getDrawable() != null);
        marker(m, 6).performClick();
        // Clicking marker 6 selects that shop and also loads more rows, bringing the list to 15.
        waitUntil(() -> count(m) == 15);
        for (int i = 0; i < 10; i++) {
            // Only marker 6 now has the selected icon icon_locationg_s, and marker 0 is back to
            // its numbered icon.
            assertEquals(mipmap(i == 6 ? "icon_locationg_s" : "icon_location" + (i + 1) + "_n"), icon(m, i));
        }
        assertEquals(6, ((LinearLayoutManager) list(m).getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(texts(m).contains(texts(row(list(m), 6)).split("\n")[0]));
        assertTrue(texts(row(list(m), 10)).startsWith("11."));
        m.findViewById(R.id.go_top).performClick();
        // Two seconds of looper time let the scroll back to the top finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(m).contains("1.一品茗香茶楼"));
        m.findViewById(R.id.screen).performClick();
        assertTrue(follow() instanceof ActivityShopScreen);
        m.findViewById(R.id.search).performClick();
        ActivityShopSearch search = (ActivityShopSearch) follow();
        assertTrue(search.getIntent().getBooleanExtra("isEdit", false));
    }

    @Test
    public void pullUpLoadsTheNextPageWithoutMarkersAndTheSheetFolds() throws Exception {
        MainActivity m = home();
        // Pulling up by 100 px loads page two, so 10 rows become 15.
        pull(m, -100);
        assertEquals(15, count(m));
        assertTrue(texts(row(list(m), 14)).startsWith("15."));
        // Exactly one marker matches marker1, so marker10 to marker14 were never added: the second
        // page gets no markers.
        assertEquals(1, markers(m, "marker1").size());
        View sheet = m.findViewById(R.id.scroll_layout), arrow = m.findViewById(R.id.image);
        list(m).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (String state : new String[]{"bnt_pulldown", "btn_pullup", "bnt_pulldown"}) {
            // The drag starts at the arrow's bottom in the sheet's coordinates, found as the
            // parent's top plus the arrow's bottom minus the sheet's scroll. Dragging up 150 px
            // opens the sheet and dragging down folds it.
            drag(sheet, ((View) arrow.getParent()).getTop() + arrow.getBottom() - sheet.getScrollY(), state.equals("btn_pullup") ? -150 : 150);
            assertEquals(mipmap(state), shadowOf(arrow.getBackground()).getCreatedFromResId());
            // Folded, the sheet scrolls to minus half its height; open, its scroll is 0. The loop
            // goes folded, open, folded, so each drag must toggle the state.
            assertEquals(state.equals("btn_pullup") ? 0 : -sheet.getHeight() / 2, sheet.getScrollY());
        }
    }

    @Test
    public void refreshLocatesWhenThereWasNoFixAndReloadsOnTheNextFix() {
        // placeDevice is not called, so there is no last known fix and the geocoder has no
        // address.
        final MainActivity m = start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        View p = (View) list(m).getParent();
        // Without a location, a pull neither moves the list nor loads anything.
        drag(p, p.getHeight() / 2f, -100);
        assertEquals(0, list(m).getTranslationY(), 0);
        assertEquals(0, count(m));
        placeDevice(30.6598, 104.0633, "成都市", "青羊区");
        m.findViewById(R.id.refresh).performClick();
        waitUntil(() -> count(m) == 10);
        assertTrue(texts(m).contains("1.锦江茶社"));
        placeDevice(31.48, 104.776, "绵阳市", "游仙区");
        m.findViewById(R.id.refresh).performClick();
        LocationManager lm = (LocationManager) m.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the new fix to the listener that the refresh registered, and the
        // wait then checks the new region r102 and the new nearest shop.
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        waitUntil(() -> "r102".equals(new UserData(m).getRegion()) && count(m) == 10 && texts(row(list(m), 0)).startsWith("1.蜀山茶语"));
        assertEquals(10, markers(m, "marker").size());
        m.findViewById(R.id.activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to the activities tab removes every location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    static MainActivity activities() {
        // The region is stored directly in UserData, so this tab needs no location.
        new UserData(RuntimeEnvironment.getApplication()).setRegion("r101");
        MainActivity m = start(MainActivity.class, null);
        m.findViewById(R.id.activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> count(m) > 0);
        return m;
    }

    @Test
    public void activitiesTabListsTheRegionsShopsWithActivities() throws Exception {
        final MainActivity m = activities();
        String[] names = {"1.一品茗香茶楼", "2.竹韵茶馆", "3.云顶茶楼", "4.茗仕汇茶楼"};
        float[] stars = {4.5f, 4, 4.5f, 3.5f};
        // Expected item counts of each row's inner RecyclerView.
        int[] tags = {2, 1, 1, 1};
        assertEquals(4, count(m));
        for (int i = 0; i < 4; i++) {
            View row = row(list(m), i);
            assertEquals(names[i] + "\n", texts(row));
            assertEquals(stars[i], ((RatingBar) row.findViewById(R.id.evaluate)).getRating(), 0);
            assertEquals(tags[i], ((RecyclerView) row.findViewById(R.id.recy)).getAdapter().getItemCount());
        }
        // With only four matching shops, a pull up adds no rows.
        pull(m, -100);
        assertEquals(4, count(m));
        // Child 1 is the second laid-out row, the shop whose id is s2.
        list(m).getChildAt(1).findViewById(R.id.go_shop).performClick();
        final android.app.Activity shop = follow();
        assertEquals("s2", shop.getIntent().getStringExtra("id"));
        waitUntil(() -> texts(shop).contains("竹韵茶馆"));
    }

    @Test
    public void activitiesLoadMoreThenRefreshFromPageOne() throws Exception {
        // Backend.data() is edited before the screen starts: every shop moves to r101 and takes
        // shop 0's activities, so the tab has more than one page.
        JSONArray shops = Backend.data().getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            shops.getJSONObject(i).put("Region", "r101").put("Activities", shops.getJSONObject(0).getJSONArray("Activities"));
        }
        MainActivity m = activities();
        assertEquals(10, count(m));
        pull(m, -100);
        assertEquals(15, count(m));
        assertTrue(texts(row(list(m), 14)).startsWith("15."));
        pull(m, 100);
        assertEquals(10, count(m));
        assertTrue(texts(m).contains("1.一品茗香茶楼"));
        // The JDK reads http.proxyPort on each connection, so pointing it at port 1 means the next
        // refresh cannot reach Backend, and the list ends up showing no rows.
        System.setProperty("http.proxyPort", "1");
        pull(m, 100);
        assertEquals(0, list(m).getChildCount());
    }
}

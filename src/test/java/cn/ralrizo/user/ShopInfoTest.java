/*
 * Robolectric tests of the shop detail screen and the image screens reached from it. open() starts
 * the detail screen for a shop id and waits until its room list has rows; next() takes started
 * intents one at a time, and row() and page() find the views to click. shopDetail checks the
 * rendered content and which schedule screen each room row opens. It also checks the activity
 * section folding open and shut, the dial intent, and the collect toggle, read back from
 * Backend.data() through collects(). closedShopAndNoUser checks that a closed shop blocks booking
 * and that collecting without a login leads to the login screen. imageScreens walks from the cover
 * pager and the album to the image browser and opens the QR-code screen.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralrizo.user.module.shop.ActivityBaoJianSchedule;
import cn.ralrizo.user.module.shop.ActivityKaZuoSchedule;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.ActivityTypeImage;
import cn.ralrizo.user.module.user.ActivityErCode;
import cn.ralrizo.user.wxapi.ActivityLogin;
import standin.Backend;

/** J7 shop detail, J20 image screens (album grid, image browser, cover pager, QR-code screen). */
public class ShopInfoTest extends AppTestBase {

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ActivityShopInfo open(String id) {
        final ActivityShopInfo a = start(ActivityShopInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityShopInfo.class).putExtra("id", id));
        // The detail data comes in asynchronously, so the screen is returned only once the room
        // list has at least one row.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.baojian_list)).getChildCount() > 0);
        return a;
    }

    static View row(Activity a, int list, int i) {
        // i is a child index among the laid-out rows, not an adapter position.
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    /** The page the pager shows now. */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager places its pages side by side, and the page on screen is the one whose
            // left edge equals the scroll offset; with pages 1080 wide and item 2 current, scrollX
            // is 2160 and matches the child whose left is 2160.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    static String collects() throws Exception {
        // Reads the first user straight from Backend's data and joins its Id to the JSON text of
        // its Collects, giving strings such as u1["s4"].
        JSONObject u1 = Backend.data().getJSONArray("users").getJSONObject(0);
        return u1.getString("Id") + u1.getJSONArray("Collects");
    }

    @Test
    public void shopDetail() throws Exception {
        login("u1", "13800000001");
        final ActivityShopInfo a = open("s1");
        // Passing texts(a) as the message prints the whole screen text when the check fails; "1 /
        // 5" is the cover counter, and 已收藏 shows the logged-in user already collects this shop.
        assertTrue(texts(a), texts(a).startsWith("商家详情\n1\n / \n5\n一品茗香茶楼\n绵阳市涪城区临园路东段68号\n已收藏\n"
                + "免费WiFi\n空调\n停车位\n棋牌\n包间类型\n豪华包间\n3间\n￥148\n￥168\n小包间\n2间\n￥98\n大厅卡座\n6间\n￥32\n￥38\n"));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rating)).getRating(), 0);

        row(a, R.id.baojian_list, 0).performClick();
        Intent room = next();
        // A private-room row opens ActivityBaoJianSchedule, with the room id in the "cid" extra.
        assertEquals(ActivityBaoJianSchedule.class.getName() + " s1r1", room.getComponent().getClassName() + " " + room.getStringExtra("cid"));
        row(a, R.id.baojian_list, 2).performClick();
        room = next();
        // The hall-seat row opens ActivityKaZuoSchedule instead, so the schedule screen is chosen
        // per room type.
        assertEquals(ActivityKaZuoSchedule.class.getName() + " s1r3", room.getComponent().getClassName() + " " + room.getStringExtra("cid"));

        View activity = row(a, R.id.activity_list, 0);
        TextView openText = (TextView) activity.findViewById(R.id.open_text);
        assertEquals(View.GONE, activity.findViewById(R.id.data).getVisibility());
        activity.findViewById(R.id.open_data).performClick();
        // While the section is open, its details show and the toggle reads 收起.
        assertEquals("2026.12.01-2027.02.28\n满就送\n满200送果盘一份\n享折扣\n收起\n", texts(activity));
        activity.findViewById(R.id.open_data).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.data).getVisibility());
        assertEquals("活动详情", openText.getText().toString());

        a.findViewById(R.id.go_call).performClick();
        Intent call = next();
        // ACTION_DIAL only fills in the dialer with the shop's number; it places no call.
        assertEquals(Intent.ACTION_DIAL + " tel:0816-2221001", call.getAction() + " " + call.getData());

        final TextView collect = (TextView) a.findViewById(R.id.collect);
        collect.performClick();
        waitUntil(() -> collect.getText().toString().equals("收藏"));
        // Un-collecting removes s1 from the stored list.
        assertEquals("u1[\"s4\"]", collects());
        collect.performClick();
        waitUntil(() -> collect.getText().toString().equals("已收藏"));
        // Collecting again appends s1 at the end, so the order now differs from the seeded one.
        assertEquals("u1[\"s4\",\"s1\"]", collects());
    }

    @Test
    public void closedShopAndNoUser() throws Exception {
        // No login comes first in this test, so no user is signed in.
        ActivityShopInfo a = open("s5");
        assertTrue(texts(a).contains("清心茶坊\n绵阳市游仙区仙人路一段8号\n收藏\n空调\n包间类型\n雅间\n2间\n￥88\n"));
        row(a, R.id.baojian_list, 0).performClick();
        // A closed shop shows a toast saying it is not open instead of opening a schedule screen.
        assertEquals("该商家未营业", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        a.findViewById(R.id.collect).performClick();
        assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
        // Without a user, the click opens the login screen and leaves u1's seeded list untouched.
        assertEquals("u1[\"s1\",\"s4\"]", collects());
    }

    @Test
    public void imageScreens() throws Exception {
        final ActivityShopInfo a = open("s1");
        final ViewPager cover = (ViewPager) a.findViewById(R.id.view_pager);
        // Jumping without smooth scrolling puts item 2 on screen, which the counter shows as 3 of
        // 5.
        cover.setCurrentItem(2, false);
        waitUntil(() -> true);
        assertTrue(texts(a).startsWith("商家详情\n3\n / \n5\n"));
        page(cover).performClick();
        Intent browse = next();
        // The browser gets the index of the clicked cover and the full list of the five cover
        // images.
        assertEquals(2, browse.getIntExtra("position", -1));
        assertEquals("http://img.teahouse.example/img/s1_door.png", browse.getStringArrayListExtra("list").get(2));
        assertEquals(5, browse.getStringArrayListExtra("list").size());

        // The album shows one row per image category, two here.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.photo_list)).getChildCount() == 2);
        assertTrue(texts(a).endsWith("商家相册\n环境\n茶品\n"));
        row(a, R.id.photo_list, 1).performClick();
        Activity album = follow();
        assertTrue(album instanceof ActivityTypeImage);
        assertEquals("茶品\n", texts(album));
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recy);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        Activity browser = follow();
        // The browser gets only the images of the clicked category.
        assertEquals("[http://img.teahouse.example/img/s1_tea1.png, http://img.teahouse.example/img/s1_tea2.png]",
                browser.getIntent().getStringArrayListExtra("list").toString());
        // The counter starts at the clicked image, the second of two.
        assertEquals("2\n/\n2\n", texts(browser));
        ViewPager pager = (ViewPager) browser.findViewById(R.id.view_pager);
        pager.setCurrentItem(0, false);
        waitUntil(() -> true);
        assertEquals("1\n/\n2\n", texts(browser));
        page(pager).performClick();
        // Clicking a page closes the browser.
        assertTrue(browser.isFinishing());

        assertEquals("二维码\n", texts(start(ActivityErCode.class, null)));
    }
}

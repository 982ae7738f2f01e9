/*
 * Tests the launch flow and the main screen's tabs. ActivityStart waits one second, then sends a
 * first launch to the guide; a later launch makes an ad request and goes either to an ad screen or
 * straight to MainActivity. The ad screen leaves after three seconds, on skip, on a linked image
 * or on back, and its timer must not fire a second time. Main-looper time is advanced by hand with
 * idleFor, so each timing check sits just before and just after a deadline. Failed or refused
 * answers are produced by changing the http.proxyPort system property.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.ralrizo.user.frament.FragmentHome;
import cn.ralrizo.user.frament.FragmentShopActivity;
import cn.ralrizo.user.module.user.FragmentUser;
import cn.ralrizo.user.util.UserData;
import cn.ralrizo.user.wxapi.ActivityLogin;
import standin.Backend;

public class LaunchTest extends AppTestBase {
    /**
     * Page that the first ad in Backend.data() links to; once that ad is removed, the remaining
     * ad's image opens nothing.
     */
    static final String HELP = "http://api.teahouse.example/Configure/RuleExplain/Help";

    static Intent started() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // one, and null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String next() {
        Intent i = started();
        return i == null ? null : i.getComponent().getClassName();
    }

    static void idle(int ms) {
        // Runs main-looper tasks that fall due within ms of fake time; idle(0) runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A later launch: ActivityStart's 1 s, then the ad request; the start screen closes. */
    static Intent launch() {
        // Marks the guide as seen, so ActivityStart takes the later-launch path.
        new UserData(RuntimeEnvironment.getApplication()).setIsFirst();
        Activity start = start(ActivityStart.class, null);
        idle(1000);
        // The ad request answers off the main looper, so after the one-second delay the test still
        // waits for the next activity to be queued.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(start.isFinishing());
        // Peeks rather than takes, so callers can read the intent or follow() it.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void firstLaunchGuidesThenLaterLaunchShowsTheAdForThreeSeconds() throws Exception {
        start(ActivityStart.class, null);
        // At 900 ms nothing has started; at 1000 ms the guide appears.
        idle(900);
        assertNull(started());
        idle(100);
        Activity guide = follow();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertTrue(texts(guide).contains("附近茶馆一览"));
        // The start button sits on the third and last page; idle(0) lets the page change settle
        // before the click.
        pager.setCurrentItem(2);
        idle(0);
        guide.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(guide.isFinishing());
        // The data extra carries the ad that the request returned, here naming ad_newyear.png.
        assertTrue(launch().getStringExtra("data").contains("ad_newyear.png"));
        Activity ad = follow();
        assertTrue(texts(ad).contains("跳过"));
        // Nothing at 2900 ms, MainActivity by 3100 ms: the ad stays for three seconds.
        idle(2900);
        assertNull(started());
        idle(200);
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skipLeavesAtOnceAndOnlyALinkedImageOpensItsPage() throws Exception {
        launch();
        Activity ad = follow();
        ad.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), next());
        // A further 3000 ms without a start shows that skipping cancelled the ad timer.
        idle(3000);
        assertNull(started());
        launch();
        // The linked image opens WebActivity with HELP and also queues MainActivity, and the timer
        // then stays silent.
        follow().findViewById(R.id.icon).performClick();
        Activity web = follow();
        assertEquals(WebActivity.class, web.getClass());
        assertEquals(HELP, web.getIntent().getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), next());
        idle(3000);
        assertNull(started());
        // With the linked ad gone, a click on the image starts nothing and the timer still leads
        // to MainActivity after three seconds.
        Backend.data().getJSONArray("ads").remove(0);
        launch();
        follow().findViewById(R.id.icon).performClick();
        assertNull(started());
        idle(3000);
        assertEquals(MainActivity.class.getName(), next());
        launch();
        // Builds the ad screen from the queued launch intent so its lifecycle can be driven; after
        // back and destroy, the timer must start nothing.
        ActivityController<AbActivity> back = Robolectric.buildActivity(AbActivity.class, started()).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        idle(3000);
        assertNull(started());
    }

    @Test
    public void noAdOrNoAnswerGoesStraightToMain() throws Exception {
        // An empty ad list sends the launch straight to MainActivity.
        Backend.data().put("ads", new JSONArray());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // Drains the queue so that the next launch() sees only its own intent.
        started();
        // Binding to port 0 and closing again yields a port with no listener, so the ad request
        // gets no answer.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        started();
        // Held in an array so the handler lambda can read a value that the test changes later.
        String[] answer = {"{\"code\":1,\"msg\":\"版本过低\"}"};
        // Answers every path with status 200 and the current answer[0]: first a refusal with code
        // 1 and a message, then code 0 carrying no ad.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] bytes = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        refusing.start();
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        started();
        answer[0] = "{\"code\":0}";
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        refusing.stop(0);
    }

    static Fragment shown(MainActivity m) {
        // Runs the pending fragment transaction before the fragment is looked up.
        idle(0);
        return m.getSupportFragmentManager().findFragmentById(R.id.conenxt);
    }

    /** The tab at index lit (text_main, its highlight icon), the others text_3 with their normal icons. */
    static void lit(MainActivity m, int index, int... icons) {
        // Index 0, 1 and 2 stand for the home, activity and mine tabs, in that order.
        int[] texts = {R.id.home_text, R.id.activity_text, R.id.my_text};
        int[] images = {R.id.home_image, R.id.activity_image, R.id.my_image};
        for (int i = 0; i < 3; i++) {
            assertEquals(m.getResources().getColor(i == index ? R.color.text_main : R.color.text_3),
                    ((TextView) m.findViewById(texts[i])).getCurrentTextColor());
            // getCreatedFromResId shows which drawable resource set the tab icon's background.
            assertEquals(icons[i], shadowOf(((ImageView) m.findViewById(images[i])).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tabsSwapFragmentsAndHighlight() {
        login("u1", "13800000001");
        final MainActivity m = start(MainActivity.class, null);
        assertTrue(shown(m) instanceof FragmentHome);
        lit(m, 0, R.mipmap.btn_home_higlight, R.mipmap.btn_activity_normal, R.mipmap.btn_mine_normal);
        m.findViewById(R.id.activity).performClick();
        assertTrue(shown(m) instanceof FragmentShopActivity);
        lit(m, 1, R.mipmap.btn_home_normall, R.mipmap.btn_acticity_highlight, R.mipmap.btn_mine_normal);
        // Waits for the activity tab's content before switching, so its request has finished.
        waitUntil(() -> texts(m).contains("1.一品茗香茶楼"));
        m.findViewById(R.id.my).performClick();
        assertTrue(shown(m) instanceof FragmentUser);
        lit(m, 2, R.mipmap.btn_home_normall, R.mipmap.btn_activity_normal, R.mipmap.btn_mine_highlight);
        waitUntil(() -> texts(m).contains("138****0001"));
        m.findViewById(R.id.home).performClick();
        assertTrue(shown(m) instanceof FragmentHome);
        lit(m, 0, R.mipmap.btn_home_higlight, R.mipmap.btn_activity_normal, R.mipmap.btn_mine_normal);
    }

    @Test
    public void mineWithoutUserOpensLoginAndKeepsTheTab() throws Exception {
        // No login here, so there is no user for the mine tab.
        MainActivity m = start(MainActivity.class, null);
        m.findViewById(R.id.activity).performClick();
        m.findViewById(R.id.my).performClick();
        // The click on mine leaves the activity tab shown and lit, and opens ActivityLogin
        // instead.
        assertTrue(shown(m) instanceof FragmentShopActivity);
        lit(m, 1, R.mipmap.btn_home_normall, R.mipmap.btn_acticity_highlight, R.mipmap.btn_mine_normal);
        assertTrue(follow() instanceof ActivityLogin);
    }
}

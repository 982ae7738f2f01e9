/*
 * Robolectric tests of booking a private room in ActivityBaoJianSchedule and a hall seat in
 * ActivityKaZuoSchedule, run against Backend's data. Helpers open the time-picker popup, drag its
 * PickerView wheels, check the form's people and phone rules and run the SMS-code dialog; the
 * tests then follow the started ActivityOrderInfo and compare its fields. pickTomorrow reads the
 * activity's private surplus field by reflection, and bookWithSms shortens the countdown by
 * writing the private time field, so both depend on those field names. The assertions compare
 * exact seed values such as shop texts, prices and order ids.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.toolsfinal.coder.MD5Coder;
import cn.jpush.android.api.JPushInterface;
import cn.ralrizo.user.module.shop.ActivityBaoJianSchedule;
import cn.ralrizo.user.module.shop.ActivityKaZuoSchedule;
import cn.ralrizo.user.module.user.ActivityOrderInfo;
import cn.ralrizo.user.util.PickerView;
import cn.ralrizo.user.util.UserData;
import standin.Backend;

public class BookingTest extends AppTestBase {
    static final String PHONE = "13900000009";

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Drags the wheel up by that many rows (a row is a fifth of its height). */
    static void drag(View popup, int id, int rows) {
        PickerView p = (PickerView) popup.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Each row is a fifth of the wheel's height. For a wheel 250 px tall a row is 50 px, so
        // rows=4 moves the finger from y=100 to y=-100.
        float y = 100 - rows * p.getHeight() / 5f;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    static String wheel(View popup, int id) {
        return ((PickerView) popup.findViewById(id)).getCurrentSelected();
    }

    static View openPicker(Activity a) {
        a.findViewById(R.id.select_time).performClick();
        View v = app().getLatestPopupWindow().getContentView();
        // drag measures rows from the wheel's height, so waiting until the third wheel is laid out
        // keeps a drag from moving by zero rows.
        waitUntil(() -> v.findViewById(R.id.data_3).getHeight() > 0);
        return v;
    }

    /** Picks tomorrow 14:30 on the private-room picker; returns the rooms left then. */
    static int pickTomorrow(Activity a) throws Exception {
        View v = openPicker(a);
        // The day wheel may open on today or on tomorrow; one row up moves it from today to
        // tomorrow, and the assertion checks either way.
        if (!wheel(v, R.id.data).equals("明天")) {
            drag(v, R.id.data, 1);
        }
        assertEquals("明天", wheel(v, R.id.data));
        assertEquals("10:00", wheel(v, R.id.data_2));
        // Starting from 10:00, four rows up give 14, so the hour wheel steps one hour per row; one
        // row on the minute wheel gives :30, and together they make 14:30.
        drag(v, R.id.data_2, 4);
        drag(v, R.id.data_3, 1);
        v.findViewById(R.id.confirm).performClick();
        assertFalse(app().getLatestPopupWindow().isShowing());
        assertEquals("明天 14:30", text(a, R.id.select_time));
        // surplus is private, so it is read by reflection; callers compare it with the rooms
        // Backend has free at that hour.
        Field f = ActivityBaoJianSchedule.class.getDeclaredField("surplus");
        f.setAccessible(true);
        return f.getInt(a);
    }

    /** The form rules before a time is chosen: time required, people 1..20, phone pattern. */
    static void checkForm(Activity a) {
        TextView num = (TextView) a.findViewById(R.id.num), phone = (TextView) a.findViewById(R.id.phone);
        assertFalse(a.findViewById(R.id.schedule).isClickable());
        // The clamping happens during setText itself: 0 reads back as 1 and 35 as 20 with no
        // looper idle in between.
        num.setText("0");
        assertEquals("1", num.getText().toString());
        num.setText("35");
        assertEquals("20", num.getText().toString());
        num.setText("4");
        // This number has eleven digits and is still refused, so the phone rule checks more than
        // length.
        phone.setText("12900000009");
        assertFalse(a.findViewById(R.id.schedule).isClickable());
        phone.setText(PHONE);
        assertTrue(a.findViewById(R.id.schedule).isClickable());
    }

    /**
     * As a new user: the SMS dialog counts down, closed and asked again it counts on from 59 a second
     * a step, 重新获取 is unclickable again while its countdown runs, a wrong code is refused, the
     * right one books.
     */
    static void bookWithSms(Activity a) throws Exception {
        // The first tap opens the dialog and already requests a code, so get_code starts
        // unclickable.
        a.findViewById(R.id.schedule).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView getCode = (TextView) d.findViewById(R.id.get_code), code = (TextView) d.findViewById(R.id.code);
        assertFalse(getCode.isClickable());
        // The pattern 5\d accepts any of 50 to 59 seconds left.
        waitUntil(() -> getCode.getText().toString().matches("5\\ds后重试"));
        // Back closes the dialog without stopping the countdown, and asked records when it is
        // reopened so a lower bound on the seconds left can be computed.
        d.onBackPressed();
        long asked = System.currentTimeMillis();
        a.findViewById(R.id.schedule).performClick();
        waitUntil(d::isShowing);
        // Three real seconds pass, then one idle lets the pending ticks run before the text is
        // read.
        Thread.sleep(3000);
        waitUntil(() -> true);
        int left = Integer.parseInt(getCode.getText().toString().replace("s后重试", ""));
        // If reopening had sped the timer up, left would fall below the bound; for example, 3 s
        // after asking, left must be at least 58-3=55.
        assertTrue(left + "s", left >= 58 - (System.currentTimeMillis() - asked) / 1000);
        // time is the activity's countdown counter, and writing 1 into it lets the next tick end
        // the countdown instead of waiting out the minute.
        Field time = a.getClass().getDeclaredField("time");
        time.setAccessible(true);
        time.setInt(a, 1); // the minute is over
        waitUntil(getCode::isClickable);
        assertEquals("重新获取", getCode.getText().toString());
        getCode.performClick();
        waitUntil(() -> getCode.getText().toString().matches("5\\ds后重试"));
        assertFalse(getCode.isClickable());
        // A code of five zeros is not the code Backend issued, so login is refused with a toast
        // and the dialog stays open.
        code.setText("00000");
        d.findViewById(R.id.login).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Backend.smsCode returns the code Backend issued for that phone.
        code.setText(Backend.smsCode(PHONE));
        d.findViewById(R.id.login).performClick();
        waitUntil(() -> app().peekNextStartedActivity() != null);
        Intent order = app().peekNextStartedActivity();
        assertEquals(ActivityOrderInfo.class.getName(), order.getComponent().getClassName());
        assertEquals("o1002", order.getStringExtra("id"));
        assertEquals("u1001", new UserData(a).getUserId());
        // The push alias is characters 8 to 24 of the MD5 of the new user id, so a successful
        // sign-in also sets the alias.
        assertEquals(MD5Coder.getMD5Code("u1001").substring(8, 24), JPushInterface.getAlias());
        assertFalse(d.isShowing());
        // The schedule screen finishes itself after starting the order screen, which follow() then
        // creates.
        assertTrue(a.isFinishing());
    }

    /** Opens the screen, leaves it and comes back; a layout pass comes before the reload answers. */
    static <T extends Activity> T openAndReturn(Class<T> cls, String cid) {
        // The controller is kept so that the same activity instance can be paused, stopped and
        // brought back.
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent().putExtra("cid", cid)).setup();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.view_pager);
        RecyclerView facilities = (RecyclerView) c.get().findViewById(R.id.facility_list);
        // The first load is complete once the image pager has its two pages.
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        // Leaving and returning makes the activity load again. The counts checked next must match
        // the first load rather than grow.
        c.pause().stop().restart().start().resume();
        // The layout is requested before the reload answers, so the pager lays out in between; the
        // count check after the reload shows nothing was added.
        pager.requestLayout();
        waitUntil(() -> facilities.getAdapter().getItemCount() == 4);
        assertEquals(2, pager.getAdapter().getCount());
        return c.get();
    }

    @Test
    public void newUserBooksARoomTomorrow() throws Exception {
        Activity a = start(ActivityBaoJianSchedule.class, new Intent().putExtra("cid", "s1r1"));
        // count_num reading 2 marks that the room data has arrived.
        waitUntil(() -> text(a, R.id.count_num).equals("2"));
        // This is the whole visible text in tree order, so any change to the layout or the seed
        // data shows up here.
        assertEquals("1\n2\n豪华包间\n一品茗香茶楼\n绵阳市涪城区临园路东段68号\n168\n40\n免费WiFi\n空调\n停车位\n棋牌\n2\n杯(竹叶青,碧潭飘雪)\n瓜子一盘,水果拼盘\n预订\n", texts(a));
        checkForm(a);
        a.findViewById(R.id.schedule).performClick();
        // Scheduling before a time is picked only shows a toast.
        assertEquals("请选择预定时间", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pickTomorrow(a));
        bookWithSms(a);
        Activity info = follow();
        waitUntil(() -> text(info, R.id.shop_name).length() > 0);
        // LocalDate's toString gives yyyy-MM-dd, which matches the date part the order screen
        // shows.
        assertEquals(LocalDate.now().plusDays(1) + " 14:30:00", text(info, R.id.order_time));
        assertEquals("豪华包间", text(info, R.id.name));
        // 4 is the people count that checkForm left in the num field.
        assertEquals("4", text(info, R.id.activity_num));
    }

    @Test
    public void signedInUserBooksWithoutSmsAndTheHourHasOneRoomFewer() throws Exception {
        // Signing in has to happen before the screen starts, because the screen reads UserData
        // when it opens.
        login("u1", "13800000001");
        Activity a = openAndReturn(ActivityBaoJianSchedule.class, "s1r1");
        // A signed-in user gets no phone field, so checkForm does not apply here.
        assertEquals(View.GONE, a.findViewById(R.id.phone).getVisibility());
        assertEquals(2, pickTomorrow(a));
        ((TextView) a.findViewById(R.id.num)).setText("2");
        a.findViewById(R.id.schedule).performClick();
        waitUntil(() -> app().peekNextStartedActivity() != null);
        // No dialog was ever created: a signed-in user books without an SMS code.
        assertNull(ShadowDialog.getLatestDialog());
        // The intent is consumed here rather than followed, so the next start begins a fresh
        // screen.
        assertEquals("o1001", app().getNextStartedActivity().getStringExtra("id"));
        Activity again = start(ActivityBaoJianSchedule.class, new Intent().putExtra("cid", "s1r1"));
        waitUntil(() -> text(again, R.id.count_num).equals("2"));
        // Booking one room at that hour leaves one for it: 2 becomes 1 on a newly opened screen.
        assertEquals(1, pickTomorrow(again));
    }

    @Test
    public void newUserBooksASeatOrIsRefusedFrom23() throws Exception {
        // Seat times depend on the local hour, so the expectations are computed from it instead of
        // being fixed.
        int hour = new Date().getHours();
        Activity a = openAndReturn(ActivityKaZuoSchedule.class, "s1r3");
        assertEquals("大厅卡座\n1\n2\n大厅卡座\n一品茗香茶楼\n绵阳市涪城区临园路东段68号\n38\n免费WiFi\n空调\n停车位\n棋牌\n预订\n", texts(a));
        checkForm(a);
        a.findViewById(R.id.schedule).performClick();
        assertEquals("请选择预定时间", ShadowToast.getTextOfLatestToast());
        // From 23:00 there is no later hour left today, so the screen refuses and no popup opens.
        if (hour == 23) {
            a.findViewById(R.id.select_time).performClick();
            assertEquals("当前暂无法预定", ShadowToast.getTextOfLatestToast());
            assertNull(app().getLatestPopupWindow());
            return;
        }
        View v = openPicker(a);
        // The first hour offered is the next one, for example 16点 at 15:xx.
        assertEquals(String.format("%02d点", hour + 1), wheel(v, R.id.data_2));
        drag(v, R.id.data_2, 1);
        drag(v, R.id.data_3, 1);
        v.findViewById(R.id.confirm).performClick();
        // At 15:xx, one hour row up gives 17 and one minute row gives :30, so 17:30. At hour 22
        // the wheel opens on 23 with no row above it, which is why min caps the result at 23.
        assertEquals(String.format("%02d:30", Math.min(hour + 2, 23)), text(a, R.id.select_time));
        bookWithSms(a);
        Activity info = follow();
        waitUntil(() -> text(info, R.id.shop_name).length() > 0);
        // A seat is booked for today, unlike the room, which is booked for tomorrow.
        assertEquals(LocalDate.now() + String.format(" %02d:30:00", Math.min(hour + 2, 23)), text(info, R.id.order_time));
        assertEquals("大厅卡座", text(info, R.id.name));
    }
}

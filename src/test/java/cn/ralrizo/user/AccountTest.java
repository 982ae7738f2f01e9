/*
 * Robolectric tests for the account tab of the main screen and for the SMS login flow, with
 * Backend supplying the codes it issued. accountPagesAndLogout checks the masked phone, the
 * avatar, the web pages and record screens the tab opens, and that logout clears the account and
 * returns to login. nickname checks that an empty name is refused and that a rename shows on the
 * tab after the main screen pauses and resumes. loginWithSmsCode checks number validation, the
 * countdown label, a wrong and then a right code, the stored account and the push alias.
 */
package cn.ralrizo.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.ralrizo.user.module.user.ActivityCollectRecord;
import cn.ralrizo.user.module.user.ActivityHelp;
import cn.ralrizo.user.module.user.ActivityMsgCenter;
import cn.ralrizo.user.module.user.ActivityNickName;
import cn.ralrizo.user.module.user.ActivityScheduleRecord;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.UserData;
import cn.ralrizo.user.wxapi.ActivityLogin;
import standin.Backend;

/** J16 my account (the mine tab) and J18 log in. */
public class AccountTest extends AppTestBase {

    /** Opens the mine tab of the main screen and waits for the account's name. */
    static View mine(MainActivity main) {
        main.findViewById(R.id.my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View f = main.fragmentUser.getView();
        // The name is filled in asynchronously, so the helper polls until the view has text before
        // handing back the tab's view.
        waitUntil(() -> name(f).length() > 0);
        return f;
    }

    static String name(View mine) {
        return ((TextView) mine.findViewById(R.id.name)).getText().toString();
    }

    static Intent click(View v, int id) {
        v.findViewById(id).performClick();
        // Returns and removes the next intent Robolectric recorded as started, reporting which
        // screen the click asked for.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void web(Activity a, String title, String page) {
        assertEquals(title, ((TextView) a.findViewById(R.id.title)).getText().toString());
        // The web base address plus the page name must be the last url the page's WebView loaded.
        assertEquals(HttpAddress.ADDRESS_GET_WEB + page, shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a window that shows, so Fresco loads the head
    public void accountPagesAndLogout() throws Exception {
        login("u1", "13800000001");
        new UserData(RuntimeEnvironment.getApplication()).setLogin(true);
        MainActivity main = start(MainActivity.class, null);
        View f = mine(main);
        // The phone 13800000001 shows with its first three and last four digits kept and the
        // middle four starred.
        assertEquals("138****0001", name(f));
        waitUntil(((SimpleDraweeView) f.findViewById(R.id.head)).getHierarchy()::hasImage);
        // This is the view with id my inside the tab, not the main screen's tab button with the
        // same id; here it opens the about page.
        f.findViewById(R.id.my).performClick();
        Activity about = follow();
        web(about, "关于我们", "AboutUser");
        f.findViewById(R.id.user_treaty).performClick();
        web(follow(), "用户协议", "UserAgreement");
        f.findViewById(R.id.help).performClick();
        Activity help = follow();
        assertTrue(help instanceof ActivityHelp);
        web(help, "帮助", "Help");
        // For these three screens only the class named in the started intent is checked.
        assertEquals(ActivityScheduleRecord.class.getName(), click(f, R.id.schedule_record).getComponent().getClassName());
        assertEquals(ActivityCollectRecord.class.getName(), click(f, R.id.my_collect).getComponent().getClassName());
        assertEquals(ActivityMsgCenter.class.getName(), click(f, R.id.msg).getComponent().getClassName());

        f.findViewById(R.id.exit_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定退出账号?", ((TextView) d.findViewById(R.id.text)).getText().toString());
        d.findViewById(R.id.positiveButton).performClick();
        UserData user = new UserData(main);
        assertEquals("", user.getUserId());
        assertEquals("", user.getPhone());
        assertFalse(user.getLogin());
        // The about and help screens must be finishing too, so logout has to close every screen
        // opened from the main one, not just MainActivity.
        assertTrue(main.isFinishing() && about.isFinishing() && help.isFinishing());
        assertTrue(follow() instanceof ActivityLogin);
    }

    @Test
    public void nickname() throws Exception {
        login("u2", "13800000002");
        // Built with an ActivityController so the test can pause and resume the main screen later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View f = mine(c.get());
        assertEquals("小王", name(f));
        f.findViewById(R.id.edit_nick).performClick();
        Activity edit = follow();
        assertTrue(edit instanceof ActivityNickName);
        edit.findViewById(R.id.save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // The pause and looper idle give any mistaken request time to finish the screen; it must
        // still be open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        ((TextView) edit.findViewById(R.id.nick_name)).setText("老茶客");
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        // The new name is expected on the tab only after the main screen is paused and resumed.
        c.pause().resume();
        waitUntil(() -> name(f).equals("老茶客"));
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.my).performClick();
        Activity a = follow();
        assertTrue(a instanceof ActivityLogin);
        TextView phone = (TextView) a.findViewById(R.id.phone), code = (TextView) a.findViewById(R.id.code);
        TextView get = (TextView) a.findViewById(R.id.get_code);
        // This number fails the phone pattern for both buttons, and the later assertNull confirms
        // no code was issued for it.
        phone.setText("12900000009");
        get.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13900000009");
        get.performClick();
        waitUntil(() -> Backend.smsCode("13900000009") != null && "59s后重试".equals(get.getText().toString()));
        assertFalse(get.isClickable());
        assertNull(Backend.smsCode("12900000009"));
        // After a little over a second, idling the looper delivers the first tick, so the label
        // moves from 59s to 58s.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("58s后重试", get.getText().toString());
        a.findViewById(R.id.login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String sms = Backend.smsCode("13900000009");
        // Chooses a code that surely differs from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        code.setText(sms.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.login).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new UserData(a).getUserId());

        code.setText(sms);
        a.findViewById(R.id.login).performClick();
        waitUntil(a::isFinishing);
        UserData user = new UserData(a);
        assertEquals("u1001", user.getUserId());
        assertEquals("13900000009", user.getPhone());
        assertTrue(user.getLogin());
        // Recomputes the alias on its own: the MD5 of the user id as 32 hex digits, zero-padded by
        // %032x, then characters 8 through 23.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("u1001".getBytes())));
        assertEquals(md5.substring(8, 24), JPushInterface.getAlias());
        // The tag flag is written by the alias callback only on result code 0.
        assertTrue(user.getIsTag());
        Activity next = follow();
        assertTrue(next instanceof MainActivity);
        assertEquals("139****0009", name(mine((MainActivity) next)));
    }
}

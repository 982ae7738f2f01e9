/*
 * Tests of signed server requests and of AppUtil's string helpers. send() turns Model's
 * asynchronous callback into a return value. raw() posts a body with chosen certificateid,
 * timestamp and sign headers, so the server's check can be tried with a sign that does not match.
 * The other tests pin down AppUtil's key-ordered JSON and value strings, phone masking, distance
 * text, fixed-line detection, and the parsing and wording of days.
 */
package cn.ralrizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HMAC;
import cn.ralrizo.user.util.HttpAddress;

/** J21 signed requests and J22 AppUtil's helpers. */
public class SignAndUtilTest extends AppTestBase {

    private static String send(Map<String, Object> map, String url) {
        // The callback fills this one-element array and waitUntil polls it; a failure gives the
        // text "failure", which then fails the JSON parse in the caller.
        final String[] answer = new String[1];
        new Model().send(map, new OnRequestCallBack() {
            public void onResult(String json) { answer[0] = json; }
            public void onFailure() { answer[0] = "failure"; }
        }, url);
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void signedRequestsAreAcceptedAndAChangedSignIsRefused() throws Exception {
        // A TreeMap keeps the keys sorted, so the signed value string and the JSON body list the
        // fields in the same order.
        Map<String, Object> name = new TreeMap<>();
        name.put("uid", "u1");
        // Space, parentheses, * and ~ are characters that form encoding and RFC 3986
        // percent-encoding treat differently, so they test that the signed value and the body
        // agree.
        name.put("nickname", "茶客 (Tea)*~");
        assertEquals(0, new JSONObject(send(name, HttpAddress.ADDRESS_ALTER_NAME)).getInt("code"));
        Map<String, Object> account = new TreeMap<>();
        account.put("uid", "u1");
        JSONObject info = new JSONObject(send(account, HttpAddress.ADDRESS_GET_USER_INFO));
        assertEquals("茶客 (Tea)*~", info.getJSONObject("data").getString("NickName"));

        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is HMAC-SHA256 over the value string from getValue together with the timestamp,
        // made the same way for the raw post below.
        String sign = HMAC.HMACSHA256(AppUtil.getValue(account), timestamp);
        assertEquals(0, raw(AppUtil.getJson(account), timestamp, sign).getInt("code"));
        // Every occurrence of the sign's first character becomes 'a', or 'b' when it already was
        // 'a', so at least the first character changes.
        JSONObject refused = raw(AppUtil.getJson(account), timestamp, sign.replace(sign.charAt(0), sign.charAt(0) == 'a' ? 'b' : 'a'));
        assertEquals(401, refused.getInt("code"));
        // A body for another user under u1's sign is refused, which shows the sign covers the
        // body.
        assertEquals(401, raw("{\"uid\":\"u2\"}", timestamp, sign).getInt("code"));
    }

    private static JSONObject raw(String body, String timestamp, String sign) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpAddress.ADDRESS_GET_USER_INFO).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("certificateid", HMAC.CERTIFICATEID);
        c.setRequestProperty("timestamp", timestamp);
        c.setRequestProperty("sign", sign);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on HTTP error statuses, so the refusal here is read from the code
        // field of a body sent with a success status; the \A delimiter reads the whole reply as
        // one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void valuesAndJsonAreBuiltInKeyOrder() throws Exception {
        Map<String, Object> map = new TreeMap<>();
        map.put("size", 10);
        map.put("name", "绵阳 茶");
        map.put("ids", AppUtil.getArrJson(java.util.Arrays.asList("u2", "u3")));
        // getJson writes every value as a string, so 10 becomes "10" and the ids array becomes a
        // string of JSON text, with keys in sorted order.
        assertEquals("{\"ids\":\"[\\\"u2\\\",\\\"u3\\\"]\",\"name\":\"绵阳 茶\",\"size\":\"10\"}", AppUtil.getJson(map));
        assertEquals("[\"u2\",\"u3\"]", new JSONObject(AppUtil.getJson(map)).getString("ids"));
        // The values are taken in key order, joined with & and percent-encoded as a whole, so the
        // joins show up as %26 and the space as %20; here the values are the ids text, the name
        // and 10.
        assertEquals("%5B%22u2%22%2C%22u3%22%5D%26%E7%BB%B5%E9%98%B3%20%E8%8C%B6%2610", AppUtil.getValue(map));
        Map<String, Object> one = new TreeMap<>();
        one.put("url", "");
        assertEquals("{\"url\":\"\"}", AppUtil.getJson(one));
        // An empty value still keeps its key in the JSON but gives an empty value string.
        assertEquals("", AppUtil.getValue(one));
    }

    @Test
    public void phonesDistancesAndDays() {
        assertEquals("138****5678", AppUtil.getNickName("13812345678"));
        assertEquals("茶客", AppUtil.getNickName("茶客"));
        // An 11-digit string is masked only when it looks like a mobile number; this one is left
        // as it is.
        assertEquals("12345678901", AppUtil.getNickName("12345678901"));
        assertEquals("<0.1km", AppUtil.getDistanceForm(99));
        // The input is in metres; anything below 100 shows as "<0.1km", and 1500 shows as 1.5km.
        assertEquals("1.5km", AppUtil.getDistanceForm(1500));
        assertTrue(AppUtil.isFixedPhone("0816-2221001"));
        assertTrue(AppUtil.isFixedPhone("(+86)028-85551234"));
        assertFalse(AppUtil.isFixedPhone("13812345678"));
        Calendar day = Calendar.getInstance();
        for (String prefix : new String[]{"今天", "明天", "后天"}) {
            // The three day words stand for today, tomorrow and the day after; the date comes out
            // as year-month-day with no zero padding, followed by the time as given.
            assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE) + " 14:30",
                    AppUtil.getTime(prefix + " 14:30"));
            day.add(Calendar.DATE, 1);
        }
        // Without a day word, the result is an empty string.
        assertEquals("", AppUtil.getTime("14:30"));
    }

    @Test
    public void timeFormWordsTheDayRelativeToNow() {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        // at stays on today's date but 12 hours from now, so the "today" word is seen to depend on
        // the date alone, not on whether the time has passed.
        at.set(Calendar.HOUR_OF_DAY, (now.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        at.set(Calendar.MINUTE, 5);
        assertEquals("今天 " + new SimpleDateFormat("HH:mm").format(at.getTime()), AppUtil.timeForm(in.format(at.getTime())));
        for (int offset : new int[]{-1, 1}) {
            Calendar other = (Calendar) at.clone();
            other.add(Calendar.DATE, offset);
            // Yesterday or tomorrow is worded as such only within the current month and year.
            // Across a month edge the full month and day are printed, for example with today on
            // the 1st and offset -1, and the year is added only across a year edge.
            String expected = other.get(Calendar.MONTH) != now.get(Calendar.MONTH) || other.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                    ? new SimpleDateFormat(other.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy年MM月dd日 HH:mm" : "MM月dd日 HH:mm").format(other.getTime())
                    : (offset < 0 ? "昨天 " : "明天 ") + new SimpleDateFormat("HH:mm").format(other.getTime());
            assertEquals(expected, AppUtil.timeForm(in.format(other.getTime())));
        }
        assertEquals("2001年05月06日 07:08", AppUtil.timeForm("2001-05-06T07:08:09"));
        // Text that does not parse as a time gives null.
        assertEquals(null, AppUtil.timeForm("not a time"));
    }
}

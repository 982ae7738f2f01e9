/*
 * Static helpers shared across the app. They build request strings from maps and lists, turn
 * server timestamps into relative Chinese labels and back, check and mask phone numbers, format
 * distances, load images into Fresco views and open the system image picker. The methods are
 * independent of each other. Both time formatters first pass their input through textTimeReplace,
 * and getNickName tests its input against the shared phoneType pattern.
 */
package cn.ralrizo.user.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtil {
    public AppUtil() {
    }

    /**
     * Last known Baidu location, exposed as public mutable state; nothing here assigns it, so it
     * stays null until other code sets it.
     */
    public static BDLocation mLocation;
    /**
     * Mobile number pattern: a 1, then a digit from 3 to 9, then nine more digits, eleven digits
     * in total.
     */
    public static String phoneType = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";

    /**
     * 通过字典获取发送的json数据
     *
     * @param item 字典数据
     * @return
     */
    public static String getJson(Map item) {
        // Walks two iterators in step, so each key pairs with its value only for maps whose keySet
        // and values iterate in the same order, as HashMap does. Each value is quoted via
        // toString, so {a=1, b=2} gives {"a":"1","b":"2"}, and an empty map gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = item.keySet().iterator();
        Iterator iteratorValue = item.values().iterator();
        for (int i = 0; i < item.size(); i++) {
            if (item.size() == 1) {
                stringBuilder.append("{" + "\"" + iterator.next() + "\"" + ":" + "\"" + iteratorValue.next() + "\"" + "}");
            } else if (i == 0) {
                stringBuilder.append("{" + "\"" + iterator.next() + "\"" + ":" + "\"" + iteratorValue.next() + "\"");
            } else if (i == item.size() - 1) {
                stringBuilder.append("," + "\"" + iterator.next() + "\"" + ":" + "\"" + iteratorValue.next() + "\"" + "}");
            } else {
                stringBuilder.append("," + "\"" + iterator.next() + "\"" + ":" + "\"" + iteratorValue.next() + "\"");
            }
        }
        LogUtil.d("TAG", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 将字典转化为只包含值的字符串
     *
     * @param item
     * @return
     */
    public static String getValue(Map item) {
        // Joins the values in the map's iteration order with &, so x, y, z gives x&y&z. It then
        // strips every backslash and passes the result through Uri.encode.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iteratorValue = item.values().iterator();
        for (int i = 0; i < item.size(); i++) {
            if (i == item.size() - 1) {
                stringBuilder.append(iteratorValue.next());
            } else {
                stringBuilder.append(iteratorValue.next() + "&");
            }
        }
        String sign = stringBuilder.toString().replace("\\", "");
        return Uri.encode(sign, "UTF-8");
    }

    /**
     * The chosen image arrives in the activity's onActivityResult under the request code results.
     */
    public static void getImage(Activity activity, int width, int height, int results) {
        Intent mGetImage = new Intent(Intent.ACTION_GET_CONTENT);
        mGetImage.addCategory(Intent.CATEGORY_OPENABLE);
        mGetImage.setType("image/*");
        activity.startActivityForResult(mGetImage, results);
    }

    /**
     * 判断固定电话是否合法
     *
     * @param fixedphone
     * @return
     */
    public static boolean isFixedPhone(String fixedphone) {
        // The whole string must match. It may start with (86) or (+86) in parentheses, or a bare
        // 86 with an optional hyphen. Then comes an optional area code, 0 plus two or three
        // digits, then a local block of 2 to 9 followed by six or seven digits, and an optional
        // hyphen with a one-to-four-digit extension.
        String regex = "(?:(\\(\\+?86\\))(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)|" +
                "(?:(86-?)?(0[0-9]{2,3}\\-?)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?)";
        return Pattern.matches(regex, fixedphone);
    }

    /**
     * 时间格式的换换，输出指定格式时间
     *
     * @param time 原始时间
     * @return
     */
    public static String timeForm(String time) {
        // Compares the parsed time with now through the deprecated Date getters, which use the
        // default time zone. A different year shows the full date, and a different month in the
        // same year shows month and day. Within the month, the day-of-month difference picks the
        // word. A string that fails to parse is only logged, and the method returns null.
        String dateString;
        time = textTimeReplace(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        Date now = new Date();
        try {
            date = formatter.parse(time);
            if (date.getYear() == now.getYear()) {
                if (date.getMonth() == now.getMonth()) {
                    // Three or more days back shows month and day, two back shows 前天 and one back
                    // 昨天. Any day two or more ahead shows 后天, and one ahead shows 明天.
                    if (now.getDate() - date.getDate() > 2) {
                        formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                        dateString = formatter.format(date);
                    } else if (now.getDate() - date.getDate() > 1) {
                        formatter = new SimpleDateFormat(" HH:mm");
                        dateString = "前天" + formatter.format(date);
                    } else if (now.getDate() - date.getDate() > 0) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "昨天 " + formatter.format(date);
                    } else if (date.getDate() - now.getDate() > 1) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "后天 " + formatter.format(date);
                    } else if (date.getDate() - now.getDate() > 0) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "明天 " + formatter.format(date);
                    } else if (Math.abs(now.getHours() - date.getHours()) > 0) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "今天 " + formatter.format(date);
                    } else if (now.getMinutes() - date.getMinutes() > 0) {
                        int res = now.getMinutes() - date.getMinutes();
                        dateString = res + "分钟前";
                    } else {
                        dateString = "刚刚";
                    }
                } else {
                    formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                    dateString = formatter.format(date);
                }
            } else {
                formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                dateString = formatter.format(date);
            }
            return dateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 与上述方法相似，只是前天当天之后不做显示前，后，设置为今天，明天和后天
     *
     * @param time 原始时间
     * @return
     */
    public static String timeForm2(String time) {
        // Uses the same year, month and day rules as timeForm but skips the hour and minute cases.
        // Any time on the current day shows as 今天 with HH:mm, and a failed parse returns null.
        String dateString;
        time = textTimeReplace(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        Date now = new Date();
        try {
            date = formatter.parse(time);
            if (date.getYear() == now.getYear()) {
                if (date.getMonth() == now.getMonth()) {
                    if (now.getDate() - date.getDate() > 2) {
                        formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                        dateString = formatter.format(date);
                    } else if (now.getDate() - date.getDate() > 1) {
                        formatter = new SimpleDateFormat(" HH:mm");
                        dateString = "前天" + formatter.format(date);
                    } else if (now.getDate() - date.getDate() > 0) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "昨天 " + formatter.format(date);
                    } else if (date.getDate() - now.getDate() > 1) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "后天 " + formatter.format(date);
                    } else if (date.getDate() - now.getDate() > 0) {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "明天 " + formatter.format(date);
                    } else {
                        formatter = new SimpleDateFormat("HH:mm");
                        dateString = "今天 " + formatter.format(date);
                    }
                } else {
                    formatter = new SimpleDateFormat("MM月dd日 HH:mm");
                    dateString = formatter.format(date);
                }
            } else {
                formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                dateString = formatter.format(date);
            }
            return dateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 截取字符串到指定字符第一次出现的位置（不含该字符）
     */
    public static String text(String str, char ch) {
        // Once str is cut at index i its length becomes i, so the loop stops at the first match.
        // With no match the string comes back unchanged; for example, text("12.50", '.') gives
        // "12".
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                str = str.substring(0, i);
            }
        }
        return str;
    }

    /**
     * 将“T”改变为空格
     * @param time
     * @return
     */
    public static String textTimeReplace(String time) {
        // Makes a timestamp with a T between date and time fit the yyyy-MM-dd HH:mm:ss parsers;
        // every T in the string is replaced.
        return time.replace('T', ' ');
    }

    /**
     * 根据传入的集合，拼接并返回json数组字符串
     *
     * @param item
     * @return
     */

    public static String getArrJson(List<String> item) {
        // Wraps each element in a literal backslash and quote, so a list of a and b gives
        // [\"a\",\"b\"]. An empty list gives [].
        String s = "[";
        for (int i = 0; i < item.size(); i++) {
            s += "\\\"" + item.get(i) + "\\\"";
            if (i != item.size() - 1) {
                s += ",";
            }
        }
        s += "]";
        return s;
    }

    /**
     * 为SimpleDraweeView控件设置图片
     *
     * @param mSimpleDraweeView 控件
     * @param uriPath           地址路径
     * @param density           设置图片大小
     */
    public static void setImage(SimpleDraweeView mSimpleDraweeView, String uriPath, int density) {
        // Does nothing for an empty or null path or a null view. The image is decoded to fit a
        // square of density pixels and rendered progressively. Passing the old controller lets
        // Fresco reuse it.
        if (!"".equals(uriPath) && uriPath != null && mSimpleDraweeView != null) {
            Uri uri = Uri.parse(uriPath);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .setResizeOptions(new ResizeOptions(density, density))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(mSimpleDraweeView.getController())
                    .build();
            mSimpleDraweeView.setController(controller);
        }
    }

    /**
     * 距离转换
     *
     * @param distance 路程（M）
     * @return
     */
    public static String getDistanceForm(int distance) {
        // Input is in metres. Anything under 100 gives <0.1km, and larger values are divided
        // without rounding, so 1500 gives 1.5km and 1234 gives 1.234km.
        if (distance < 100) {
            return "<0.1km";
        } else {
            return (distance / 1000.0) + "km";
        }
    }

    /**
     * 将带有汉字的时间段转化为系统时间
     *
     * @param timer
     * @return
     */
    public static String getTime(String timer) {
        // The first two characters pick an offset of zero, one or two whole days from now. The
        // date is written year-month-day with no zero padding, followed by the rest of the input
        // unchanged. Any other prefix gives an empty string, and input shorter than two characters
        // throws StringIndexOutOfBoundsException.
        String time = "";
        String prefix = timer.substring(0, 2);
        String rest = timer.substring(2);
        Date date = new Date();
        if (prefix.equals("今天")) {
            time = (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate() + rest;
        }
        if (prefix.equals("明天")) {
            Date day = new Date(date.getTime() + 24 * 60 * 60 * 1000L);
            time = (day.getYear() + 1900) + "-" + (day.getMonth() + 1) + "-" + day.getDate() + rest;
        }
        if (prefix.equals("后天")) {
            Date day = new Date(date.getTime() + 2 * 24 * 60 * 60 * 1000L);
            time = (day.getYear() + 1900) + "-" + (day.getMonth() + 1) + "-" + day.getDate() + rest;
        }
        return time;
    }

    /**
     * 将电话号设置为安全的格式
     * @param name
     * @return
     */
    public static String getNickName(String name) {
        // Replaces characters 3 to 6 of a matching number with asterisks, so 13800001111 becomes
        // 138****1111. Any other name is returned unchanged.
        String phone = "";
        if (name.matches(phoneType)) {
            for (int i = 0; i < name.length(); i++) {
                if (i > 2 && i < 7) {
                    phone += "*";
                } else {
                    phone += name.charAt(i);
                }
            }
            return phone;
        } else {
            return name;
        }
    }
}

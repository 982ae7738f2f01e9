/*
 * Opens the in-app message center when the user taps a JPush notification. It reads the push
 * fields from the intent extras, then starts the message-center activity with type 1 and the
 * push's custom extra string as "data". The registration-ID broadcast is accepted but does
 * nothing.
 */
package cn.ralrizo.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class YueChaBroadcastReceiver extends BroadcastReceiver {
    public YueChaBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Bundle bundle = intent.getExtras();
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);  //标题
            String notifactionInfo = bundle.getString(JPushInterface.EXTRA_ALERT);   //信息
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Starts from the package's own launch intent, then retargets its component so the
            // message-center activity opens instead of the launcher activity.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage
                    (context.getPackageName());
            launchIntent.setClassName("cn.ralrizo.user", 
                    "cn.ralrizo.user.module.user.ActivityMsgCenter");
            launchIntent.putExtra("type",1);
            launchIntent.putExtra("data",extra);
            context.startActivity(launchIntent);
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
        }
    }
}

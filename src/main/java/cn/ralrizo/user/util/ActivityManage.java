/*
 * Keeps a process-wide static list of activities so they can be finished together. All state is
 * static, so the singleton from getInstance shares it with the static methods.
 */
package cn.ralrizo.user.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManage {
    private ActivityManage() {
    }

    private static ActivityManage instance;

    public static ActivityManage getInstance() {
        if (instance == null) {
            instance = new ActivityManage();
        }
        return instance;
    }

    private static List<Activity> activityList = new ArrayList<>();
    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }
    public static  void deleteActivity(Activity activity){
        if(activity!=null){
            activityList.remove(activity);
        }
    }
    /**
     * Finishes every tracked activity, then empties the list.
     */
    public static void clear(){
        for(Activity activity :activityList){
            activity.finish();
        }
        activityList.clear();
    }
}

/*
 * Keeps a static, ordered list of live activities, each paired with a page name, where index 0 is
 * the bottom and the last entry is the top. Activities join through addActivity and leave through
 * removeActivity. The finish methods only call Activity.finish() and never edit the list.
 */
package com.prilavia.littlebee.global;

import android.app.Activity;

import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.base.BaseWebActivity;
import com.prilavia.littlebee.model.ActivityMap;

import java.util.ArrayList;

public class ActivityStack
{

    /**
     * 单例对象
     */
    private static ActivityStack instance=new ActivityStack();
    /**
     * addActivity appends, so get(0) is the oldest registered activity and get(size-1) is the
     * newest.
     */
    private static ArrayList<ActivityMap> activityStack=new ArrayList<>();


    public static int getActivityCount()
    {
        return activityStack.size();
    }


    public static Activity getBottomActivity()
    {
        if (activityStack.size()>0)
        {
            return activityStack.get(0).activity;
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns the bottom-most entry whose name matches, or null if none does. Names are compared
     * with equals, so every registered name must be non-null.
     */
    public static Activity getActivityByPageName(String pageName)
    {
        Activity activity=null;
        for (int i=0;i<activityStack.size();i++)
        {
            ActivityMap activityMap=activityStack.get(i);
            if (activityMap.pageName.equals(pageName))
            {
                activity=activityMap.activity;
                break;
            }
        }
        return activity;
    }

    /**
     * 获取当前最顶部的Activity
     */
    public static Activity getTopActivity()
    {
        if (activityStack.size()>0)
        {
            return activityStack.get(activityStack.size()-1).activity;
        }
        else
        {
            return null;
        }
    }

    /**
     * 获取所有的WebActivity及MainContainActivity
     */
    public static ArrayList<Activity> getWebActivities()
    {
        ArrayList<Activity> webActivities=new ArrayList<>();
        for (int i=0;i<activityStack.size();i++)
        {
            ActivityMap activityMap=activityStack.get(i);
            if (activityMap.activity instanceof BaseWebActivity || activityMap.activity instanceof MainContainActivity)
            {
                webActivities.add(activityMap.activity);
            }
        }
        return webActivities;
    }

    /**
     * There is no duplicate check, so registering one activity twice makes two entries.
     */
    public static void addActivity(Activity activity,String pageName)
    {
        ActivityMap activityMap=new ActivityMap(pageName,activity);
        activityStack.add(activityMap);
    }

    /**
     * Matches by reference and removes only the first match. The break stops the loop before it
     * reads shifted indices.
     */
    public static void removeActivity(Activity activity)
    {
        for (int i=0;i<activityStack.size();i++)
        {
            ActivityMap activityMap=activityStack.get(i);
            if (activityMap.activity==activity)
            {
                activityStack.remove(activityMap);
                break;
            }
        }
    }

    /**
     * 关闭指定名称的Activity
     */
    public static void finishByPageName(String pageName)
    {
        // Finishes every entry with that name, not just the first.
        for (int i=0;i<activityStack.size();i++)
        {
            ActivityMap activityMap=activityStack.get(i);
            if (activityMap.pageName.equals(pageName))
            {
                activityMap.activity.finish();
            }
        }
    }

    /**
     * 关闭指定名称的Activity上方的所有Activity，不含该Activity本身
     * 返回是否找到该Activity
     */
    public static boolean finishActivitiesAbove(String pageName)
    {
        boolean found=false;
        // Example: with stack [A, B, C, D] and pageName B, this finishes C and D and returns true.
        // An unknown name finishes nothing and returns false. Testing found before the name check
        // spares the matched entry itself.
        for (int i=0;i<activityStack.size();i++)
        {
            ActivityMap activityMap=activityStack.get(i);
            if (found)
            {
                activityMap.activity.finish();
            }
            if (activityMap.pageName.equals(pageName))
            {
                found=true;
            }
        }
        return found;
    }

    public static void finishAll()
    {
        // Entries stay in the list until removeActivity is called for them.
        for (ActivityMap activityMap : activityStack)
        {
            activityMap.activity.finish();
        }
    }


}

/*
 * Holds process-wide state for the app in static fields: the activities opened so far, the user's
 * profile and health values as strings, and the application context. onCreate runs first and sets
 * the instance and the context, sets up the image loader and installs a default CookieManager, so
 * that HTTP connections built on java.net share cookies in memory. The icon-path accessors read
 * and write through ShareManager using that context, so they work only after onCreate has run.
 */
package com.rendanix.cognition.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.rendanix.cognition.utils.ShareManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

public class App extends Application {
    // 当前打开的 Activity
    public static ArrayList<Activity> openActivity = new ArrayList<Activity>();

    public static ArrayList<Long> refuelIdList = new ArrayList<Long>();

    // 上下文
    public static Context context;
    public static final String APP_PREFERENCES = "app_preferences";
    public static final String TEMP_PATH = "IconLoadDemo";

    public static String uid;
    public static String username;
    public static String area_code;
    public static String city_code;
    public static String province_code;
    /**
     * The profile values start as empty strings rather than null, so code can read them before
     * they are filled.
     */
    public static String area_name = "";
    public static String city_name = "";
    public static String province_name = "";
    public static String weightValue = "";
    public static String sleepTimeValue = "";
    public static String tlhdValue = "";
    public static String tnbValue = "";
    public static String smokeValue = "";

    public static String blood_press = "";
    public static String cholesterol = "";
    public static String triglyceride = "";
    public static String blood_type = "";
    public static String ldl = "";
    public static String fbg = "";
    public static String diabetic_retinopathy = "";
    public static String mobile = "";
    public static String age = "";
    public static String job = "";
    public static String education = "";
    public static String nickname = "";
    public static String nation = "";
    public static String region = "";
    public static String smoke_more = "";
    public static String drink = "";
    public static String head_image = "";
    public static String sex = "";
    public static String age_group = "";
    public static String total_sleep_time_at_night = "";
    public static String siesta = "";
    public static String cannot_complete_iadl= "";

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 获取上下文
        context = this.getApplicationContext();
        // The image loader is set up here, before any activity can ask ImageLoader for an image.
        init(context);

        // Once the default handler is set, cookies from every response go to one in-memory store
        // and are sent on later requests for the rest of the process.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * 初始化图片加载库
     *
     * @param context
     */
    private void init(Context context) {
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * 关闭所有 Activity
     */
    public static void clossApp() {
        // Each non-null entry is finished in list order; the list itself is left unchanged.
        for (int i = 0; i < openActivity.size(); i++) {
            if (openActivity.get(i) != null) {
                openActivity.get(i).finish();
            }
        }
    }

    public static App getInstance() {
        // Normally returns the object stored in onCreate; if called before then, a new App is
        // built here instead.
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public static String getUserIconPath(){
        // Reads the stored icon path under the key userIconPath, using the context set in
        // onCreate.
        return  ShareManager.getValue(context, "userIconPath");
    }

    public static void setUserIconPath(String path){
        ShareManager.setValue(context, "userIconPath", path);
    }

    public static Object getUserName() {

        return "testUserName";
    }
}

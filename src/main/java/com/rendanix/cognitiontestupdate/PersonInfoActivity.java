/*
 * Shows the signed-in user's profile and health answers, and offers logout, a version check, and
 * links to the edit, feedback, password and policy screens. Each request sets request_type, builds
 * a PhalApiClient with this activity as its parser, and runs it on a new thread. parse() reads the
 * JSON reply, stores values in its own fields and in App, and posts COMPLETED or ERROR to the
 * handler. The handler then stops the loading view and, by request_type, fills the views, moves to
 * login, or reports the version. request_type and error_msg are the state shared between parse()
 * and the handler.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.https.Constant;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;
import com.rendanix.cognition.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/***
 * 
 * @Description 个人信息界面
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, ResultCallback, PhalApiClientParser {

    /**
     * Message codes that parse() posts to the handler. COMPLETED means a handled success; ERROR
     * means a failure or, in the version check, a version that differs from this app's.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;

    private TextView exit;
    /**
     * Toast text for the next ERROR message. parse() writes it before posting and the handler
     * reads it, so it holds only the latest failure text.
     */
    private String error_msg = null;
    private RoundImageView imageView;
    private TextView headName;

    /**
     * Text for the profile views, copied from the last user-data reply. sex holds the server's
     * code, "0" or "1", not display text.
     */
    private String nickname = "";
    private String age = "";
    private String mobile = "";
    private String job = "";
    private String nation = "";
    private String region = "";
    private String sex = "";

    /**
     * Which request is in flight: 0 for user data, 1 for logout, 2 for the version check. It is
     * set before each request starts and read both by parse() and later by the handler, which acts
     * on the value current when the message arrives.
     */
    private int request_type = 0;

    private TextView tvServiceAgreement;
    private TextView tvPrivacyPolicy;

    private LoadingView loadingView ;

    /**
     * Display text that parse() derives from the server's codes. tnbValue and weightValue keep
     * their previous value when the code matches none of their cases.
     */
    private String tnbValue;
    private String weightValue;
    private String smokeValue;
    private String tlhdValue;
    private String sleepTimeValue;
    private String sleepValue;
    private int blood_press_index;


    /**
     * Last codes parsed from App by the init* methods, kept 1-based as the server sends them.
     */
    private int age_group_index;
    private int blood_type_index;
    private int education_index;
    private int fbg_index;
    private int diabetic_retinopathy_index;
    private int triglyceride_index;
    private int cholesterol_index;
    private int ldl_index;
    private int smoke_more_index;
    private int drink_index;
    private int siesta_index;
    private int total_sleep_time_at_night_index;
    private int cannot_complete_iadl_index;

    /**
     * Labels for the 1-based codes kept in App: code n shows entry n-1, so each array must stay in
     * the server's order. For example, age_group code "3" shows "50-59岁".
     */
    private String[] blood_press = {"<90/60","90-99/61-65","100-119/66-69","120-129/70-79","130-139/80-90","140-149/90-95","150-159/96-99","160-180/100-110",">180/110"};
    private String[] age_group = {"小于40岁","40-49岁","50-59岁","60-66岁","66-70岁","71-75岁","76-80岁","80岁以上"};
    private String[] blood_type = {"A","B","O","AB","不明"};
    private String[] education = {"小学","初中","高中","大专","本科","硕士","博士"};
    private String[] fbg = {"≤4.0","4.1-5.0","5.1-6.0","6.1-6.9","7.0-8.0","8.1-10.0",">10.0"};
    private String[] diabetic_retinopathy = {"有","无"};
    private String[] triglyceride = {"正常","高","低","不明确"};
    private String[] cholesterol = {"正常","高","低","不明确"};
    private String[] ldl = {"正常","高","低","不明确"};
    private String[] smoke_more = {"无","半包/日","1包/日","2包/日","2包以上/日"};
    private String[] drink = {"无","1次/周","2次/周","3次/周","3次以上/周"};
    private String[] siesta = {"无","0.5小时","1小时","2小时"};
    private String[] total_sleep_time_at_night = {"≤5小时","6小时","7小时","8小时","9小时","10小时","10小时以上"};
    private String[] cannot_complete_iadl = {"0","1","2","3项以上"};



    /**
     * Created without a looper argument while the activity is constructed, so it handles messages
     * on the main thread. This lets parse() post from the request thread while all view changes
     * happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // parse() posts COMPLETED only for a zero response code. For request_type 0 the views
            // are filled once the new values are stored.
            if (msg.what == COMPLETED) {
                loadingView.stop(); // 结束加载

                // The branch is chosen by request_type as it stands when the message is handled.
                if (request_type == 0) {

                    ((TextView) findViewById(R.id.tv_name)).setText(nickname);
                    ((TextView) findViewById(R.id.tv_age)).setText(age);
                    ((TextView) findViewById(R.id.tv_area)).setText(region);
                    ((TextView) findViewById(R.id.tv_phone)).setText(mobile);
                    ((TextView) findViewById(R.id.tv_job)).setText(job);
                    // Code "0" shows 男 and "1" shows 女. Any other code leaves the view's previous
                    // text.
                    if (sex.equals("0")) {
                        ((TextView) findViewById(R.id.tv_sex)).setText("男");
                    } else if (sex.equals("1")) {
                        ((TextView) findViewById(R.id.tv_sex)).setText("女");
                    }
                    ((TextView) findViewById(R.id.tv_nation)).setText(nation);

                    ((TextView) findViewById(R.id.tv_diabetes)).setText(tnbValue);
                    ((TextView) findViewById(R.id.tv_weight)).setText(weightValue);
                    ((TextView) findViewById(R.id.tv_tlhd)).setText(tlhdValue);

                    ((TextView) findViewById(R.id.tv_sleep_time_value)).setText(sleepTimeValue);

                    // Called again because parse() has just replaced App.nickname and
                    // App.head_image.
                    refreshHeadIcon();

                    // Each init* method reads its own App code and writes one label. None reads
                    // another's result, so their order does not matter.
                    initAgeGroup();
                    initBloodType();
                    initEducation();
                    initFbg();
                    initDiabetic_retinopathy();
                    initTriglyceride();
                    initCholesterol();
                    initldl();
                    initSmoke_more();
                    initDrink();
                    initSiesta();
                    inittotal_sleep_time_at_night();
                    initcannot_complete_iadl();

                    initBloodPress();




                } else if (request_type == 1) {

                    // For logout only a zero response code leads here.
                    ToastTool.showToastShort(PersonInfoActivity.this, "注销成功！");

                    goLogin();

                } else if (request_type == 2) {

                    // The version check leads here only when the server's version is this
                    // app's own.
                    ToastTool.showToastShort(PersonInfoActivity.this, "当前已是最新版本！");
                }

            }
            // A separate check from COMPLETED; because the two codes differ, a message takes at
            // most one branch.
            if (msg.what == ERROR) {
                loadingView.stop(); // 结束加载
                // parse() sets error_msg before each ERROR it posts.
                if (error_msg != null) {
                    // The text is the server's msg, the timeout or JSON error text, or "发现新版本：…"
                    // from the version check.
                    ToastTool.showToastShort(PersonInfoActivity.this, error_msg);
                }

            }
        }
    };

    /**
     * Turns App.blood_press into a label: code "5" gives index 4, "130-139/80-90". A null or empty
     * code, or a code of 0 or less, leaves the view unchanged. Codes are expected from 1 to 9, the
     * array's length.
     */
    private void initBloodPress() {
        TextView tvBloodPressValue = (TextView) findViewById(R.id.tv_blood_press_value);
        if (App.blood_press != null && App.blood_press.length() > 0) {
            blood_press_index = Integer.parseInt(App.blood_press);
            if (blood_press_index > 0) {
                tvBloodPressValue.setText(blood_press[Integer.parseInt(App.blood_press)-1]);
            }
        }
    }

    /**
     * Same pattern as initBloodPress(), with codes 1 to 4; for example, "4" shows "3项以上".
     */
    private void initcannot_complete_iadl() {
        TextView tvCannot_complete_iadlValue = (TextView) findViewById(R.id.tv_cannot_complete_iadl_value);
        if (App.cannot_complete_iadl != null && App.cannot_complete_iadl.length() > 0) {
            cannot_complete_iadl_index = Integer.parseInt(App.cannot_complete_iadl);
            if (cannot_complete_iadl_index > 0) {
                tvCannot_complete_iadlValue.setText(cannot_complete_iadl[Integer.parseInt(App.cannot_complete_iadl)-1]);

            }

        }
    }

    /**
     * Codes 1 to 7; "7" shows "10小时以上", and 0 leaves the view as it was.
     */
    private void inittotal_sleep_time_at_night() {
        TextView tvTotal_sleep_time_at_nightValue = (TextView) findViewById(R.id.tv_total_sleep_time_at_night_value);
        if (App.total_sleep_time_at_night != null && App.total_sleep_time_at_night.length() > 0) {
            total_sleep_time_at_night_index = Integer.parseInt(App.total_sleep_time_at_night);
            if (total_sleep_time_at_night_index > 0) {
                tvTotal_sleep_time_at_nightValue.setText(total_sleep_time_at_night[Integer.parseInt(App.total_sleep_time_at_night)-1]);

            }

        }
    }

    /**
     * Codes 1 to 4; "2" shows "0.5小时".
     */
    private void initSiesta() {
        TextView tvSiestaValue = (TextView) findViewById(R.id.tv_siesta_value);
        if (App.siesta != null && App.siesta.length() > 0) {
            siesta_index = Integer.parseInt(App.siesta);
            if (siesta_index > 0) {
                tvSiestaValue.setText(siesta[Integer.parseInt(App.siesta)-1]);
            }

        }
    }

    /**
     * Codes 1 to 5; "1" shows "无".
     */
    private void initDrink() {
        TextView tvDrinkValue = (TextView) findViewById(R.id.tv_drink_value);
        if (App.drink != null && App.drink.length() > 0) {
            drink_index = Integer.parseInt(App.drink);
            if (drink_index > 0) {
                tvDrinkValue.setText(drink[Integer.parseInt(App.drink)-1]);

            }

        }
    }

    /**
     * App.smoke_more is filled in parse() from the "smoke" key, the same key that feeds
     * App.smokeValue. Codes run 1 to 5; "3" shows "1包/日".
     */
    private void initSmoke_more() {
        TextView tvSmoke_moreValue = (TextView) findViewById(R.id.tv_smoke_more_value);
        if (App.smoke_more != null && App.smoke_more.length() > 0) {
            smoke_more_index = Integer.parseInt(App.smoke_more);
            if (smoke_more_index > 0) {
                tvSmoke_moreValue.setText(smoke_more[Integer.parseInt(App.smoke_more)-1]);

            }

        }
    }

    /**
     * Codes 1 to 4; "2" shows "高".
     */
    private void initldl() {
        TextView tvLdlValue = (TextView) findViewById(R.id.tv_ldl_value);
        if (App.ldl != null && App.ldl.length() > 0) {
            ldl_index = Integer.parseInt(App.ldl);
            if (ldl_index > 0) {
                tvLdlValue.setText(ldl[Integer.parseInt(App.ldl)-1]);

            }

        }
    }

    /**
     * Codes 1 to 4, in the same order as ldl; "4" shows "不明确".
     */
    private void initCholesterol() {
        TextView tvCholesterolValue = (TextView) findViewById(R.id.tv_cholesterol_value);
        if (App.cholesterol != null && App.cholesterol.length() > 0) {
            cholesterol_index = Integer.parseInt(App.cholesterol);
            if (cholesterol_index > 0) {
                tvCholesterolValue.setText(cholesterol[Integer.parseInt(App.cholesterol)-1]);

            }

        }
    }

    /**
     * Codes 1 to 4; "1" shows "正常".
     */
    private void initTriglyceride() {
        TextView tvTriglycerideValue = (TextView) findViewById(R.id.tv_triglyceride_value);
        if (App.triglyceride != null && App.triglyceride.length() > 0) {
            triglyceride_index = Integer.parseInt(App.triglyceride);
            if (triglyceride_index > 0) {
                tvTriglycerideValue.setText(triglyceride[Integer.parseInt(App.triglyceride)-1]);

            }

        }
    }

    /**
     * Only codes 1 and 2 are expected: "1" shows 有 and "2" shows 无.
     */
    private void initDiabetic_retinopathy() {
        TextView tvDiabetic_retinopathyValue = (TextView) findViewById(R.id.tv_diabetic_retinopathy_value);
        if (App.diabetic_retinopathy != null && App.diabetic_retinopathy.length() > 0) {
            diabetic_retinopathy_index = Integer.parseInt(App.diabetic_retinopathy);
            if (diabetic_retinopathy_index > 0) {
                tvDiabetic_retinopathyValue.setText(diabetic_retinopathy[Integer.parseInt(App.diabetic_retinopathy)-1]);

            }

        }
    }

    /**
     * Codes 1 to 8; "8" shows "80岁以上".
     */
    private void initAgeGroup() {
        TextView tvAgeGroupValue = (TextView) findViewById(R.id.tv_age_group_value);
        if (App.age_group != null && App.age_group.length() > 0) {
            age_group_index = Integer.parseInt(App.age_group);
            if (age_group_index > 0) {
                tvAgeGroupValue.setText(age_group[Integer.parseInt(App.age_group)-1]);

            }

        }
    }

    /**
     * Codes 1 to 5; "5" shows "不明".
     */
    private void initBloodType() {
        TextView tvBloodTypeValue = (TextView) findViewById(R.id.tv_blood_type_value);
        if (App.blood_type != null && App.blood_type.length() > 0) {
            blood_type_index = Integer.parseInt(App.blood_type);
            if (blood_type_index > 0) {
                tvBloodTypeValue.setText(blood_type[Integer.parseInt(App.blood_type)-1]);

            }

        }
    }

    /**
     * Codes 1 to 7; "5" shows "本科".
     */
    private void initEducation() {
        TextView tvEducationValue = (TextView) findViewById(R.id.tv_education_value);
        if (App.education != null && App.education.length() > 0) {
            education_index = Integer.parseInt(App.education);
            if (education_index > 0) {
                tvEducationValue.setText(education[Integer.parseInt(App.education)-1]);

            }

        }
    }

    /**
     * Codes 1 to 7; "1" shows "≤4.0".
     */
    private void initFbg() {
        TextView tvFbgValue = (TextView) findViewById(R.id.tv_fbg_value);
        if (App.fbg != null && App.fbg.length() > 0) {
            fbg_index = Integer.parseInt(App.fbg);
            if (fbg_index > 0) {
                tvFbgValue.setText(fbg[Integer.parseInt(App.fbg)-1]);

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_info);

        // Created here, before any request, because getUserInfo() in onResume() starts it.
        loadingView = new LoadingView(this);


        // Must come before addListener(), which attaches listeners to the views found here.
        initView();

        initTitle();

        addListener();

        // The check only warns; onResume() still sends the request.
        if (!CommhelperUtil.isNetworkAvailable(this)) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
        }

    }

    /**
     * 获取用户信息
     */
    private PhalApiClient client;

    /**
     * Fetches the user's profile, whose reply parse() handles under request_type 0. Each call
     * builds a new client and replaces the shared field.
     */
    private void getUserInfo() {

        request_type = 0;

        loadingView.setTipMsg("获取用户信息中...");
        loadingView.start(); // 加载

        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/getUserData");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        // request() runs off the main thread. The Runnable reads the client field only when it
        // runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                client.request();
            }
        }).start();

    }

    /**
     * 注销
     */
    private void exitLogin() {

        // For logout, parse() only checks for code 0 before posting COMPLETED.
        request_type = 1;

        loadingView.setTipMsg("注销中...");
        loadingView.start(); // 加载

        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/logout");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        new Thread(new Runnable() {

            @Override
            public void run() {
                client.request();
            }
        }).start();

    }

    /**
     * 检查更新
     */
    private void update() {

        // Version check. parse() compares the server's version with this app's versionName.
        request_type = 2;

        loadingView.setTipMsg("请稍后...");
        loadingView.start(); // 加载

        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Operation/getVersions");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        new Thread(new Runnable() {

            @Override
            public void run() {
                client.request();
            }
        }).start();

    }

    /**
     * Registers this activity for each clickable row and link; onClick() tells them apart by view
     * id.
     */
    private void addListener() {

        exit.setOnClickListener(this);
        // 修改密码监听
        findViewById(R.id.ll_modify_psd).setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        // 意见反馈监听
        findViewById(R.id.ll_suggest).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);

        tvServiceAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
    }

    private void initView() {
        exit = (TextView) findViewById(R.id.btn_personinfo_exit);

        headName = (TextView) findViewById(R.id.ll_head_name);
        imageView = (RoundImageView) findViewById(R.id.ll_head_img);

        tvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);

        // Shows the cached nickname and avatar from App at once. The handler redraws them when the
        // fresh data arrives.
        refreshHeadIcon();

    }

    /**
     * @Description 加载头像
     */
    private void refreshHeadIcon() {
        // The name is set first, so it shows even when there is no image.
        headName.setText(App.nickname);
        // An empty head_image skips loading and keeps the view's current image.
        if (!App.head_image.equals("")) {

            // Loads asynchronously through the shared ImageLoader. The bitmap is set only in the
            // completion callback, so a failed load leaves the view as it is.
            ImageLoader.getInstance().loadImage(App.head_image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    imageView.setImageBitmap(loadedImage);
                }
            });
        }

    }

    private void initTitle() {

        backNull();

        // The title bar's left image closes the screen, just as the back key does.
        this.setLeftImageListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setTitleNameByString(getString(R.string.string_title_personinfo));
        this.setRightButtonVisible(View.GONE);
    }

    private void goLogin() {
        Intent intent = new Intent(PersonInfoActivity.this, LoginActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the activities
        // above it are closed. finish() then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // ll_update and the exit button start requests on this screen; the other ids open new
        // screens.
        switch (v.getId()) {

            case R.id.ll_head:
                // Changes made on the edit screen appear here after return, because onResume()
                // fetches again.
                Intent intent0 = new Intent(PersonInfoActivity.this, PersonInfoEditActivity.class);
                startActivity(intent0);

                break;

            case R.id.ll_suggest:

                Intent intent1 = new Intent(PersonInfoActivity.this, FeedbackActivity.class);
                startActivity(intent1);

                break;

            case R.id.ll_modify_psd:
                Intent intent2 = new Intent(PersonInfoActivity.this, PersonInfoMPActivity.class);
                startActivity(intent2);
                break;

            case R.id.ll_update:
                update();
                break;
            case R.id.btn_personinfo_exit:
                exitLogin();
                break;

            case R.id.tv_service_agreement:
                // Both links open WebViewActivity, passing a title and a URL under the extra keys
                // "webviewTitle" and "load_url".
                Intent intent3 = new Intent(PersonInfoActivity.this, WebViewActivity.class);
                intent3.putExtra("webviewTitle", getString(R.string.string_service_agreement));
                intent3.putExtra("load_url", Constant.SERVICE_AGREEMENT_URL);
                startActivity(intent3);
                break;

            case R.id.tv_privacy_policy:
                Intent intent4 = new Intent(PersonInfoActivity.this, WebViewActivity.class);
                intent4.putExtra("webviewTitle", getString(R.string.string_privacy_policy));
                intent4.putExtra("load_url", Constant.PRIVACY_POLICY_URL);
                startActivity(intent4);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume, not only in onCreate(), refreshes the data after returning
        // from another screen.
        getUserInfo();
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSuccess(BaseResult result) {
        // Only stops the loading view. Replies for this screen are handled in parse().
        loadingView.stop(); // 结束加载
    }

    @Override
    public PhalApiClientResponse parse(String response) {

        Message msg;
        // Logs the raw reply under the tag "devtag" before parsing.
        LogUtils.d("devtag", response);
        // A null response yields 408 and posts ERROR.
        if (response == null) {
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        try {
            JSONObject obj = new JSONObject(response);

            // Only code 0 counts as success. Any other code posts ERROR with the reply's "msg".
            if (obj.getInt("code") == 0) {
                if (request_type == 0) {
                    JSONObject data = obj.getJSONObject("data");

                    // Each value goes both to a field, which the handler shows, and to App, which
                    // other screens and the init* methods read. A missing key throws inside the
                    // try, so the catch returns 500, COMPLETED is never sent, and only the keys
                    // read before it are stored.
                    nickname = data.getString("nickname");
                    App.nickname = nickname;

                    sex = data.getString("sex");
                    App.sex = sex;

                    job = data.getString("job");
                    App.job = job;

                    nation = data.getString("nation");
                    App.nation = nation;

                    region = data.getString("region");
                    App.region = region;

                    mobile = data.getString("mobile");
                    App.mobile = mobile;

                    age = data.getString("age");
                    App.age = age;

                    // Region codes and the avatar URL go only to App; refreshHeadIcon() reads
                    // head_image from there.
                    App.province_code = data.getString("province_code");
                    App.city_code = data.getString("city_code");
                    App.area_code = data.getString("area_code");
                    App.head_image = data.getString("head_image");

                    App.uid = data.getString("uid");


                    // Health codes are kept as strings in App. The init* methods turn each into a
                    // label when the handler runs.
                    App.age_group = data.getString("age_group"); //(string) 年龄组:1小于40岁；2,40-49岁；3,50-59岁；4,60-66岁；5,66-70岁；6,71-75岁；7,76-80岁；8,大于80岁
                    App.blood_type = data.getString("blood_type"); //（String)血型：1,A型：2，B型：3,O型：4,AB型：5，不明
                    App.education = data.getString("education"); //（String)受教育年限：1,小学；2,初中；3,高中；4,大专；5,本科；6,硕士；7，博士
                    App.fbg = data.getString("fbg"); //（String)空腹血糖：1,≤4.0；2,4.1-5.0；3,5.1-6.0；4,6.1-6.9；5,7.0-8.0；6,8.1-10.0；7,>10.0
                    App.diabetic_retinopathy = data.getString("diabetic_retinopathy");
                    App.triglyceride = data.getString("triglyceride");
                    App.cholesterol = data.getString("cholesterol");
                    App.ldl = data.getString("ldl");
                    App.smoke_more = data.getString("smoke");
                    App.drink = data.getString("drink");
                    App.siesta = data.getString("siesta"); //（String)午睡：1,无；2,0.5；3,1；4,2小时
                    App.total_sleep_time_at_night = data.getString("total_sleep_time_at_night");
                    App.cannot_complete_iadl = data.getString("cannot_complete_iadl");
                    // blood_press is read from the "hypertension" key.
                    App.blood_press = data.getString("hypertension");



                    // Codes 0 to 3 map to 无, "<7.0", "7.0-10.0" and ">10.0". Any other code leaves
                    // tnbValue as it was.
                    App.tnbValue = data.getString("mellitus");

                    if (App.tnbValue != null) {
                        if (App.tnbValue.equals("0")) {
                            tnbValue = "无";
                        } else if (App.tnbValue.equals("1")) {
                            tnbValue = "<7.0";
                        } else if (App.tnbValue.equals("2")) {
                            tnbValue = "7.0-10.0";
                        } else if (App.tnbValue.equals("3")) {
                            tnbValue = ">10.0";
                        }
                    }


                    // Codes 0 to 6 map to the weight labels; for example, "2" gives 正常 and "0"
                    // gives 未设置.
                    App.weightValue = data.getString("weight");

                    if (App.weightValue != null) {
                        if (App.weightValue.equals("0")) {
                            weightValue = "未设置";
                        } else if (App.weightValue.equals("1")) {
                            weightValue = "过轻";
                        } else if (App.weightValue.equals("2")) {
                            weightValue = "正常";
                        } else if (App.weightValue.equals("3")) {
                            weightValue = "过重";
                        } else if (App.weightValue.equals("4")) {
                            weightValue = "轻度肥胖";
                        } else if (App.weightValue.equals("5")) {
                            weightValue = "中度肥胖";
                        } else if (App.weightValue.equals("6")) {
                            weightValue = "重度肥胖";
                        }
                    }

                    // "0" gives 无 and "2" gives 有. "1" and any other code leave smokeValue
                    // unchanged.
                    App.smokeValue = data.getString("smoke");

                    if (App.smokeValue != null) {
                        if (App.smokeValue.equals("0")) {
                            smokeValue = "无";
                        } else if (App.smokeValue.equals("2")) {
                            smokeValue = "有";
                        }
                    }


                    // Codes 1 to 3 give 轻度, 中度 and 重度. Any other code, "0" included, gives 未设置.
                    App.tlhdValue = data.getString("activity");
                    if (App.tlhdValue != null) {
                        if (App.tlhdValue.equals("1")) {
                            tlhdValue = "轻度";
                        } else if (App.tlhdValue.equals("2")) {
                            tlhdValue = "中度";
                        } else if (App.tlhdValue.equals("3")) {
                            tlhdValue = "重度";
                        } else {
                            tlhdValue = "未设置";
                        }
                    }

                    // "0", the text "null" and a null value all give 未设置. Any other value is
                    // wrapped as text, so "7" gives "睡眠7个小时".
                    App.sleepTimeValue = data.getString("sleep_time");

                    if (App.sleepTimeValue != null) {
                        if (App.sleepTimeValue.equals("0")) {
                            sleepTimeValue = "未设置";
                        } else if (App.sleepTimeValue.equals("null")) {
                            sleepTimeValue = "未设置";
                        } else {
                            sleepTimeValue = "睡眠" + App.sleepTimeValue + "个小时";
                        }
                    } else {
                        sleepTimeValue = "未设置";
                    }

                    // COMPLETED, posted once every field is stored, so the handler draws the new
                    // values.
                    msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);

                } else if (request_type == 1) {
                    // For logout the handler's toast and its move to the login screen run only
                    // here, after the code is confirmed as 0.
                    msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);
                } else if (request_type == 2) {
                    // The comparison is exact string equality with this app's versionName. With
                    // server "2.1" and app "2.0", ERROR is posted and the toast reads "发现新版本：2.1";
                    // equal strings post COMPLETED.
                    String version = obj.getJSONObject("data").getString("version");
                    // Set before the comparison, but shown only if ERROR is posted.
                    error_msg = "发现新版本：" + version;
                    msg = new Message();
                    msg.what = version.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
                            ? COMPLETED : ERROR;
                    handler.sendMessage(msg);
                }

            } else {
                // A non-zero code shows the server's own msg text.
                error_msg = obj.getString("msg");
                msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);

            }

            // Returns the reply's code, its data as text, and its msg to the client.
            return new PhalApiClientResponse(obj.getInt("code"), obj.getString("data"), obj.getString("msg"));
        } catch (Exception e) {
            // Any JSON or parse failure becomes 500 and posts ERROR, and the exception text is
            // added to the message.
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "",
                    "Internal Server Error Or " + e.getMessage());
        }
    }

    @Override
    public void onError(BaseResult result) {
        loadingView.stop(); // 结束加载
        // Stops the loading view and leaves the error display to ConnectNetErrorShow.
        ConnectNetErrorShow.showErrorMsg(this, result);

    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen directly, with no other step.
        finish();
    }

}

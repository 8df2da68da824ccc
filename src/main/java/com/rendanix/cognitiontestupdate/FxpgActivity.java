/*
 * Shows and edits one user's coded risk-assessment answers, each held as a 1-based code that picks
 * a label from a fixed array, with 0 meaning nothing picked. On resume a PhalApi request on a
 * worker thread fetches the user record. The shared parse() callback copies the fields into static
 * App fields and posts COMPLETED or ERROR to a main-thread Handler, which rebinds the pickers or
 * shows a toast. Picker dialogs write into the *_index fields, and the edit button sends them with
 * the App-held profile fields to the update service; request_type tells parse() and the handler
 * which reply is arriving. A separate flow picks or shoots a photo, crops it with the system crop
 * intent, caches it under external storage and uploads it from another thread.
 */
package com.rendanix.cognitiontestupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendanix.cognition.app.App;
import com.rendanix.cognition.businessInterface.ResultCallback;
import com.rendanix.cognition.https.BaseResult;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.ConnectNetErrorShow;
import com.rendanix.cognition.utils.FileUtils;
import com.rendanix.cognition.utils.IOFormat;
import com.rendanix.cognition.utils.ImageUpload;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;
import com.rendanix.cognition.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 风险评估编辑
 */
public class FxpgActivity extends BaseActivity implements View.OnClickListener, ResultCallback, PhalApiClientParser {
    private RoundImageView personalInfo_userIcon;//用户头像
    private Button edit, bottomOpenPhtots, bottomOpenCamera, bottomHideMenu;
    private RelativeLayout loadUserIcon;
    private View view;
    /**
     * File name of the cached icon under the per-user folder; saveUserIcon writes it and
     * uploadUserIcon reads it back through App.getUserIconPath().
     */
    private static final String USER_ICON = "usericon.png";
    private LoadingView loadingView;

    /**
     * Message.what codes that parse() posts and the handler tests. They are plain instance fields,
     * so they must keep distinct values for the two branches to stay apart.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * Target Uri for camera output and crop output. openCamera sets it and deleteTempIconPath
     * clears it, which makes the later null checks in onActivityResult skip.
     */
    private Uri imageUri;
    /**
     * Written on the worker thread in parse() before ERROR is posted; the handler then shows it as
     * a toast.
     */
    private String error_msg = null;
    private StringBuffer pathSB;
    private File userIconPathTemp;
    /**
     * 0 for a fetch, 1 for a save. It is set just before each request starts, and the reply is
     * routed by the value it holds when parse() and the handler run.
     */
    private int request_type = 0;
    private Drawable userIconDrawable;
    private PhalApiClient client;
    /**
     * Values sent back for profile fields this screen does not edit. A fetch fills some of them
     * with display labels, and saveUserInfo overwrites them with App's codes before sending.
     */
    private String gxyValue, tnbValue, weightValue, smokeValue, tlhdValue, sleepValue, sleepTimeValue;

    /**
     * Each holds the code of one picker: 0 while nothing is picked, k after picking label k-1 of
     * the matching array. Example: age_group_index 3 shows age_group[2], "50-59岁", and is sent as
     * "3".
     */
    private int age_group_index, blood_type_index, education_index, fbg_index, diabetic_retinopathy_index, triglyceride_index, cholesterol_index, ldl_index, smoke_more_index, drink_index, siesta_index, total_sleep_time_at_night_index, cannot_complete_iadl_index;

    /**
     * The position of each label fixes the code stored and sent for it, so reordering or inserting
     * entries changes the meaning of every saved code.
     */
    private String[] age_group = new String[]{"小于40岁", "40-49岁", "50-59岁", "60-66岁", "66-70岁", "71-75岁", "76-80岁", "80岁以上"};
    private String[] blood_type = new String[]{"A", "B", "O", "AB", "不明"};
    private String[] education = new String[]{"小学", "初中", "高中", "大专", "本科", "硕士", "博士"};
    private String[] fbg = new String[]{"≤4.0", "4.1-5.0", "5.1-6.0", "6.1-6.9", "7.0-8.0", "8.1-10.0", ">10.0"};
    private String[] diabetic_retinopathy = new String[]{"有", "无"};
    private String[] triglyceride = new String[]{"正常", "高", "低", "不明确"};
    private String[] cholesterol = new String[]{"正常", "高", "低", "不明确"};
    private String[] ldl = new String[]{"正常", "高", "低", "不明确"};
    private String[] smoke_more = new String[]{"无", "半包/日", "1包/日", "2包/日", "2包以上/日"};
    private String[] drink = new String[]{"无", "1次/周", "2次/周", "3次/周", "3次以上/周"};
    private String[] siesta = new String[]{"无", "0.5小时", "1小时", "2小时"};
    private String[] total_sleep_time_at_night = new String[]{"≤5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "10小时以上"};
    private String[] cannot_complete_iadl = new String[]{"0", "1", "2", "3项以上"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("zhangh", "FxpgActivity onCreate");
        setContentView(R.layout.activity_fxpg_edit);
        loadingView = new LoadingView(this);
        initTitle();
        initView();
        addListener();
        // Without a network only a toast is shown here, so the pickers are bound only if the fetch
        // started in onResume later succeeds.
        if (CommhelperUtil.isNetworkAvailable(this) == false) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
        } else {
            // App.sleepTimeValue must be non-null here or equals throws. The literal text "null"
            // is mapped to an empty string.
            sleepTimeValue = App.sleepTimeValue;
            if (App.sleepTimeValue.equals("null")) {
                sleepTimeValue = "";
            }
            // Binds the pickers from the App values cached by an earlier fetch, so the screen
            // shows data before the fetch from onResume returns and binds them again.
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
        }
    }

    /**
     * Like every init* method, this shows the saved choice and binds the picker. A null or empty
     * value, or a code below 1 (nothing picked), leaves the field blank and the index unchanged.
     * Otherwise the saved text must be an integer up to the array length, or parseInt or the array
     * index throws.
     */
    private void initcannot_complete_iadl() {

        final TextView cannot_complete_iadl_value = (TextView) findViewById(R.id.tv_cannot_complete_iadl_value);

        if (null != App.cannot_complete_iadl && App.cannot_complete_iadl.length() > 0 && Integer.parseInt(App.cannot_complete_iadl) > 0) {
            cannot_complete_iadl_value.setText(cannot_complete_iadl[Integer.parseInt(App.cannot_complete_iadl) - 1]);
            cannot_complete_iadl_index = Integer.parseInt(App.cannot_complete_iadl);
        }
        cannot_complete_iadl_value.setOnClickListener(new cannot_complete_iadlAlertClickListener());
    }

    private void inittotal_sleep_time_at_night() {

        final TextView total_sleep_time_at_night_value = (TextView) findViewById(R.id.tv_total_sleep_time_at_night_value);

        // Example: App.total_sleep_time_at_night "3" shows "7小时" and sets the index to 3.
        if (null != App.total_sleep_time_at_night && App.total_sleep_time_at_night.length() > 0 && Integer.parseInt(App.total_sleep_time_at_night) > 0) {
            total_sleep_time_at_night_value.setText(total_sleep_time_at_night[Integer.parseInt(App.total_sleep_time_at_night) - 1]);
            total_sleep_time_at_night_index = Integer.parseInt(App.total_sleep_time_at_night);
        }
        total_sleep_time_at_night_value.setOnClickListener(new total_sleep_time_at_nightAlertClickListener());
    }

    private void initSiesta() {
        final TextView siesta_value = (TextView) findViewById(R.id.tv_siesta_value);
        // Example: App.siesta "2" shows "0.5小时"; "5" would pass the checks and then index past the
        // four labels.
        if (null != App.siesta && App.siesta.length() > 0 && Integer.parseInt(App.siesta) > 0) {
            siesta_value.setText(siesta[Integer.parseInt(App.siesta) - 1]);
            siesta_index = Integer.parseInt(App.siesta);
        }
        siesta_value.setOnClickListener(new SiestaAlertClickListener());
    }

    private void initDrink() {
        final TextView drink_value = (TextView) findViewById(R.id.tv_drink_value);
        // Example: App.drink "5" shows "3次以上/周", the last of five labels.
        if (null != App.drink && App.drink.length() > 0 && Integer.parseInt(App.drink) > 0) {
            drink_value.setText(drink[Integer.parseInt(App.drink) - 1]);
            drink_index = Integer.parseInt(App.drink);
        }
        drink_value.setOnClickListener(new DrinkAlertClickListener());
    }

    private void initSmoke_more() {

        final TextView smoke_more_value = (TextView) findViewById(R.id.tv_smoke_more_value);
        // Example: App.smoke_more "3" shows "1包/日" and sets smoke_more_index to 3.
        if (null != App.smoke_more && App.smoke_more.length() > 0 && Integer.parseInt(App.smoke_more) > 0) {
            smoke_more_value.setText(smoke_more[Integer.parseInt(App.smoke_more) - 1]);
            smoke_more_index = Integer.parseInt(App.smoke_more);
        }
        smoke_more_value.setOnClickListener(new SmokeMoreAlertClickListener());
    }

    private void initldl() {
        final TextView ldl_value = (TextView) findViewById(R.id.tv_ldl_value);
        // Example: App.ldl "2" shows "高"; "4" shows "不明确".
        if (null != App.ldl && App.ldl.length() > 0 && Integer.parseInt(App.ldl) > 0) {
            ldl_value.setText(ldl[Integer.parseInt(App.ldl) - 1]);
            ldl_index = Integer.parseInt(App.ldl);
        }
        ldl_value.setOnClickListener(new ldlAlertClickListener());
    }

    private void initCholesterol() {
        final TextView cholesterol_value = (TextView) findViewById(R.id.tv_cholesterol_value);
        // Example: App.cholesterol "1" shows "正常".
        if (null != App.cholesterol && App.cholesterol.length() > 0 && Integer.parseInt(App.cholesterol) > 0) {
            cholesterol_value.setText(cholesterol[Integer.parseInt(App.cholesterol) - 1]);
            cholesterol_index = Integer.parseInt(App.cholesterol);
        }
        cholesterol_value.setOnClickListener(new CholesterolAlertClickListener());
    }

    private void initTriglyceride() {
        final TextView triglyceride_value = (TextView) findViewById(R.id.tv_triglyceride_value);
        // Example: App.triglyceride "3" shows "低".
        if (null != App.triglyceride && App.triglyceride.length() > 0 && Integer.parseInt(App.triglyceride) > 0) {
            triglyceride_value.setText(triglyceride[Integer.parseInt(App.triglyceride) - 1]);
            triglyceride_index = Integer.parseInt(App.triglyceride);
        }
        triglyceride_value.setOnClickListener(new TriglycerideAlertClickListener());
    }

    private void initDiabetic_retinopathy() {

        final TextView diabetic_retinopathy_value = (TextView) findViewById(R.id.tv_diabetic_retinopathy_value);

        // Only codes 1 and 2 fit this array: "1" shows "有" and "2" shows "无".
        if (null != App.diabetic_retinopathy && App.diabetic_retinopathy.length() > 0 && Integer.parseInt(App.diabetic_retinopathy) > 0) {
            diabetic_retinopathy_value.setText(diabetic_retinopathy[Integer.parseInt(App.diabetic_retinopathy) - 1]);
            diabetic_retinopathy_index = Integer.parseInt(App.diabetic_retinopathy);
        }
        diabetic_retinopathy_value.setOnClickListener(new Diabetic_retinopathyAlertClickListener());
    }

    private void initFbg() {
        final TextView fbgtextview = (TextView) findViewById(R.id.tv_fbg_value);
        // Example: App.fbg "4" shows "6.1-6.9", so the code names a range and not a measured
        // value.
        if (null != App.fbg && App.fbg.length() > 0 && Integer.parseInt(App.fbg) > 0) {
            fbgtextview.setText(fbg[Integer.parseInt(App.fbg) - 1]);
            fbg_index = Integer.parseInt(App.fbg);
        }
        fbgtextview.setOnClickListener(new FbgAlertClickListener());
    }

    private void initAgeGroup() {

        final TextView ageGroupTextView = (TextView) findViewById(R.id.tv_age_group_value);
        // Example: App.age_group "8" shows "80岁以上", the last of eight labels.
        if (null != App.age_group && App.age_group.length() > 0 && Integer.parseInt(App.age_group) > 0) {
            ageGroupTextView.setText(age_group[Integer.parseInt(App.age_group) - 1]);
            age_group_index = Integer.parseInt(App.age_group);
        }
        ageGroupTextView.setOnClickListener(new AgeGroupAlertClickListener());
    }

    private void initBloodType() {

        final TextView bloodType = (TextView) findViewById(R.id.tv_blood_type_value);
        // Example: App.blood_type "5" shows "不明".
        if (null != App.blood_type && App.blood_type.length() > 0 && Integer.parseInt(App.blood_type) > 0) {
            bloodType.setText(blood_type[Integer.parseInt(App.blood_type) - 1]);
            blood_type_index = Integer.parseInt(App.blood_type);
        }
        bloodType.setOnClickListener(new BloodTypeAlertClickListener());
    }

    private void initEducation() {

        final TextView educationTextView = (TextView) findViewById(R.id.tv_education_value);
        // Example: App.education "7" shows "博士".
        if (null != App.education && App.education.length() > 0 && Integer.parseInt(App.education) > 0) {
            educationTextView.setText(education[Integer.parseInt(App.education) - 1]);
            education_index = Integer.parseInt(App.education);
        }
        educationTextView.setOnClickListener(new EducationAlertClickListener());
    }


    /**
     * Sends the whole profile with the current picker codes to the update service; the reply goes
     * to parse() with request_type 1.
     */
    private void saveUserInfo() {
        // Set before the worker thread starts, so parse() already sees the save branch when the
        // reply arrives.
        request_type = 1;
        loadingView.setTipMsg("保存用户信息中...");
        loadingView.start();
        //添加请求参数
        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/updateUserData");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        // The codes that this screen does not edit go back as the server gave them.
        gxyValue = App.blood_press;
        tnbValue = App.tnbValue;
        weightValue = App.weightValue;
        smokeValue = App.smokeValue;
        tlhdValue = App.tlhdValue;
        sleepTimeValue = App.sleepTimeValue;
        // Profile fields go out as App holds them, so the server gets back whatever the last
        // successful fetch stored.
        client.withParams("nickname", App.nickname);
        client.withParams("age", App.age);
        client.withParams("sex", App.sex);
        client.withParams("mobile", App.mobile);
        client.withParams("job", App.job);
        client.withParams("nation", App.nation);
        client.withParams("province_code", App.province_code);
        client.withParams("city_code", App.city_code);
        client.withParams("area_code", App.area_code);
        client.withParams("hypertension", gxyValue);
        client.withParams("mellitus", tnbValue);
        client.withParams("weight", weightValue);
        client.withParams("smoke", smokeValue);
        client.withParams("activity", tlhdValue);
        client.withParams("sleep", sleepValue);
        // Codes go as decimal strings, so an untouched picker sends "0".
        client.withParams("age_group", String.valueOf(age_group_index));
        client.withParams("blood_type", String.valueOf(blood_type_index));
        client.withParams("education", String.valueOf(education_index));
        client.withParams("fbg", String.valueOf(fbg_index));
        client.withParams("diabetic_retinopathy", String.valueOf(diabetic_retinopathy_index));
        client.withParams("triglyceride", String.valueOf(triglyceride_index));
        client.withParams("cholesterol", String.valueOf(cholesterol_index));
        client.withParams("ldl", String.valueOf(ldl_index));
        client.withParams("smoke", String.valueOf(smoke_more_index));
        client.withParams("drink", String.valueOf(drink_index));
        client.withParams("siesta", String.valueOf(siesta_index));
        client.withParams("total_sleep_time_at_night", String.valueOf(total_sleep_time_at_night_index));
        client.withParams("cannot_complete_iadl", String.valueOf(cannot_complete_iadl_index));
        // sleep_time is read from App directly, after sleepTimeValue was copied from the same
        // field above.
        client.withParams("sleep_time", App.sleepTimeValue);

        //开启线程发送请求，并获得返回结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request();
            }
        }).start();
    }

    @Override
    public PhalApiClientResponse parse(String rs) {
        // COMPLETED is posted only on success, once App holds the values. A null or malformed
        // reply posts ERROR.
        LogUtils.d("zhangh", rs);
        // A null reply is treated as a timeout: the timeout text is shown and a 408 response is
        // returned to the client.
        if (rs == null) {
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        try {
            // The reply must be a JSON object with "code", "data" and "msg". Bad JSON or a missing
            // key jumps to the catch below.
            JSONObject json = new JSONObject(rs);
            if (json.getInt("code") == 0) {
                // Fetch branch. Each key read from data must be present; if one is missing,
                // getString throws and the fields assigned before it keep their new values.
                if (request_type == 0) {
                    JSONObject data = json.getJSONObject("data");
                    App.nickname = data.getString("nickname");
                    App.sex = data.getString("sex");
                    App.job = data.getString("job");
                    App.nation = data.getString("nation");
                    App.region = data.getString("region");
                    App.mobile = data.getString("mobile");
                    App.age = data.getString("age");
                    App.province_code = data.getString("province_code");
                    App.city_code = data.getString("city_code");
                    App.area_code = data.getString("area_code");
                    App.head_image = data.getString("head_image");
                    App.getInstance().uid = data.getString("uid");

                    // Risk codes are stored as strings exactly as the server sends them; the init*
                    // methods parse them later.
                    App.age_group = data.getString("age_group");
                    App.blood_type = data.getString("blood_type");
                    App.education = data.getString("education");
                    App.fbg = data.getString("fbg");
                    App.diabetic_retinopathy = data.getString("diabetic_retinopathy");
                    App.triglyceride = data.getString("triglyceride");
                    App.cholesterol = data.getString("cholesterol");
                    // The server's "hypertension" goes into App.blood_press, which saveUserInfo
                    // sends back under the same key.
                    App.blood_press = data.getString("hypertension");
                    App.ldl = data.getString("ldl");
                    // The server's "smoke" value becomes the smoke_more picker code and, below,
                    // also App.smokeValue.
                    App.smoke_more = data.getString("smoke");
                    App.drink = data.getString("drink");
                    App.siesta = data.getString("siesta");
                    App.total_sleep_time_at_night = data.getString("total_sleep_time_at_night");
                    App.cannot_complete_iadl = data.getString("cannot_complete_iadl");

                    // Turns the code into a label in the field tnbValue only; App keeps the code.
                    // Example: "2" gives "7.0-10.0". Codes outside 0-3 leave tnbValue unchanged.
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
                    // Codes "0" to "6" map to labels; example: "4" gives "轻度肥胖". Any other code
                    // leaves weightValue unchanged.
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
                    // Only "0" and "2" map to labels; any other code, "1" included, leaves
                    // smokeValue as it was.
                    App.smokeValue = data.getString("smoke");
                    if (App.smokeValue != null) {
                        if (App.smokeValue.equals("0")) {
                            smokeValue = "无";
                        } else if (App.smokeValue.equals("2")) {
                            smokeValue = "有";
                        }
                    }
                    // Unlike the mappings above, every code other than "1" to "3" gives "未设置"
                    // here.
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
                    // A JSON null arrives from getString as the text "null" and is shown like "0".
                    // Any other value is wrapped, for example "7" gives "睡眠7个小时".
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

                    // COMPLETED is posted after the App fields are filled, so the init* calls in
                    // the handler see the fresh values.
                    Message msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);

                } else if (request_type == 1) {

                    // Save branch: the sent codes become the App state, so the next init* call
                    // shows the saved choices without another fetch.
                    App.tnbValue = tnbValue;
                    App.weightValue = weightValue;
                    App.smokeValue = smokeValue;
                    App.tlhdValue = tlhdValue;
                    App.sleepTimeValue = sleepTimeValue;
                    App.cannot_complete_iadl = String.valueOf(cannot_complete_iadl_index);
                    App.total_sleep_time_at_night = String.valueOf(total_sleep_time_at_night_index);
                    App.siesta = String.valueOf(siesta_index);
                    App.drink = String.valueOf(drink_index);
                    App.smoke_more = String.valueOf(smoke_more_index);
                    App.cholesterol = String.valueOf(cholesterol_index);
                    App.ldl = String.valueOf(ldl_index);
                    App.triglyceride = String.valueOf(triglyceride_index);
                    App.diabetic_retinopathy = String.valueOf(diabetic_retinopathy_index);
                    App.age_group = String.valueOf(age_group_index);
                    App.blood_type = String.valueOf(blood_type_index);
                    App.education = String.valueOf(education_index);
                    App.fbg = String.valueOf(fbg_index);

                    Message msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);
                }

            } else {
                //请求失败，显示服务器返回的错误提示
                error_msg = json.getString("msg");
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }

            // Built from the same reply and returned to the client; a missing "data" or "msg"
            // makes getString throw into the catch.
            return new PhalApiClientResponse(json.getInt("code"), json.getString("data"), json.getString("msg"));
        } catch (Exception e) {
            // Catches bad JSON and missing keys alike and shows one generic parse-error text.
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views posted from the
     * worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // COMPLETED always stops the loading view first; then request_type picks refresh or
            // confirmation.
            if (msg.what == COMPLETED) {
                loadingView.stop();
                // Rebinds every field from the App values that parse() has filled.
                if (request_type == 0) {

                    //初始化各个修改项的显示数据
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

                } else if (request_type == 1) {
                    // After a save the toast confirms it, and the App fields are written again
                    // from the same values parse() used.
                    ToastTool.showToastShort(FxpgActivity.this, "提交成功！");
                    App.tnbValue = tnbValue;
                    App.weightValue = weightValue;
                    App.smokeValue = smokeValue;
                    App.tlhdValue = tlhdValue;
                    App.sleepTimeValue = sleepTimeValue;
                    App.cannot_complete_iadl = String.valueOf(cannot_complete_iadl_index);
                    App.total_sleep_time_at_night = String.valueOf(total_sleep_time_at_night_index);
                    App.siesta = String.valueOf(siesta_index);
                    App.drink = String.valueOf(drink_index);
                    App.smoke_more = String.valueOf(smoke_more_index);
                    App.cholesterol = String.valueOf(cholesterol_index);
                    App.ldl = String.valueOf(ldl_index);
                    App.triglyceride = String.valueOf(triglyceride_index);
                    App.diabetic_retinopathy = String.valueOf(diabetic_retinopathy_index);
                    App.age_group = String.valueOf(age_group_index);
                    App.blood_type = String.valueOf(blood_type_index);
                    App.education = String.valueOf(education_index);
                    App.fbg = String.valueOf(fbg_index);
                }

            }
            // ERROR stops the loading view; the toast is shown only when a message was stored.
            if (msg.what == ERROR) {
                loadingView.stop();
                // ERROR is only posted after error_msg has been set.
                if (error_msg != null) {
                    ToastTool.showToastShort(FxpgActivity.this, error_msg);
                }
            }
        }
    };


    /**
     * The left title icon closes the screen, the right button is hidden, and the title text is set
     * from a literal.
     */
    private void initTitle() {
        backNull();
        setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleNameByString("风险评估");
        setRightButtonVisible(View.GONE);
    }


    /**
     * Only btn_edit is registered here with this activity as its listener.
     */
    private void addListener() {
        edit.setOnClickListener(this);
    }

    private void initView() {
        edit = (Button) findViewById(R.id.btn_edit);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatches on view id; btn_edit starts the save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
                showMenuWindow();
                break;
            case R.id.ll_area://省市二级联动
                Intent intent = new Intent(this, RegionListActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_edit:
                saveUserInfo();
                break;
        }
    }

    /**
     * Runs after onCreate and each time the screen returns to the front, also after the camera and
     * crop activities, so the profile is fetched again every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("zhangh", "FxpgActivity onResume");
        getUserInfo();
    }

    /**
     * Fetch request; the reply reaches parse() with request_type 0 and then the handler's rebind
     * branch.
     */
    private void getUserInfo() {
        request_type = 0;
        loadingView.setTipMsg("获取用户信息中...");
        loadingView.start();
        //添加请求参数
        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/getUserData");
        client.withHost(HttpGetConstast.BASE_URL + "/");

        //开启线程发送请求，并获得返回结果
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * ResultCallback hooks; they only stop the loading view, and on error pass the result to the
     * shared error display.
     */
    @Override
    public void onSuccess(BaseResult result) {
        loadingView.stop();
    }

    @Override
    public void onError(BaseResult result) {
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(FxpgActivity.this, result);
    }

    /**
     * Opens the personal info screen and closes this one, so back does not return here.
     */
    private void goPersonInfo() {
        Intent intent = new Intent(this, PersonInfoActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Closes the screen directly instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * 点击后底部弹出菜单
     */
    public void showMenuWindow() {
        //创建对话框
        final AlertDialog bottomDialog = new AlertDialog.Builder( this).create();
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        //绑定布局
        view = View.inflate(this, R.layout.bottom_dialog_layout, null);
        // Zero spacing lets the inflated layout fill the dialog edge to edge.
        bottomDialog.setView(view, 0, 0, 0, 0);
        //给控件设置监听
        bottomOpenPhtots = (Button) view.findViewById(R.id.df_myself_personalInfo_openPhtots);
        bottomOpenCamera = (Button) view.findViewById(R.id.df_myself_personalInfo_openCamera);
        bottomHideMenu = (Button) view.findViewById(R.id.df_myself_personalInfo_hideMenu);

        // Each button dismisses the dialog before starting its action, so the dialog does not stay
        // open behind the picker or camera.
        bottomOpenPhtots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                openPhotos();
            }
        });

        bottomOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                openCamera();
            }
        });

        bottomHideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });

        //显示对话框
        bottomDialog.show();

        //设置窗体参数
        Window window = bottomDialog.getWindow();
        // Window attributes are changed after show(), once the dialog window exists. The dialog
        // sits at the bottom, spans the full display width and is drawn at 0.8 opacity.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 0.8f;
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(layoutParams);
    }


    /**
     * 打开本地相册选择图片
     */
    protected void openPhotos() {
        printLogi("打开相册选择照片");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 4 sends the picked image to cropImageUri2, whose result comes back as
        // request 5.
        startActivityForResult(intent, 4);
    }

    /**
     * 打开相机拍照
     */
    protected void openCamera() {
        printLogi("打开照相机拍照");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", createIconPathTemp());
        } else {
            imageUri = Uri.fromFile(createIconPathTemp());
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置拍照后图片保存的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 2 starts the crop step with request 3 in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * 创建头像临时存放文件，失败时返回null
     */
    private File createIconPathTemp() {
        // Path is TEMP_PATH/userName/<generated file name> under external storage;
        // getUseiIconRelativePath creates the folders first.
        userIconPathTemp = new File(Environment.getExternalStorageDirectory(), getUseiIconRelativePath(FileUtils.getFileName()));
        try {
            // createNewFile returns false when the file already exists, and the file is still
            // returned in that case; only an IOException yields null.
            userIconPathTemp.createNewFile();
            printLogi("userIconPathTemp 创建成功");
            return userIconPathTemp;
        } catch (IOException e) {
            printLogi("头像文件创建失败 " + e.toString());
            return null;
        }

    }


    /**
     * 删除临时存放头像的文件
     */
    private void deleteTempIconPath() {
        // Besides removing the file, this clears imageUri, so a late camera or crop result finds
        // no Uri and does nothing.
        if (null != userIconPathTemp && userIconPathTemp.exists()) {
            userIconPathTemp.delete();
            printLogi("userIconPathTemp 删除成功");
            this.imageUri = null;
        } else {
            printLogi("userIconPathTemp 不存在");
        }

    }

    /**
     * 进入自带的图片裁剪
     */
    private void cropImageUri(Uri uri, int i) {
        printLogi("裁剪图片");
        // The crop writes its result back over the same Uri it reads, at 300 by 300 with
        // return-data off, so the handler for request 3 reads the image from imageUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read and write the content Uri from the FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时访问授权
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 临时访问授权
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出图片大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 输出图片的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, i);
    }

    /***
     * 裁剪图片2
     */
    private void cropImageUri2(Uri uri) {
        printLogi("裁剪图片2");
        // Unlike cropImageUri, no output Uri is given and return-data is on, so the 500 by 500
        // bitmap comes back in the result's extras under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时访问授权
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 临时访问授权
        }
        //裁剪框的比例，1：1
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 5);
    }

    /**
     * 回调获取的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        printLogi("返回结果");
        printLogi("data = " + data);
        // Camera flow: 2 starts the crop, and 3 loads the cropped file from imageUri. Gallery
        // flow: 4 starts the second crop, and 5 reads the bitmap from the extras.
        switch (requestCode) {
            //选择相册之后的处理
            case 1:
                printLogi("1 图片来自相册选择");
                if (null != imageUri) {
                    setImageView(imageUri);
                }
                break;
            //拍照之后的处理
            case 2:
                printLogi("2 图片来自相机拍照");
                if (null != imageUri) {
                    cropImageUri(imageUri, 3);
                }
                break;

            //裁剪之后的处理
            case 3:
                printLogi("3 取得裁剪后的图片");
                // Case 3 needs a result Intent as well as imageUri; the image itself is read from
                // imageUri.
                if (null != imageUri && null != data) {
                    setImageView(imageUri);
                }
                break;

            case 4:
                printLogi("4 从相册选择的图片");
                if (null != data) {
                    // The picked image's content Uri is handed to the crop intent.
                    Uri uri = data.getData();
                    cropImageUri2(uri);
                }

                break;
            case 5:
                printLogi("5 从相册选择的图片");
                if (null != data) {
                    setImageView(data);
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过图片Uri 为头像设置图片
     */
    private void setImageView(Uri data) {
        // Decodes the Uri, shows the bitmap, caches it and starts the upload; a null Uri, a failed
        // decode or a zero size stops before any of this.
        if (null == data) {
            return;
        }
        printLogi("设置图片到View");
        Bitmap bitmap = decodeUriAsBitmap(data);
        if (null != bitmap) {
            int bitmapSize = FileUtils.getBitmapSize(bitmap);
            printLogi("bitmapsize = " + bitmapSize);
            if (bitmapSize == 0) {
                return;
            }
            BitmapDrawable userIconDrawable = new BitmapDrawable(bitmap);
            personalInfo_userIcon.setImageDrawable(userIconDrawable);
            // The cache must be written before the upload, because uploadUserIcon reads the file
            // at the path saveUserIcon stores in App.
            saveUserIcon(userIconDrawable);
            uploadUserIcon();
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadUserIcon() {

        // Runs on its own thread and ignores the result of uploadFile, so the screen shows no
        // upload success or failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUpload.uploadFile(new File(Environment.getExternalStorageDirectory(), App.getUserIconPath()), HttpGetConstast.BASE_URL + "/api.php/Users/updateUserHeadImage");
            }
        }).start();
    }


    /**
     * 通过裁剪返回的data 为头像设置图片
     */
    private void setImageView(Intent data) {
        printLogi("设置图片到View");
        // The bitmap comes from the "data" extra that cropImageUri2 asked for through return-data.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bitmap = extras.getParcelable("data");
            BitmapDrawable userIconDrawable = new BitmapDrawable(bitmap);
            personalInfo_userIcon.setImageDrawable(userIconDrawable);
            saveUserIcon(userIconDrawable);
            uploadUserIcon();
        }
    }


    /**
     * 获取图片Uri 返回bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Only a failed open or close is caught. Null is returned then, and also when the
            // stream cannot be decoded.
            bitmap = BitmapFactory.decodeStream(in);
            printLogi("解析Bitmap图片成功");
        } catch (IOException e) {
            printLogi("找不到文件 " + e.toString());
        }
        return bitmap;
    }

    /**
     * 缓存图片
     */
    private void saveUserIcon(Drawable drawable) {
        // Writes the drawable to TEMP_PATH/userName/usericon.png, records that relative path in
        // App, then deletes the camera temp file and clears imageUri.
        printLogi("缓存图标");
        if (null == drawable) {
            return;
        }
        String useiIconRelativePath = getUseiIconRelativePath(USER_ICON);
        FileUtils.copyFile(IOFormat.getInstance().drawable2InputStream(drawable), useiIconRelativePath);
        App.setUserIconPath(useiIconRelativePath);
        deleteTempIconPath();
    }

    /**
     * 获取图标相对路径
     * IconLoadDemo/userName/fileName
     */
    private String getUseiIconRelativePath(String fileName) {
        // A new buffer each call, so results never carry over between calls. Example: TEMP_PATH
        // "tmp", user "u" and file "usericon.png" give "tmp/u/usericon.png".
        pathSB = new StringBuffer();
        pathSB.append(App.TEMP_PATH);
        pathSB.append(File.separator);
        pathSB.append(App.getUserName());

        // Only the folder part is created, before the file name is appended.
        File file = new File(Environment.getExternalStorageDirectory(), pathSB.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        pathSB.append(File.separator);
        pathSB.append(fileName);
        return pathSB.toString();
    }


    /**
     * Writes the message at debug level under the fixed "zhangh" tag.
     */
    private void printLogi(String s) {
        Log.d("zhangh", s);
    }

    /**
     * Every picker listener follows one pattern: show the label array as a list and store which +
     * 1, so the stored code never collides with 0 for nothing picked. Example: tapping the third
     * item stores 3 and shows "2".
     */
    class cannot_complete_iadlAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("夜间总的睡眠时间:").setItems(cannot_complete_iadl, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_cannot_complete_iadl_value);
                    cannot_complete_iadl_index = which + 1;
                    textView_value.setText(cannot_complete_iadl[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class total_sleep_time_at_nightAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "8小时" (which 3) stores 4.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("夜间总的睡眠时间:").setItems(total_sleep_time_at_night, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_total_sleep_time_at_night_value);
                    total_sleep_time_at_night_index = which + 1;
                    textView_value.setText(total_sleep_time_at_night[which]);
                    dialog.dismiss();
                }
            }).show();
        }
    }

    class SiestaAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "1小时" (which 2) stores 3.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("午睡:").setItems(siesta, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_siesta_value);
                    siesta_index = which + 1;
                    textView_value.setText(siesta[which]);
                    dialog.dismiss();
                }
            }).show();
        }
    }

    class DrinkAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "2次/周" (which 2) stores 3.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("饮酒:").setItems(drink, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_drink_value);
                    drink_index = which + 1;
                    textView_value.setText(drink[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class SmokeMoreAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "无" (which 0) stores 1, not 0, so "no smoking" is still a picked
            // answer.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("吸烟:").setItems(smoke_more, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_smoke_more_value);
                    smoke_more_index = which + 1;
                    textView_value.setText(smoke_more[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class ldlAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "不明确" (which 3) stores 4.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("低密度脂蛋白:").setItems(ldl, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_ldl_value);
                    ldl_index = which + 1;
                    textView_value.setText(ldl[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class CholesterolAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "高" (which 1) stores 2.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("胆固醇:").setItems(cholesterol, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_cholesterol_value);
                    cholesterol_index = which + 1;
                    textView_value.setText(cholesterol[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class TriglycerideAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "低" (which 2) stores 3.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("甘油三酯:").setItems(triglyceride, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_triglyceride_value);
                    triglyceride_index = which + 1;
                    textView_value.setText(triglyceride[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class Diabetic_retinopathyAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "无" (which 1) stores 2.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("糖尿病视网膜病变:").setItems(diabetic_retinopathy, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_diabetic_retinopathy_value);
                    diabetic_retinopathy_index = which + 1;
                    textView_value.setText(diabetic_retinopathy[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class FbgAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping ">10.0" (which 6) stores 7.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("空腹血糖(mmol/L):").setItems(fbg, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_fbg_value);
                    fbg_index = which + 1;
                    textView_value.setText(fbg[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class EducationAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "本科" (which 4) stores 5.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("教育程度:").setItems(education, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_education_value);
                    education_index = which + 1;
                    textView_value.setText(education[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class BloodTypeAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "AB" (which 3) stores 4.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("血型:").setItems(blood_type, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_blood_type_value);
                    blood_type_index = which + 1;
                    textView_value.setText(blood_type[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    class AgeGroupAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Example: tapping "60-66岁" (which 3) stores 4.
            new android.app.AlertDialog.Builder(FxpgActivity.this).setTitle("年龄段(岁):").setItems(age_group, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    TextView textView_value = (TextView) findViewById(R.id.tv_age_group_value);
                    age_group_index = which + 1;
                    textView_value.setText(age_group[which]);

                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * InputFilter that judges each edit by appending the new text to the whole current text and
     * parsing the result as a number.
     */
    public class EditInputFilter implements InputFilter {

        /**
         * 最大输入值
         **/
        public static final int MAX_VALUE = 150;

        Pattern p = Pattern.compile("[0-9]*");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String dValue = dest.toString();

            System.out.println(dValue);

            // An empty source is a deletion; returning null keeps the change unchanged.
            if ("".equals(source.toString())) {
                return null;
            }

            p.matcher(source);
            // Example: text "14" plus typed "9" gives 149 and is accepted; "15" plus "0" gives 150
            // and is refused. A source that does not parse as a number makes parseDouble throw.
            if (!source.toString().equals("") && Double.parseDouble(dValue + source.toString()) >= 150.0) {
                ToastTool.showToastShort(FxpgActivity.this, "你输入的年龄信息有误！");

                // Returning the replaced slice refuses the edit; for a plain insertion dstart
                // equals dend, so the slice is empty and the typed text is dropped.
                return dest.subSequence(dstart, dend);
            }
            // For a plain insertion the slice is empty, so this returns just the typed text and
            // the edit goes through as typed.
            return dest.subSequence(dstart, dend) + source.toString();

        }

    }
}

/*
 * Loads the signed-in user's profile and a set of health questionnaire answers from the server,
 * fills an edit form with them, and sends the edited form back. It also lets the user replace the
 * avatar from the gallery or the camera. getUserInfo sets request_type to 0 and starts a
 * background request. parse copies the JSON into static fields on App and posts COMPLETED, and the
 * handler then calls initContent, which reads App back into the views and into this activity's
 * code and index fields. Radio groups and list dialogs update those fields, and saveUserInfo sends
 * them with request_type 1. The avatar flow goes through onActivityResult: pick or capture, crop,
 * then show, cache and upload.
 */
package com.rendanix.cognitiontestupdate;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as the click listener for the save button and the head and area rows, as the
 * ResultCallback whose methods only stop the loading view, and as the parser for both requests'
 * response bodies.
 */
public class PersonInfoEditActivity extends BaseActivity implements View.OnClickListener, ResultCallback, PhalApiClientParser {

    private Button edit;
    /**
     * Every group shares mChangeRadio, which tells the groups apart by identity and writes the
     * matching code field.
     */
    public RadioGroup radioGroup,radioGroupTnb, radioGroupTnbValue, radioGroupWeight, radioGroupTlhd;
    public RadioButton radioMale, radioFemale, radioTnbYes, radioTnbNo, radioTlhd1, radioTlhd2, radioTlhd3,radioSleepYes,radioSleepNo;
    public RadioButton radioTnb1, radioTnb2, radioTnb3, radioWeight1, radioWeight2, radioWeight3, radioWeight4, radioWeight5, radioWeight6;
    private LoadingView loadingView;
    private Button bottomOpenPhtots, bottomOpenCamera, bottomHideMenu;
    /**
     * Set by createIconPathTemp as the capture or crop target, and removed by deleteTempIconPath
     * once saveUserIcon has cached the picture.
     */
    private File userIconPathTemp;   //用完之后删除
    private Drawable userIconDrawable;
    /**
     * Target Uri passed as EXTRA_OUTPUT to the gallery, camera and crop intents. onActivityResult
     * reads the result from it, and deleteTempIconPath sets it back to null.
     */
    private Uri imageUri;
    /**
     * Rebuilt from empty on every getUseiIconRelativePath call, so nothing carries over between
     * paths.
     */
    private StringBuffer pathSB;
    private static final String USER_ICON = "usericon.png";
    /**
     * tnbValue, weightValue and tlhdValue hold the codes picked on their radio groups, and
     * saveUserInfo sends them as mellitus, weight and activity. smokeValue and sleepValue are sent
     * as smoke and sleep.
     */
    private String gxyValue, tnbValue, weightValue, smokeValue, tlhdValue,sleepValue;
    private PhalApiClient client;
    /**
     * Values of Message.what that parse posts and the handler switches on.
     */
    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * Written by parse before it posts ERROR. The handler shows it only when it is non-null.
     */
    private String error_msg = null;
    /**
     * Start empty and are overwritten from App in initContent.
     */
    private String nickname = "", age = "", mobile = "", job = "", nation = "", region = "", sexId = "";
    private RoundImageView personalInfo_userIcon;  //圆形imageview
    /**
     * Taken from the "show" intent extra, with true as the default. When it is false, onCreate
     * hides the basic-information rows and shows only the questionnaire part.
     */
    public boolean isShow=true;private View view;private String sleepTimeValue;
    /**
     * 0 means the pending request is the profile fetch and 1 means the save. parse and the handler
     * read it when the response arrives, so it must still hold the value set by the call that
     * started that request.
     */
    private int request_type = 0;private RelativeLayout loadUserIcon;
    /**
     * Each index uses the same encoding. 0 means unset, and n means the label at position n-1 in
     * the array of the same name. saveUserInfo sends them as decimal strings, and the response
     * branch of parse stores them in App the same way.
     */
    private int age_group_index, blood_type_index, education_index, fbg_index, diabetic_retinopathy_index, triglyceride_index, cholesterol_index, ldl_index, smoke_more_index, drink_index, siesta_index, total_sleep_time_at_night_index, cannot_complete_iadl_index, blood_press_index;
    /**
     * Labels for age_group_index. Index 1 shows "小于40岁" and index 8 shows "80岁以上".
     */
    private String[] age_group = {"小于40岁", "40-49岁", "50-59岁", "60-66岁", "66-70岁", "71-75岁", "76-80岁", "80岁以上"};
    private String[] blood_type = {"A", "B", "O", "AB", "不明"};
    private String[] education = {"小学", "初中", "高中", "大专", "本科", "硕士", "博士"};
    /**
     * Labels for blood_press_index, which is sent under the hypertension key. Valid indexes run
     * from 1 to 9.
     */
    private String[] blood_press = {"<90/60", "90-99/61-65", "100-119/66-69", "120-129/70-79", "130-139/80-90", "140-149/90-95", "150-159/96-99", "160-180/100-110", ">180/110"};
    private String[] fbg = {"≤4.0", "4.1-5.0", "5.1-6.0", "6.1-6.9", "7.0-8.0", "8.1-10.0", ">10.0"};
    private String[] diabetic_retinopathy = {"有", "无"};
    private String[] triglyceride = {"正常", "高", "低", "不明确"};
    private String[] cholesterol = {"正常", "高", "低", "不明确"};
    private String[] ldl = {"正常", "高", "低", "不明确"};
    private String[] smoke_more = {"无", "半包/日", "1包/日", "2包/日", "2包以上/日"};
    private String[] drink = {"无", "1次/周", "2次/周", "3次/周", "3次以上/周"};
    private String[] siesta = {"无", "0.5小时", "1小时", "2小时"};
    private String[] total_sleep_time_at_night = {"≤5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "10小时以上"};
    /**
     * The last label covers every count of three or more, so index 4 shows "3项以上".
     */
    private String[] cannot_complete_iadl = {"0", "1", "2", "3项以上"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("appdebug", "PersonInfoEditActivity onCreate");
        // Read before the layout is set. It is used only further down this method to choose which
        // rows stay visible and which title is shown.
        isShow=getIntent().getBooleanExtra("show",true);
        setContentView(R.layout.activity_person_info_edit);

        // Must exist before getUserInfo, which starts it, and before any response, which stops it.
        loadingView = new LoadingView(PersonInfoEditActivity.this);
        initTitle();
        // initView must run before addListener because addListener dereferences edit, which
        // initView assigns.
        initView();
        addListener();

        // With no network the method returns before getUserInfo, so initContent never runs and the
        // form keeps its layout defaults.
        if (!CommhelperUtil.isNetworkAvailable(PersonInfoEditActivity.this)) {
            ToastTool.showToast(PersonInfoEditActivity.this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }

       // Returns at once. The form is filled only later, when the handler receives COMPLETED, so
       // the row hiding below happens before any data arrives.
       getUserInfo();
       // These rows hold the personal fields and the radio groups for the Tnb questions. Hiding
       // them leaves the questionnaire rows, and the title switches to "风险评估".
       if (isShow == false) {
           findViewById(R.id.ll_head).setVisibility(View.GONE);
           findViewById(R.id.iv_line_0).setVisibility(View.GONE);
           findViewById(R.id.ll_info).setVisibility(View.GONE);
           findViewById(R.id.iv_line).setVisibility(View.GONE);
           findViewById(R.id.ll_name).setVisibility(View.GONE);
           findViewById(R.id.iv_line_2).setVisibility(View.GONE);
           findViewById(R.id.ll_age).setVisibility(View.GONE);
           findViewById(R.id.iv_line_4).setVisibility(View.GONE);
           findViewById(R.id.ll_phone).setVisibility(View.GONE);
           findViewById(R.id.iv_line_5).setVisibility(View.GONE);
           findViewById(R.id.ll_job).setVisibility(View.GONE);
           findViewById(R.id.iv_line_6).setVisibility(View.GONE);
           findViewById(R.id.ll_area).setVisibility(View.GONE);
           findViewById(R.id.iv_line_7).setVisibility(View.GONE);
           findViewById(R.id.ll_nation).setVisibility(View.GONE);
           findViewById(R.id.iv_line_8).setVisibility(View.GONE);
           findViewById(R.id.ll_else).setVisibility(View.GONE);
           findViewById(R.id.iv_line_9).setVisibility(View.GONE);
           findViewById(R.id.ll_diabetes).setVisibility(View.GONE);
           findViewById(R.id.ll_diabetes_value).setVisibility(View.GONE);
           setTitleNameByString("风险评估");
       }else{
           setTitleNameByString(getString(R.string.string_title_personinfoedit));
       }
    }

    /**
     * Runs only from the handler after a successful fetch, so App already holds the server values.
     * It copies them into the text fields and this activity's fields, and then lets each init
     * method check its radio button or set its label.
     */
    private void initContent() {
        //基本信息
        nickname = App.nickname;
        ((EditText) findViewById(R.id.et_name)).setText(nickname);
        age = App.age;
        ((EditText) findViewById(R.id.et_age)).setText(age);
        // Limits the age field to digits with a value below EditInputFilter.MAX_VALUE. Age text
        // already set from App is not filtered because the filter is added afterwards.
        InputFilter[] filters={new EditInputFilter()};
        ((EditText) findViewById(R.id.et_age)).setFilters(filters);
        initSex();
        initTnb();
        initWeight();
        initTlhd();
        mobile = App.mobile;
        ((EditText) findViewById(R.id.et_phone)).setText(mobile);
        job = App.job;
        ((EditText) findViewById(R.id.et_job)).setText(job);
        nation = App.nation;
        ((EditText) findViewById(R.id.et_nation)).setText(nation);
        // parse left a display label in sleepTimeValue. This line replaces it with the raw
        // sleep_time text from App, so the edit field shows the number and not the label.
        sleepTimeValue = App.sleepTimeValue;
        // A JSON null read with org.json getString arrives as the text "null". It is shown as an
        // empty field and not as that word.
        if (App.sleepTimeValue.equals("null")) {
            sleepTimeValue = "";
        }
        ((EditText) findViewById(R.id.et_sleep_time_value)).setText(sleepTimeValue);
        //其他信息
        initAgeGroup();
        // Each of these calls shows the label for the stored index and attaches the list dialog
        // that changes it.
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
    }
    /**
     * App.blood_press must be a decimal string. For example, "3" sets blood_press_index to 3 and
     * shows blood_press[2], "100-119/66-69". "0" sets the index to 0 and leaves the layout text. A
     * null or empty value leaves blood_press_index unchanged.
     */
    private void initBloodPress() {
        TextView blood_press_value = (TextView) findViewById(R.id.tv_blood_press_value);
        if (App.blood_press != null && App.blood_press.length() > 0) {
            blood_press_index = Integer.parseInt(App.blood_press);
            if (blood_press_index > 0) {
                blood_press_value.setText(blood_press[Integer.parseInt(App.blood_press) - 1]);
            }
        }
        // Attached whether or not a value was loaded, so an unset row can still be chosen.
        blood_press_value.setOnClickListener(new blood_pressAlertClickListener());
    }

    /**
     * Shows blood_press as a list. The tapped position is 0-based and is stored plus one to match
     * the encoding in initBloodPress. Tapping "120-129/70-79" (which = 3) stores 4.
     */
    class blood_pressAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("血压水平:");
            ad.setItems(blood_press, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blood_press_index = which + 1;
                    // The row is looked up again by id because no reference to it is kept in a
                    // field.
                    TextView blood_press_value = (TextView) findViewById(R.id.tv_blood_press_value);
                    blood_press_value.setText(blood_press[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * Same encoding as the other rows. "1" shows "0" and "4" shows "3项以上". A value of 0 leaves the
     * layout text.
     */
    private void initcannot_complete_iadl() {
        TextView cannot_complete_iadl_value = (TextView) findViewById(R.id.tv_cannot_complete_iadl_value);
        if (App.cannot_complete_iadl != null && App.cannot_complete_iadl.length() > 0) {
            cannot_complete_iadl_index = Integer.parseInt(App.cannot_complete_iadl);
            if (cannot_complete_iadl_index > 0) {
                cannot_complete_iadl_value.setText(cannot_complete_iadl[Integer.parseInt(App.cannot_complete_iadl) - 1]);
            }
        }
        cannot_complete_iadl_value.setOnClickListener(new cannot_complete_iadlAlertClickListener());
    }

    /**
     * Stores the tapped position plus one in cannot_complete_iadl_index and shows that label.
     */
    class cannot_complete_iadlAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("夜间总的睡眠时间:");
            ad.setItems(cannot_complete_iadl, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cannot_complete_iadl_index = which + 1;
                    TextView cannot_complete_iadl_value = (TextView) findViewById(R.id.tv_cannot_complete_iadl_value);
                    cannot_complete_iadl_value.setText(cannot_complete_iadl[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "1" shows "≤5小时", and "7" shows the last label, "10小时以上".
     */
    private void inittotal_sleep_time_at_night() {
        TextView total_sleep_time_at_night_value = (TextView) findViewById(R.id.tv_total_sleep_time_at_night_value);
        if (App.total_sleep_time_at_night != null && App.total_sleep_time_at_night.length() > 0) {
            total_sleep_time_at_night_index = Integer.parseInt(App.total_sleep_time_at_night);
            if (total_sleep_time_at_night_index > 0) {
                total_sleep_time_at_night_value.setText(total_sleep_time_at_night[Integer.parseInt(App.total_sleep_time_at_night) - 1]);
            }
        }
        total_sleep_time_at_night_value.setOnClickListener(new total_sleep_time_at_nightAlertClickListener());
    }

    /**
     * Tapping "8小时" (which = 3) stores 4 in total_sleep_time_at_night_index.
     */
    class total_sleep_time_at_nightAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("夜间总的睡眠时间:");
            ad.setItems(total_sleep_time_at_night, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    total_sleep_time_at_night_index = which + 1;
                    TextView total_sleep_time_at_night_value = (TextView) findViewById(R.id.tv_total_sleep_time_at_night_value);
                    total_sleep_time_at_night_value.setText(total_sleep_time_at_night[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "1" shows "无" and "2" shows "0.5小时". The index counts labels, not hours.
     */
    private void initSiesta() {
        TextView siesta_value = (TextView) findViewById(R.id.tv_siesta_value);
        if (App.siesta != null && App.siesta.length() > 0) {
            siesta_index = Integer.parseInt(App.siesta);
            if (siesta_index > 0) {
                siesta_value.setText(siesta[Integer.parseInt(App.siesta) - 1]);
            }
        }
        siesta_value.setOnClickListener(new SiestaAlertClickListener());
    }

    /**
     * Tapping "2小时" (which = 3) stores siesta_index 4.
     */
    class SiestaAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("午睡:");
            ad.setItems(siesta, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    siesta_index = which + 1;
                    TextView siesta_value = (TextView) findViewById(R.id.tv_siesta_value);
                    siesta_value.setText(siesta[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "1" means "无" and "5" means "3次以上/周".
     */
    private void initDrink() {
        TextView drink_value = (TextView) findViewById(R.id.tv_drink_value);
        if (App.drink != null && App.drink.length() > 0) {
            drink_index = Integer.parseInt(App.drink);
            if (drink_index > 0) {
                drink_value.setText(drink[Integer.parseInt(App.drink) - 1]);
            }
        }
        drink_value.setOnClickListener(new DrinkAlertClickListener());
    }

    /**
     * Stores drink_index as position plus one. Tapping "2次/周" (which = 2) stores 3.
     */
    class DrinkAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("饮酒:");
            ad.setItems(drink, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    drink_index = which + 1;
                    TextView drink_value = (TextView) findViewById(R.id.tv_drink_value);
                    drink_value.setText(drink[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * App.smoke_more comes from the server's "smoke" key in parse, the same key read into
     * App.smokeValue. For example, "3" shows "1包/日".
     */
    private void initSmoke_more() {
        TextView smoke_more_value = (TextView) findViewById(R.id.tv_smoke_more_value);
        if (App.smoke_more != null && App.smoke_more.length() > 0) {
            smoke_more_index = Integer.parseInt(App.smoke_more);
            if (smoke_more_index > 0) {
                smoke_more_value.setText(smoke_more[Integer.parseInt(App.smoke_more) - 1]);
            }
        }
        smoke_more_value.setOnClickListener(new SmokeMoreAlertClickListener());
    }

    /**
     * Tapping "半包/日" (which = 1) stores smoke_more_index 2, and that value is sent under the smoke
     * key.
     */
    class SmokeMoreAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("吸烟:");
            ad.setItems(smoke_more, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    smoke_more_index = which + 1;
                    TextView smoke_more_value = (TextView) findViewById(R.id.tv_smoke_more_value);
                    smoke_more_value.setText(smoke_more[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * ldl, cholesterol and triglyceride use the same four labels, so "4" shows "不明确" in each of
     * them.
     */
    private void initldl() {
        TextView ldl_value = (TextView) findViewById(R.id.tv_ldl_value);
        if (App.ldl != null && App.ldl.length() > 0) {
            ldl_index = Integer.parseInt(App.ldl);
            if (ldl_index > 0) {
                ldl_value.setText(ldl[Integer.parseInt(App.ldl) - 1]);
            }
        }
        ldl_value.setOnClickListener(new ldlAlertClickListener());
    }

    /**
     * Stores ldl_index as the tapped position plus one.
     */
    class ldlAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("低密度脂蛋白:");
            ad.setItems(ldl, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ldl_index = which + 1;
                    TextView ldl_value = (TextView) findViewById(R.id.tv_ldl_value);
                    ldl_value.setText(ldl[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "2" shows "高". Index 0 leaves the layout text.
     */
    private void initCholesterol() {
        TextView cholesterol_value = (TextView) findViewById(R.id.tv_cholesterol_value);
        if (App.cholesterol != null && App.cholesterol.length() > 0) {
            cholesterol_index = Integer.parseInt(App.cholesterol);
            if (cholesterol_index > 0) {
                cholesterol_value.setText(cholesterol[Integer.parseInt(App.cholesterol) - 1]);
            }
        }
        cholesterol_value.setOnClickListener(new CholesterolAlertClickListener());
    }

    /**
     * Tapping "低" (which = 2) stores cholesterol_index 3.
     */
    class CholesterolAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("胆固醇:");
            ad.setItems(cholesterol, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cholesterol_index = which + 1;
                    TextView cholesterol_value = (TextView) findViewById(R.id.tv_cholesterol_value);
                    cholesterol_value.setText(cholesterol[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * Reads App.triglyceride with the same 1-based encoding as the other list rows.
     */
    private void initTriglyceride() {
        TextView triglyceride_value = (TextView) findViewById(R.id.tv_triglyceride_value);
        if (App.triglyceride != null && App.triglyceride.length() > 0) {
            triglyceride_index = Integer.parseInt(App.triglyceride);
            if (triglyceride_index > 0) {
                triglyceride_value.setText(triglyceride[Integer.parseInt(App.triglyceride) - 1]);
            }
        }
        triglyceride_value.setOnClickListener(new TriglycerideAlertClickListener());
    }

    /**
     * Stores triglyceride_index as the tapped position plus one.
     */
    class TriglycerideAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("甘油三酯:");
            ad.setItems(triglyceride, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    triglyceride_index = which + 1;
                    TextView triglyceride_value = (TextView) findViewById(R.id.tv_triglyceride_value);
                    triglyceride_value.setText(triglyceride[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * Only two labels exist here. "1" shows "有", "2" shows "无", and 0 stays unset.
     */
    private void initDiabetic_retinopathy() {
        TextView diabetic_retinopathy_value = (TextView) findViewById(R.id.tv_diabetic_retinopathy_value);
        if (App.diabetic_retinopathy != null && App.diabetic_retinopathy.length() > 0) {
            diabetic_retinopathy_index = Integer.parseInt(App.diabetic_retinopathy);
            if (diabetic_retinopathy_index > 0) {
                diabetic_retinopathy_value.setText(diabetic_retinopathy[Integer.parseInt(App.diabetic_retinopathy) - 1]);
            }
        }
        diabetic_retinopathy_value.setOnClickListener(new Diabetic_retinopathyAlertClickListener());
    }

    /**
     * Tapping "无" (which = 1) stores 2, so the answer "no" is sent as 2, not 0.
     */
    class Diabetic_retinopathyAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("糖尿病视网膜病变:");
            ad.setItems(diabetic_retinopathy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    diabetic_retinopathy_index = which + 1;
                    TextView diabetic_retinopathy_value = (TextView) findViewById(R.id.tv_diabetic_retinopathy_value);
                    diabetic_retinopathy_value.setText(diabetic_retinopathy[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "1" shows "≤4.0" and "7" shows ">10.0".
     */
    private void initFbg() {
        TextView fbg_value = (TextView) findViewById(R.id.tv_fbg_value);
        if (App.fbg != null && App.fbg.length() > 0) {
            fbg_index = Integer.parseInt(App.fbg);
            if (fbg_index > 0) {
                fbg_value.setText(fbg[Integer.parseInt(App.fbg) - 1]);
            }
        }
        fbg_value.setOnClickListener(new FbgAlertClickListener());
    }

    /**
     * Tapping "6.1-6.9" (which = 3) stores fbg_index 4.
     */
    class FbgAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("空腹血糖(mmol/L):");
            ad.setItems(fbg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fbg_index = which + 1;
                    TextView fbg_value = (TextView) findViewById(R.id.tv_fbg_value);
                    fbg_value.setText(fbg[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "5" shows "本科".
     */
    private void initEducation() {
        TextView education_value = (TextView) findViewById(R.id.tv_education_value);
        if (App.education != null && App.education.length() > 0) {
            education_index = Integer.parseInt(App.education);
            if (education_index > 0) {
                education_value.setText(education[Integer.parseInt(App.education) - 1]);
            }
        }
        education_value.setOnClickListener(new EducationAlertClickListener());
    }

    /**
     * Stores education_index as the tapped position plus one.
     */
    class EducationAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("教育程度:");
            ad.setItems(education, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    education_index = which + 1;
                    TextView education_value = (TextView) findViewById(R.id.tv_education_value);
                    education_value.setText(education[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "5" shows "不明".
     */
    private void initBloodType() {
        TextView blood_type_value = (TextView) findViewById(R.id.tv_blood_type_value);
        if (App.blood_type != null && App.blood_type.length() > 0) {
            blood_type_index = Integer.parseInt(App.blood_type);
            if (blood_type_index > 0) {
                blood_type_value.setText(blood_type[Integer.parseInt(App.blood_type) - 1]);
            }
        }
        blood_type_value.setOnClickListener(new BloodTypeAlertClickListener());
    }

    /**
     * Tapping "O" (which = 2) stores blood_type_index 3.
     */
    class BloodTypeAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("血型:");
            ad.setItems(blood_type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blood_type_index = which + 1;
                    TextView blood_type_value = (TextView) findViewById(R.id.tv_blood_type_value);
                    blood_type_value.setText(blood_type[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * "1" shows "小于40岁". This bracket is separate from the free-text age field.
     */
    private void initAgeGroup() {
        TextView age_group_value = (TextView) findViewById(R.id.tv_age_group_value);
        if (App.age_group != null && App.age_group.length() > 0) {
            age_group_index = Integer.parseInt(App.age_group);
            if (age_group_index > 0) {
                age_group_value.setText(age_group[Integer.parseInt(App.age_group) - 1]);
            }
        }
        age_group_value.setOnClickListener(new AgeGroupAlertClickListener());
    }

    /**
     * Tapping "60-66岁" (which = 3) stores age_group_index 4.
     */
    class AgeGroupAlertClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder ad = new AlertDialog.Builder(PersonInfoEditActivity.this);
            ad.setTitle("年龄段(岁):");
            ad.setItems(age_group, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    age_group_index = which + 1;
                    TextView age_group_value = (TextView) findViewById(R.id.tv_age_group_value);
                    age_group_value.setText(age_group[which]);
                    dialog.dismiss();
                }

            });
            ad.show();
        }
    }

    /**
     * App.sex must be non-null. "0" checks the male button and "1" the female one. Any other value
     * checks neither and leaves sexId as it was, empty unless the user has picked a sex.
     */
    private void initSex() {
        if (App.sex.equals("0")) {
            sexId = "0";
            radioMale.setChecked(true);
            radioFemale.setChecked(false);
        } else if (App.sex.equals("1")) {
            sexId = "1";
            radioMale.setChecked(false);
            radioFemale.setChecked(true);
        }
    }

    /**
     * "0" checks radioTnbNo. "1" to "3" check radioTnbYes plus the first, second or third button
     * of the value group. For any other value no button changes and tnbValue keeps what parse left
     * in it.
     */
    private void initTnb() {
        if (App.tnbValue.equals("0")) {
            tnbValue = "0";
            radioTnbYes.setChecked(false);
            radioTnbNo.setChecked(true);
        } else if (App.tnbValue.equals("1")) {
            tnbValue = "1";
            radioTnbYes.setChecked(true);
            radioTnbNo.setChecked(false);
            radioTnb1.setChecked(true);
            radioTnb2.setChecked(false);
            radioTnb3.setChecked(false);
        } else if (App.tnbValue.equals("2")) {
            tnbValue = "2";
            radioTnbYes.setChecked(true);
            radioTnbNo.setChecked(false);
            radioTnb1.setChecked(false);
            radioTnb2.setChecked(true);
            radioTnb3.setChecked(false);
        } else if (App.tnbValue.equals("3")) {
            tnbValue = "3";
            radioTnbYes.setChecked(true);
            radioTnbNo.setChecked(false);
            radioTnb1.setChecked(false);
            radioTnb2.setChecked(false);
            radioTnb3.setChecked(true);
        }
    }

    /**
     * Codes "1" to "6" each check exactly one weight button.
     */
    private void initWeight() {
        if (App.weightValue.equals("1")) {
            weightValue = "1";
            radioWeight1.setChecked(true);
            radioWeight2.setChecked(false);
            radioWeight3.setChecked(false);
            radioWeight4.setChecked(false);
            radioWeight5.setChecked(false);
            radioWeight6.setChecked(false);
        } else if (App.weightValue.equals("2")) {
            weightValue = "2";
            radioWeight1.setChecked(false);
            radioWeight2.setChecked(true);
            radioWeight3.setChecked(false);
            radioWeight4.setChecked(false);
            radioWeight5.setChecked(false);
            radioWeight6.setChecked(false);
        } else if (App.weightValue.equals("3")) {
            weightValue = "3";
            radioWeight1.setChecked(false);
            radioWeight2.setChecked(false);
            radioWeight3.setChecked(true);
            radioWeight4.setChecked(false);
            radioWeight5.setChecked(false);
            radioWeight6.setChecked(false);
        } else if (App.weightValue.equals("4")) {
            weightValue = "4";
            radioWeight1.setChecked(false);
            radioWeight2.setChecked(false);
            radioWeight3.setChecked(false);
            radioWeight4.setChecked(true);
            radioWeight5.setChecked(false);
            radioWeight6.setChecked(false);
        } else if (App.weightValue.equals("5")) {
            weightValue = "5";
            radioWeight1.setChecked(false);
            radioWeight2.setChecked(false);
            radioWeight3.setChecked(false);
            radioWeight4.setChecked(false);
            radioWeight5.setChecked(true);
            radioWeight6.setChecked(false);
        } else if (App.weightValue.equals("6")) {
            weightValue = "6";
            radioWeight1.setChecked(false);
            radioWeight2.setChecked(false);
            radioWeight3.setChecked(false);
            radioWeight4.setChecked(false);
            radioWeight5.setChecked(false);
            radioWeight6.setChecked(true);
        } else {
            // Codes outside 1 to 6, such as "0", are kept as received so that a save sends them
            // back unchanged.
            weightValue = App.weightValue;
        }
    }

    /**
     * Codes "1" to "3" check one of the three buttons. Any other code is copied unchanged into
     * tlhdValue.
     */
    private void initTlhd() {
        if (App.tlhdValue.equals("1")) {
            tlhdValue = "1";
            radioTlhd1.setChecked(true);
            radioTlhd2.setChecked(false);
            radioTlhd3.setChecked(false);
        } else if (App.tlhdValue.equals("2")) {
            tlhdValue = "2";
            radioTlhd1.setChecked(false);
            radioTlhd2.setChecked(true);
            radioTlhd3.setChecked(false);
        } else if (App.tlhdValue.equals("3")) {
            tlhdValue = "3";
            radioTlhd1.setChecked(false);
            radioTlhd2.setChecked(false);
            radioTlhd3.setChecked(true);
        } else {
            tlhdValue = App.tlhdValue;
        }
    }

    //保存信息
    private void saveUserInfo() {
        // Must be set before the request starts so that parse takes the save branch.
        request_type = 1;
        loadingView.setTipMsg("保存用户信息中...");
        loadingView.start();

        // A fresh client replaces the previous one. The thread below reads the field when it runs.
        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/updateUserData");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        // Free-text fields go through the one-argument URLEncoder.encode, which uses the platform
        // default charset. The mobile field and the codes are sent without encoding.
        client.withParams("nickname", URLEncoder.encode(((EditText) findViewById(R.id.et_name)).getText().toString()));
        client.withParams("age", URLEncoder.encode(((EditText) findViewById(R.id.et_age)).getText().toString()));
        client.withParams("sex", sexId);
        client.withParams("mobile", ((EditText) findViewById(R.id.et_phone)).getText().toString());
        client.withParams("job", URLEncoder.encode(((EditText) findViewById(R.id.et_job)).getText().toString()));
        client.withParams("nation", URLEncoder.encode(((EditText) findViewById(R.id.et_nation)).getText().toString()));
        // Region codes come from App, not from the form. The area row only opens
        // RegionListActivity.
        client.withParams("province_code", App.province_code);
        client.withParams("city_code", App.city_code);
        client.withParams("area_code", App.area_code);
        // The blood pressure index is what is sent under the hypertension key.
        client.withParams("hypertension", String.valueOf(blood_press_index));
        client.withParams("mellitus", tnbValue);
        client.withParams("weight", weightValue);
        client.withParams("smoke", smokeValue);
        client.withParams("activity", tlhdValue);
        client.withParams("sleep", sleepValue);
        // Index fields are sent as decimal strings, with 0 for any row that was never set.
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
        // Read at save time and kept in the field so that the save branch of parse copies it into
        // App.
        sleepTimeValue = ((EditText) findViewById(R.id.et_sleep_time_value)).getText().toString();
        client.withParams("sleep_time", sleepTimeValue);

        // The network call runs off the main thread. Its result comes back only through parse and
        // the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                client.request();
            }
        }).start();
    }


    /**
     * Both the getUserData and updateUserData responses pass through this parser, and request_type
     * picks the branch. COMPLETED is posted only for a zero code, after App holds the values; a
     * null body, a non-zero code or a parse failure posts ERROR.
     */
    @Override
    public PhalApiClientResponse parse(String text) {
        LogUtils.d("appdebug", text);

        // A null body becomes a 408 response without touching App state.
        if (text == null) {
            error_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }

        try {
            // A body that is not JSON throws here and ends in the catch below, which posts ERROR.
            JSONObject obj = new JSONObject(text);
            if (obj.getInt("code") == 0) {
                if (request_type == 0) {
                    // Each getString throws if its key is missing. An absent key stops the copy
                    // partway and posts ERROR, and App keeps the fields already assigned.
                    JSONObject data = obj.getJSONObject("data");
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
                    App.uid = data.getString("uid");
                    App.age_group = data.getString("age_group");
                    App.blood_type = data.getString("blood_type");
                    App.education = data.getString("education");
                    App.fbg = data.getString("fbg");
                    App.diabetic_retinopathy = data.getString("diabetic_retinopathy");
                    App.triglyceride = data.getString("triglyceride");
                    App.cholesterol = data.getString("cholesterol");
                    App.ldl = data.getString("ldl");
                    // Only "smoke" is read for the smoking answer. The same value is stored in
                    // App.smoke_more here and in App.smokeValue below.
                    App.smoke_more = data.getString("smoke");
                    App.drink = data.getString("drink");
                    App.siesta = data.getString("siesta");
                    App.total_sleep_time_at_night = data.getString("total_sleep_time_at_night");
                    App.cannot_complete_iadl = data.getString("cannot_complete_iadl");
                    App.blood_press = data.getString("hypertension");
                    App.tnbValue = data.getString("mellitus");
                    // tnbValue, weightValue, smokeValue, tlhdValue and sleepTimeValue get display
                    // labels here, not codes. initTnb, initWeight and initTlhd later put codes back
                    // in the first three, so a later save sends codes.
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

                    // Codes 0 to 6 get labels. For any other code weightValue keeps its previous
                    // contents.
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

                    // Only "0" and "2" get labels. For any other code smokeValue keeps its
                    // previous contents.
                    App.smokeValue = data.getString("smoke");
                    if (App.smokeValue != null) {
                        if (App.smokeValue.equals("0")) {
                            smokeValue = "无";
                        } else if (App.smokeValue.equals("2")) {
                            smokeValue = "有";
                        }
                    }

                    // Codes 1 to 3 get their labels, and anything else, including "0", becomes
                    // "未设置".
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
                    // "0" and the text "null" both become "未设置". Any other value is wrapped, so
                    // "7" becomes "睡眠7个小时".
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
                    // Posted only after every App field above has been assigned, so initContent on
                    // the main thread reads the new values.
                    Message msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);
                } else if (request_type == 1) {
                    // Copies the values just sent into App, so other screens see them without a
                    // new fetch.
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
                    App.blood_press = String.valueOf(blood_press_index);
                    Message msg = new Message();
                    msg.what = COMPLETED;
                    handler.sendMessage(msg);
                }
            } else {
                // The server's msg text becomes the toast shown by the handler.
                error_msg = obj.getString("msg");
                // 显示错误信息
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }

            // The response returned to the client holds the code, data and msg as they arrived.
            return new PhalApiClientResponse(obj.getInt("code"), obj.getString("data"), obj.getString("msg"));

        } catch (Exception e) {
            error_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * The left image closes the screen, and the right button is hidden.
     */
    private void initTitle() {
        backNull();
        setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setRightButtonVisible(View.GONE); // 不显示右边按钮
    }

    /**
     * All three views go to onClick, which tells them apart by id.
     */
    private void addListener() {
        edit.setOnClickListener(this);
        findViewById(R.id.ll_head).setOnClickListener(this);
        findViewById(R.id.ll_area).setOnClickListener(this);
    }

    /**
     * Finds the form views and gives every radio group the same listener. It does not fill values;
     * initContent does that after the fetch.
     */
    private void initView() {
        edit = (Button) findViewById(R.id.btn_edit);
        //性别
        radioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        radioGroup.setOnCheckedChangeListener(mChangeRadio);
        radioMale = (RadioButton) findViewById(R.id.rb_sex_male);
        radioFemale = (RadioButton) findViewById(R.id.rb_sex_female);

        //糖尿病
        radioGroupTnb = (RadioGroup) findViewById(R.id.rg_diabetes);
        radioGroupTnb.setOnCheckedChangeListener(mChangeRadio);
        radioTnbYes = (RadioButton) findViewById(R.id.rb_diabetes_yes);
        radioTnbNo = (RadioButton) findViewById(R.id.rb_diabetes_no);

        radioGroupTnbValue = (RadioGroup) findViewById(R.id.rg_diabetes_value);
        radioGroupTnbValue.setOnCheckedChangeListener(mChangeRadio);
        radioTnb1 = (RadioButton) findViewById(R.id.rb_diabetes_value_1);
        radioTnb2 = (RadioButton) findViewById(R.id.rb_diabetes_value_2);
        radioTnb3 = (RadioButton) findViewById(R.id.rb_diabetes_value_3);

        //体重
        radioGroupWeight = (RadioGroup) findViewById(R.id.rg_weight_value);
        radioGroupWeight.setOnCheckedChangeListener(mChangeRadio);
        radioWeight1 = (RadioButton) findViewById(R.id.rb_weight_value_1);
        radioWeight2 = (RadioButton) findViewById(R.id.rb_weight_value_2);
        radioWeight3 = (RadioButton) findViewById(R.id.rb_weight_value_3);
        radioWeight4 = (RadioButton) findViewById(R.id.rb_weight_value_4);
        radioWeight5 = (RadioButton) findViewById(R.id.rb_weight_value_5);
        radioWeight6 = (RadioButton) findViewById(R.id.rb_weight_value_6);
        //体力活动
        radioGroupTlhd = (RadioGroup) findViewById(R.id.rg_tlhd);
        radioGroupTlhd.setOnCheckedChangeListener(mChangeRadio);
        radioTlhd1 = (RadioButton) findViewById(R.id.rb_tlhd_1);
        radioTlhd2 = (RadioButton) findViewById(R.id.rb_tlhd_2);
        radioTlhd3 = (RadioButton) findViewById(R.id.rb_tlhd_3);

        // App.head_image must be non-null, and an empty value means no avatar is loaded. The image
        // arrives asynchronously and is set in the callback.
        personalInfo_userIcon = (RoundImageView) findViewById(R.id.ll_head_icon);
        if (!App.head_image.equals("")) {
            ImageLoader.getInstance().loadImage(App.head_image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, imageView, loadedImage);
                    personalInfo_userIcon.setImageBitmap(loadedImage);
                }
            });
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Save sends the form, the head row opens the photo menu, and the area row opens region
        // selection.
        switch (v.getId()) {
            case R.id.btn_edit:
                saveUserInfo();
                break;

            case R.id.ll_head:
                showMenuWindow();
                break;

            case R.id.ll_area:
                // When the user comes back, onResume shows the selected region names.
                startActivity(new Intent(this, RegionListActivity.class));
                break;
        }

    }

    /**
     * Writes only codes, never labels. In radioGroupTnb only the "no" button sets a value ("0").
     * Choosing "yes" leaves tnbValue unchanged until a button in radioGroupTnbValue is picked.
     */
    private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Groups are matched by identity against the fields assigned in initView, so a new
            // group needs both a field and a branch here.
            if (group.equals(radioGroup)) {
                if (checkedId == radioMale.getId()) { // 男
                    sexId = "0";
                } else if (checkedId == radioFemale.getId()) { // 女
                    sexId = "1";
                }
            } else if (group.equals(radioGroupTnb)) {
                if (checkedId == radioTnbNo.getId()) { // 糖尿病（无）
                    tnbValue = "0";
                }
            } else if (group.equals(radioGroupTnbValue)) {
                if (checkedId == radioTnb1.getId()) { // 糖尿病（有）
                    tnbValue = "1";
                } else if (checkedId == radioTnb2.getId()) { // 糖尿病（有,值）
                    tnbValue = "2";
                } else if (checkedId == radioTnb3.getId()) { // 糖尿病（有,值）
                    tnbValue = "3";
                }
            } else if (group.equals(radioGroupWeight)) {
                if (checkedId == radioWeight1.getId()) { // 体重（过轻）
                    weightValue = "1";
                } else if (checkedId == radioWeight2.getId()) { // 体重（正常）
                    weightValue = "2";
                } else if (checkedId == radioWeight3.getId()) { // 体重（过重）
                    weightValue = "3";
                } else if (checkedId == radioWeight4.getId()) { // 体重（轻度肥胖）
                    weightValue = "4";
                } else if (checkedId == radioWeight5.getId()) { // 体重（中度肥胖）
                    weightValue = "5";
                } else if (checkedId == radioWeight6.getId()) { // 体重（重度肥胖）
                    weightValue = "6";
                }
            } else if (group.equals(radioGroupTlhd)) {
                if (checkedId == radioTlhd1.getId()) { // 体力活动（轻度）
                    tlhdValue = "1";
                } else if (checkedId == radioTlhd2.getId()) { // 体力活动（中度）
                    tlhdValue = "2";
                } else if (checkedId == radioTlhd3.getId()) { // 体力活动（重度）
                    tlhdValue = "3";
                }
            }

        }

    };

    /**
     * Runs after onCreate and again on return from RegionListActivity, so the area row reflects
     * the newest selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("appdebug", "PersonInfoEditActivity onResume");

        // Joins the three names. If all three are empty it falls back to the region text from the
        // server, and if that is also empty the row is left as it is.
        String districtAreaStr = App.province_name + App.city_name + App.area_name;
        if (districtAreaStr.length() > 0) {
            ((TextView) findViewById(R.id.tv_area)).setText(districtAreaStr);
        } else {
            if (!App.region.equals("")) {
                ((TextView) findViewById(R.id.tv_area)).setText(App.region);
            }
        }
    }

    /**
     * Sends no parameters besides the service path. On success parse fills App and the handler
     * fills the form.
     */
    private void getUserInfo() {
        request_type = 0;
        loadingView.setTipMsg("获取用户信息中...");
        loadingView.start();
        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Users/getUserData");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        new Thread(new Runnable() {

            @Override
            public void run() {
                client.request();
            }
        }).start();
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both callbacks only end the loading view. onError also passes the result to
     * ConnectNetErrorShow.
     */
    @Override
    public void onSuccess(BaseResult baseResult) {
        loadingView.stop();
    }

    @Override
    public void onError(BaseResult baseResult) {
        loadingView.stop();
        ConnectNetErrorShow.showErrorMsg(this, baseResult);
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views for requests that run on other threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                loadingView.stop();
                // request_type 0 fills the form from App, which parse has already filled.
                if (request_type == 0) {
                    initContent();
                } else if (request_type == 1) {
                    // Repeats the App update that the save branch of parse already made, so App
                    // matches the form even if parse was skipped.
                    ToastTool.showToastShort(PersonInfoEditActivity.this, "提交成功！");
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
                    App.blood_press = String.valueOf(blood_press_index);
                }
            }
            // parse sets error_msg before each ERROR it posts.
            if (msg.what == ERROR) {
                // Ends the loading view in every case. Without error_msg there is no toast.
                loadingView.stop();
                if (error_msg != null) {
                    ToastTool.showToastShort(PersonInfoEditActivity.this, error_msg);
                }
            }
        }
    };

    /**
     * Opens PersonInfoActivity and closes this screen so it is not left on the back stack.
     */
    private void goPersonInfo() {
        startActivity(new Intent(PersonInfoEditActivity.this, PersonInfoActivity.class));
        finish();
    }


    /**
     * Closes the screen directly, the same as the title's left image.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds a bottom sheet with gallery, camera and cancel buttons. Each button dismisses the
     * dialog before acting, so the dialog is gone before another activity starts.
     */
    public void showMenuWindow() {
        //实现一个自定义的从界面正下方显示的Dialog
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        view = View.inflate(this, R.layout.bottom_dialog_layout, null);
        dialog.setView(view, 0, 0, 0, 0);

        bottomOpenPhtots = (Button) view.findViewById(R.id.df_myself_personalInfo_openPhtots);
        bottomOpenCamera = (Button) view.findViewById(R.id.df_myself_personalInfo_openCamera);
        bottomHideMenu = (Button) view.findViewById(R.id.df_myself_personalInfo_hideMenu);
        bottomOpenPhtots.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPhotos();
            }
        });

        bottomOpenCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });

        bottomHideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Window attributes are set after show: bottom gravity, a custom animation, 0.8 opacity
        // and the full display width.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //让弹窗具有动画效果
        window.setWindowAnimations(R.style.personal_info_bottom_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.8f;
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(params);
    }

    /**
     * 打开手机相册选择图片
     */
    protected void openPhotos() {
        // Uses request code 1. The file Uri of a new temp file is passed as EXTRA_OUTPUT, and the
        // crop extras ask the picker for a 300×300 square JPEG.
        printLogi("打开相册选择照片");
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        imageUri = Uri.fromFile(createIconPathTemp());
        intent.setType("image/*");
        intent.putExtra("crop", "true"); //crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, 1);
    }

    /**
     * 开启相机拍照
     */

    protected void openCamera() {
        // Uses request code 2. Above API 23 the temp file is shared through a FileProvider content
        // Uri with the authority packageName + ".provider". Older versions pass a plain file Uri.
        printLogi("打开照相机拍照");
        Intent intentCamra = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) { //API level 大于 23 时
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".provider", createIconPathTemp()); //通过FileProvider创建一个content类型的Uri
        } else {
            imageUri = Uri.fromFile(createIconPathTemp());
        }

        //拍一张图片
        intentCamra.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentCamra, 2);
    }

    /**
     * 生成头像文件
     */

    private File createIconPathTemp() {
        // The file sits under external storage at TEMP_PATH/userName/ with a name from
        // FileUtils.getFileName. createNewFile failing with IOException makes the method return
        // null. An existing file is reused.
        userIconPathTemp = new File(Environment.getExternalStorageDirectory(), getUseiIconRelativePath(FileUtils.getFileName()));
        try {
            userIconPathTemp.createNewFile();
            printLogi("userIconPathTemp 创建成功");
        } catch (IOException e) {
            printLogi("头像文件创建失败 " + e.toString());
            return null;
        }
        return userIconPathTemp;
    }

    /**
     * 删除UserIconPath
     */
    private void deleteTempIconPath() {

        // imageUri is cleared only when a file was actually deleted.
        if (userIconPathTemp != null && userIconPathTemp.exists()) {
            userIconPathTemp.delete();
            printLogi("userIconPathTemp 删除成功");
            imageUri = null;
            return;
        }
        printLogi("userIconPathTemp 不存在");
    }


    /**
     * 图片裁剪
     */

    private void cropImageUri(Uri uri, int requestCode) {
        // The crop writes its PNG back into the same Uri with return-data false, so the result for
        // request code 3 is read from imageUri and not from the intent. From API 24 on, read and
        // write grants let the crop app open content Uris.
        printLogi("裁剪图片");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*"); //开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授权读
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//授权写
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); //aspectX aspectY是宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300); //outputX outputY是裁剪图片宽高
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection

        startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike cropImageUri, this returns the 300×300 bitmap in the result's "data" extra, which
     * case 5 reads. No output Uri is given.
     */
    private void cropImageUri2(Uri uri) {
        printLogi("裁剪图片2");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*"); //开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授权读
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//授权写
        }

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高，裁剪结果以 data 返回，在第5项中使用
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        printLogi("返回结果");
        printLogi("data = "+data);
        // Gallery path: 1 goes to geturi, then to cropImageUri2, then to 5, which calls
        // setImageView(Intent). Camera path: 2 goes to cropImageUri, then to 3, which calls
        // setImageView(Uri).
        switch (requestCode) {
            case 1:
                //当选择的图片不为空的话，在获取到图片的途径
                printLogi("1 图片来自相册选择");
                if (imageUri != null && data != null) {

                    Uri uri = geturi(data);
                    if (uri != null) {
                        cropImageUri2(uri);
                    } else {
                        // When no Uri can be taken from the result, the picture is read from the
                        // EXTRA_OUTPUT file instead.
                        setImageView(imageUri);
                    }
                }
                break;

            //调用相机拍照
            case 2:
                printLogi("2 图片来自相机拍照");
                //当拍的图片不为空时
                if (imageUri != null) {
                    // The photo is cropped in place and comes back as request code 3.
                    cropImageUri(imageUri, 3); //crop为true时的裁剪的方法
                }
                break;

            //设置裁剪后的图片
            case 3:
                printLogi("3 取得裁剪后的图片");
                if (imageUri != null && data != null) {
                    setImageView(imageUri);
                }
                break;
            case 4:
                printLogi("4 从相册选择的图片");
                if (data != null) {
                    // Crops whatever imageUri points to into the same Uri, which then returns as
                    // request code 3.
                    cropImageUri(imageUri, 3);
                }
                break;

            case 5:
                printLogi("5 从相册选择的图片");
                if (data != null) {
                    setImageView(data);
                }
                break;
            default:
                break;
        }
        // Called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 获取图库的照片路径
    public Uri geturi(Intent data) {
        Uri uri = data.getData();
        String type = data.getType();
        if (uri != null && uri.getScheme().equals("file") && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = this.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection "(_data=?)" so the path is passed as a bound argument and
                // not pasted into the SQL.
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");

                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID },
                        buff.toString(), new String[] { path }, null);
                int photoId = 0;
                // If several rows match, the last one read wins. A photoId of 0 means no match.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    photoId = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                }
                cur.close();
                if (photoId != 0) {
                    uri = Uri.parse("content://media/external/images/media/" + photoId);
                    Log.i("urishi", uri.toString());
                }
            }
        }
        return uri;
    }

    /**
     * Decodes the Uri, and only when the result is a non-empty bitmap does it show, cache and
     * upload it. A null Uri or an unreadable image leaves the avatar as it was.
     */
    private void setImageView(Uri uri) {
        if (uri == null) {
            return;
        }
        printLogi("设置图片到View");
        Bitmap bitmap = decodeUriAsBitmap(uri);
        if (bitmap != null) {
            int size = FileUtils.getBitmapSize(bitmap);
            printLogi("bitmapsize = " + size);
            if (size == 0) {
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            personalInfo_userIcon.setImageDrawable(drawable);
            saveUserIcon(drawable);
            uploadUserIcon();
        }
    }

    // 上传图标到服务器
    private void uploadUserIcon() {
        // Uploads the cached icon file from external storage on a background thread. Its result is
        // not read here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUpload.uploadFile(new File(Environment.getExternalStorageDirectory(), App.getUserIconPath()), HttpGetConstast.BASE_URL + "/api.php/Users/updateUserHeadImage");
            }
        }).start();
    }

    private void setImageView(Intent data) {
        printLogi("设置图片到View");
        // The bitmap comes from the "data" extra that cropImageUri2 asked for. A result without
        // extras changes nothing.
        Bundle extras = data.getExtras();
        if (extras != null) {
            /**
             * 获取到的图片其实是bitmap，不一定需要通过URI获取图片，
             * 如果担心其他意外，也可以通过URI获取图片（上面已有代码）
             */
            Bitmap bitmap = extras.getParcelable("data");
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            personalInfo_userIcon.setImageDrawable(drawable);
            saveUserIcon(drawable);

            // 上传图片
            uploadUserIcon();
        }
    }


    /**
     * 将uri生成Bitemap图片
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // The try block closes the stream. decodeStream gives null for data it cannot decode, and
        // an IOException, including a missing file, also gives null.
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            printLogi("解析Bitmap图片成功");
        } catch (IOException e) {
            printLogi("找不到文件 " + e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 缓存图标
     *
     * @param drawable
     */
    private void saveUserIcon(Drawable drawable) {
        // Copies the icon to USER_ICON in the user's folder and records that relative path in App
        // before removing the temp file. The bitmap has already been decoded, so deleting the file
        // loses nothing.
        printLogi("缓存图标");
        if (drawable == null) {
            return;
        }
        String path = getUseiIconRelativePath(USER_ICON);
        FileUtils.copyFile(IOFormat.getInstance().drawable2InputStream(drawable), path);
        App.setUserIconPath(path);

        deleteTempIconPath();

    }

    /**
     * 获取头像存放的相对路径
     *
     * @param filename
     * @return
     */
    private String getUseiIconRelativePath(String filename) {
        // Returns the relative path TEMP_PATH/userName/filename and creates the folder part under
        // external storage when it does not exist yet. The file itself is not created.
        pathSB = new StringBuffer();
        pathSB.append(App.TEMP_PATH);
        pathSB.append(File.separator);
        pathSB.append(App.getUserName());
        String path = pathSB.toString();
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            file.mkdirs();
        }
        pathSB.append(File.separator);
        pathSB.append(filename);
        return pathSB.toString();
    }


    /**
     * Writes to the "appdebug" tag at debug level.
     */
    private void printLogi(String log) {
        Log.d("appdebug", log);
    }

    /**
     * Limits the age field to whole numbers from 0 to 149. Returning null keeps the typed text,
     * and returning the replaced span keeps the field as it was.
     */
    public class EditInputFilter implements InputFilter{
        /**
         * The pattern also matches an empty sequence, so zero-length input passes this check.
         */
        Pattern p=Pattern.compile("[0-9]*");
        /**
         * The limit is exclusive: 150 itself is refused.
         */
        public static final int MAX_VALUE = 150;
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String destText = dest.toString();
            System.out.println(destText);
            // An empty source is a deletion, which is always allowed.
            if ("".equals(source.toString())) {
                return null;
            }
            // Text that is not all digits is dropped, and the field keeps its text.
            if (!p.matcher(source.subSequence(start, end)).matches()) {
                return dest.subSequence(dstart, dend);
            }
            // The candidate is the text as it reads after the edit: dest with dstart..dend replaced
            // by source. "14" plus "9" gives 149 and passes, while "15" plus "0" gives 150, shows
            // the toast and is dropped.
            if(!source.toString().equals("") && Double.parseDouble(destText.substring(0, dstart) + source.subSequence(start, end) + destText.substring(dend)) >= MAX_VALUE){
                ToastTool.showToastShort(PersonInfoEditActivity.this, "你输入的年龄信息有误！");
                return dest.subSequence(dstart, dend);
            }
            // Returning null accepts source as it is.
            return null;
        }

    }
}

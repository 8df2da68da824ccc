/*
 * Shows a loading spinner inside a dialog. The constructor inflates the layout and sets up a
 * constant-speed rotation animation. show() displays the dialog and calls start() to spin the
 * icon, and stop() clears the animation and hides the content. The stored context is used to load
 * the animation, to read the screen size in setWindowSize and, when closeActivity is set, to
 * finish it on cancel, so those paths expect an Activity.
 */
package com.rendanix.cognition.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.cognitiontestupdate.R;

/**
 * loading 加载条
 */

public class LoadingProgressDialog extends Dialog {
    private RelativeLayout rlContent;
    private ImageView ivLoading;
    private Animation circleAnim;
    private TextView tvMsg;
    private Window window;
    private Context context;
    //默认false:不关闭activity
    private boolean closeActivity = false;

    public LoadingProgressDialog(Context context) {
        // The dialog style is applied here, through the super constructor, before the content view
        // is set.
        super(context, R.style.zzCustomDialog);
        setContentView(R.layout.com_loading_layout);
        findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
        this.context = context;
        initView();
    }


    private void initView() {
        rlContent = (RelativeLayout) findViewById(R.id.rl_content);
        // An empty listener still makes the content view clickable, so taps on it are consumed
        // there and go no further.
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        //加载动画
        circleAnim = AnimationUtils.loadAnimation(context, R.anim.circle);
        // 匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        circleAnim.setInterpolator(lin);
        // Outside touches are ignored, so the back key is left to cancel the dialog, and that
        // cancel runs the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    // Cancelling also finishes the owning activity only when
                    // setCloseActivity(true) was called before the cancel happens.
                    if (closeActivity==true) {
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 设置dialog窗口的大小，0-1.0 百分比
     */
    public void setWindowSize(double hight, double width) {
        // Each argument is a fraction of the screen, from 0 to 1.0, and 0 leaves that dimension
        // unchanged. Example: widthPixels 1080 and width 0.8 give params.width 864, while hight 0
        // keeps params.height as it was.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (window == null) {
            // The window is fetched on the first call and reused by later calls.
            window = getWindow();
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != 0) {
            params.width = (int) (dm.widthPixels * width);//宽
        }
        if (hight != 0) {
            params.height = (int) (dm.heightPixels * hight);//高
        }
        //控制显示的位置
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }


    public void setTipMsg(String msg) {
        tvMsg.setText(msg);
    }

    public void setTipMsg(int resourceId) {
        tvMsg.setText(resourceId);
    }

    public void start() {
        rlContent.setVisibility(View.VISIBLE);
        //如果动画不为空就开启动画
        if (circleAnim != null) {
            ivLoading.startAnimation(circleAnim);
        }
    }

    public void stop() {
        //停止动画
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        rlContent.setVisibility(View.GONE);
    }


    @Override
    public void show() {
        super.show();
        // start() runs after super.show(), so every show makes the content visible again and
        // restarts the spin, even after an earlier stop() hid it.
        start();
    }

    public void setCloseActivity(boolean closeActivity) {
        this.closeActivity = closeActivity;
    }
}

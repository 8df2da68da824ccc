/*
 * Drives a loading overlay that is part of an activity's own layout rather than a dialog. The
 * constructor finds the overlay views by id, start() shows them and spins the icon, stop() clears
 * the animation and hides the overlay, and isShow() reports the current state. The activity must
 * have set a content view containing these ids before this object is constructed.
 */
package com.rendanix.cognition.widget;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.cognitiontestupdate.R;

public class LoadingView {
    private RelativeLayout rlContent;
    private ImageView ivLoading;
    private Activity activity;
    Animation circleAnim;
    private TextView tvMsg;

    public LoadingView(Activity activity) {
        this.activity = activity;
        rlContent = (RelativeLayout) activity.findViewById(R.id.rl_content);
        // The empty listener makes the overlay clickable, so taps made while it shows stop at it.
        rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivLoading = (ImageView) activity.findViewById(R.id.iv_loading);
        tvMsg = (TextView) activity.findViewById(R.id.tv_msg);
        //加载动画
        circleAnim = AnimationUtils.loadAnimation(activity, R.anim.circle);
        // 匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        circleAnim.setInterpolator(lin);
    }

    public void setBg() {
        // The rl_loading view is looked up again on each call rather than kept in a field.
        ImageView imageView = (ImageView) activity.findViewById(R.id.rl_loading);
        imageView.setBackgroundResource(R.color.transparent);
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

    /**
     * 判断当前的是否显示
     */
    public boolean isShow(){
       // Returns true after start() and false after stop(), because those methods set VISIBLE and
       // GONE.
       return rlContent.getVisibility() == View.VISIBLE;
    }

    public void stop() {
        //停止动画
        if (ivLoading != null) {
            ivLoading.clearAnimation();
        }
        rlContent.setVisibility(View.GONE);
    }
}

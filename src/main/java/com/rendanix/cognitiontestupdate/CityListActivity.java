/*
 * Lists the cities of the chosen province and passes the pick on to the area list. onCreate
 * registers a receiver for "choosesucces", then sets up a LoadingView and the list. If the network
 * is available, it sets the title and calls getCity, which sends App.province_code from a new
 * thread with this activity as the parser. parse fills the parallel name and code lists, puts a
 * message in http_msg and posts COMPLETED or ERROR; the handler then stops the loading view and
 * either builds the list or toasts the message. A tap saves the city in App and opens
 * AreaListActivity, whose broadcast later finishes this screen.
 */
package com.rendanix.cognitiontestupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.cognition.app.App;
import com.rendanix.cognition.https.HttpGetConstast;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClient;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientParser;
import com.rendanix.cognition.https.net.phalapi.sdk.PhalApiClientResponse;
import com.rendanix.cognition.utils.CommhelperUtil;
import com.rendanix.cognition.utils.LogUtils;
import com.rendanix.cognition.utils.ToastTool;
import com.rendanix.cognition.widget.LoadingView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity implements View.OnClickListener, PhalApiClientParser {

    /**
     * 成功标记
     */
    private int COMPLETED = 0;
    /**
     * 错误标记
     */
    private int ERROR = 1;
    /**
     * 接口错误信息返回
     */
    private String http_msg = null;
    /**
     * 发送请求
     */
    private PhalApiClient client;
    /**
     * 列表与加载页面
     */
    private ListView listView;
    /**
     * The overlay views are looked up in this activity's layout, so it is created after
     * setContentView in onCreate.
     */
    private LoadingView loadingView;
    /**
     * 地区数据源
     */
    private ArrayAdapter adapter = null;
    /**
     * nameArray and codeArray are filled together, so one index gives a city's name and its code.
     */
    private List<String> nameArray = null;
    private List<String> codeArray = null;
    /**
     * This is the Handler for this activity.
     */
    private Handler handler = new Handler() {
        // The handler is bound to the thread that created the activity, so handleMessage touches
        // the views there and reads the http_msg that parse wrote before posting.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                loadingView.stop();
                initList();
            }
            if (msg.what == ERROR) {
                loadingView.stop();
                if (msg != null) {
                    ToastTool.showToastShort(CityListActivity.this, http_msg);
                }
            }
        }
    };


    /**
     * Registered once in onCreate() and never unregistered in onPause(). That lets a broadcast
     * sent while AreaListActivity is in front still reach this activity.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // The receiver unregisters itself on the first broadcast, so it finishes this activity
        // once and gets no later broadcasts.
        @Override
        public void onReceive(Context context, Intent intent) {
            //取消广播
            unregisterReceiver(this);
            //结束activity
            CityListActivity.this.finish();
            LogUtils.d("zhangh", "citylist finish");
        }
    };

    @Override
    public PhalApiClientResponse parse(String response) {
        LogUtils.d("zhangh", response);
        // A null response returns 408 and posts ERROR, so the loading view stops.
        if (response == null) {
            http_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(response);
            // Code 0 means success; any other code posts ERROR and toasts the server's msg.
            if (jsonObject.getIntValue("code") == 0) {
                //成功
                http_msg = jsonObject.getString("msg");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    // A missing or empty data array posts ERROR with the no-data message, so the
                    // list is not built.
                    if (jsonArray.size() > 0) {
                        nameArray = new ArrayList<String>();
                        codeArray = new ArrayList<String>();
                        // Example: data [{"city_code":"c1","city_name":"East"}] yields nameArray
                        // ["East"] and codeArray ["c1"], and then COMPLETED is posted.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            //循环获取data数据
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            String city_code = json.getString("city_code");
                            String city_name = json.getString("city_name");
                            nameArray.add(city_name);
                            codeArray.add(city_code);
                        }
                        Message message = new Message();
                        message.what = COMPLETED;
                        //发送消息修改在这里主界面
                        handler.sendMessage(message);
                    } else {
                        http_msg = "暂无数据！";
                        Message message = new Message();
                        message.what = ERROR;
                        //发送消息修改在这里主界面
                        handler.sendMessage(message);
                    }
                } else {
                    http_msg = "暂无数据！";
                    Message message = new Message();
                    message.what = ERROR;
                    //发送消息修改在这里主界面
                    handler.sendMessage(message);
                }
            } else {
                http_msg = jsonObject.getString("msg");
                Message message = new Message();
                message.what = ERROR;
                //发送消息修改在这里主界面
                handler.sendMessage(message);
            }
            // Whichever branch ran, the response carries the server's code, the data text and msg.
            return new PhalApiClientResponse(jsonObject.getIntValue("code"), jsonObject.getString("data"),
                    jsonObject.getString("msg"));
        } catch (Exception e) {
            // Parse failures and non-object elements return 500 and post ERROR.
            http_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    private void getCity() {
        loadingView.setTipMsg("加载中...");
        loadingView.start();

        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("/api.php/Region/getCity");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        // The province is read from App.province_code, not from the intent that started this
        // screen.
        client.withParams("province_code", URLEncoder.encode(App.province_code));
        // 网络请求放在子线程中执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a new thread created by each getCity call; the result returns
                // through parse, which was registered with withParser.
                client.request();
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("zhangh", "citylist onResume broadcastReceiver");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        //关闭当前activity
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("choosesucces");
        // The receiver is registered before any request starts, so it is already in place when the
        // area list can send its broadcast.
        registerReceiver(broadcastReceiver, intentFilter);
        //网络加载
        loadingView = new LoadingView(CityListActivity.this);

        initView();
        addListener();
        //网络加载
        if (!CommhelperUtil.isNetworkAvailable(CityListActivity.this)) {
            // With no network, only this toast shows, and the title setup and request in the else
            // branch are skipped.
            ToastTool.showToast(CityListActivity.this, R.string.error_nonet_again, Toast.LENGTH_LONG);
        } else {
            initTitle();
            getCity();
        }
    }

    private void initTitle() {
        backNull();
        setLeftImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightButtonGone();
        setTitleNameByString("请选择城市");
    }


    private void initList() {
        // The adapter wraps nameArray, so each row's position matches the same entry in codeArray.
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, nameArray);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void addListener() {
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_region);

        //列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // App.city_code is set before AreaListActivity starts, because that screen reads it to
            // build its request.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存完成下一页面
                App.city_code = codeArray.get(position);
                App.city_name = nameArray.get(position);
                //下一页
                Intent intent = new Intent(CityListActivity.this, AreaListActivity.class);
                intent.putExtra("city_code", codeArray.get(position));
                // This activity stays on the back stack and finishes only when the area list
                // broadcasts a choice, or when the user goes back.
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit: {
                finish();
                break;
            }
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

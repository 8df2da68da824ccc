/*
 * Lists the areas of the city chosen earlier and saves the user's pick. onCreate builds a
 * LoadingView and wires the list. If the network is available, it sets the title and calls
 * getArea, which sends App.city_code from a new thread with this activity as the parser. parse
 * fills the parallel name and code lists, puts any message in http_msg and posts COMPLETED or
 * ERROR; the handler then stops the loading view and either builds the list or toasts the message.
 * A tap stores the pair in App and broadcasts "choosesucces" so the city list closes too.
 */
package com.rendanix.cognitiontestupdate;

import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;

public class AreaListActivity extends BaseActivity implements View.OnClickListener, PhalApiClientParser {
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
    private LoadingView loadingView;
    /**
     * 地区数据源
     */
    private ArrayAdapter adapter;
    /**
     * nameArray and codeArray are filled in step, so one index gives an area's name and its code.
     */
    private List<String> nameArray = null;
    private List<String> codeArray = null;
    /**
     * This is the Handler for this activity.
     */
    private Handler handler = new Handler() {
        // The handler was created without a looper argument, so it runs handleMessage on the
        // thread that built the activity, and the view work happens there wherever parse runs.
        @Override
        public void handleMessage(Message msg) {
            // Both outcomes stop the loading view first, and the list is built only on COMPLETED.
            if (msg.what == COMPLETED) {
                loadingView.stop();
                initList();
            }
            if (msg.what == ERROR) {
                loadingView.stop();
                if (msg != null) {
                    ToastTool.showToastShort(AreaListActivity.this, http_msg);
                }
            }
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
            // A code of 0 means success; any other code posts ERROR with the server's msg as the
            // toast text.
            if (jsonObject.getIntValue("code") == 0) {
                //成功
                http_msg = jsonObject.getString("msg");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    // A missing or empty data array is handled as an error with the no-data
                    // message, and the list is left unbuilt.
                    if (jsonArray.size() > 0) {
                        nameArray = new ArrayList<String>();
                        codeArray = new ArrayList<String>();
                        // Example: data [{"area_code":"a1","area_name":"North"}] gives nameArray
                        // ["North"] and codeArray ["a1"], and then COMPLETED is posted.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            //循环获取data数据
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            String area_code = json.getString("area_code");
                            String area_name = json.getString("area_name");
                            nameArray.add(area_name);
                            codeArray.add(area_code);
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
            // Whichever branch ran above, the returned response carries the server's code, the raw
            // data text and msg.
            return new PhalApiClientResponse(jsonObject.getIntValue("code"), jsonObject.getString("data"),
                    jsonObject.getString("msg"));
        } catch (Exception e) {
            // Non-JSON text, or an element that is not an object, ends here. It returns 500
            // and posts ERROR.
            http_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    private void getArea() {
        loadingView.setTipMsg("加载中...");
        loadingView.start();

        // A new client is created on each call and kept in the field that the request thread
        // reads.
        client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Region/getArea");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        // The query uses App.city_code, which CityListActivity sets just before it starts this
        // activity.
        client.withParams("city_code", App.city_code);
        // 网络请求放在子线程中执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread; the result comes back through parse, which was
                // registered with withParser above.
                client.request();
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        //网络加载
        loadingView = new LoadingView(AreaListActivity.this);
        //view
        initView();
        //add event
        addListener();

        // With no network, only the toast appears, and the title setup and the request are both
        // skipped.
        if (!CommhelperUtil.isNetworkAvailable(AreaListActivity.this)) {
            ToastTool.showToast(AreaListActivity.this, R.string.error_nonet_again, Toast.LENGTH_LONG);
        } else {
            initTitle();
            getArea();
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
        setTitleNameByString("请选择省份");
    }

    private void initList() {
        // The adapter wraps nameArray itself, so rows follow the server's order and line up with
        // codeArray by position.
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
            // The tapped position indexes both lists, so the saved code and name belong to the
            // same area.
            @Override
            public void onItemClick(AdapterView<?> parent, View ev, int position, long id) {
                //保存选择并关闭
                App.area_code = codeArray.get(position);
                App.area_name = nameArray.get(position);
                close();
            }
        });
    }


    /**
     * 关闭选择
     */
    public void close() {
        LogUtils.d("zhangh", "close");
        // 通知城市列表关闭
        Intent intent = new Intent();
        // CityListActivity registers for this action and finishes when it arrives, so both pickers
        // close together.
        intent.setAction("choosesucces");
        sendBroadcast(intent);
        finish();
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
        // Back finishes only this activity and sends no broadcast, so the city list stays open.
        finish();
    }
}

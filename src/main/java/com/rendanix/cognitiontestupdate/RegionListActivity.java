/*
 * Shows the list of provinces fetched from the server's getProvince service and opens
 * CityListActivity for the chosen one. onCreate registers a receiver for the choosesucces action
 * and sets up the list. Only when a network is available does it set the title and call
 * getProvince, which runs the request on a new thread. parse fills the parallel nameArray and
 * codeArray lists and posts COMPLETED or ERROR to handler, which binds the names to the list or
 * toasts http_msg. A choosesucces broadcast unregisters the receiver and closes this screen.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class RegionListActivity extends BaseActivity implements OnClickListener, PhalApiClientParser {

    private ListView listView;
    private ArrayAdapter adapter;
    private LoadingView loadingView;
    /**
     * Message for the ERROR toast, written by parse before each ERROR message. On success it also
     * receives the reply's msg, but that text is not shown.
     */
    private String http_msg = null;
    private PhalApiClient client;

    private int COMPLETED = 0;
    private int ERROR = 1;
    /**
     * Parallel lists: entry i of nameArray is shown in row i, and entry i of codeArray is that
     * row's province code. Both must be filled in the same order and have equal length. They stay
     * null until a non-empty reply is parsed.
     */
    private List<String> nameArray = null;
    private List<String> codeArray = null;

    private void initTitle() {

        backNull();
        setLeftImageListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRightButtonGone();
        setTitleNameByString("请选择省份");

    }

    @Override
    public PhalApiClientResponse parse(String rs) {
        LogUtils.d("appdebug", rs);
        if (rs == null) {
            http_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }
        JSONObject json;

        try {
            json = JSONObject.parseObject(rs);
            if (json.getIntValue("code") == 0) {
                http_msg = json.getString("msg");
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    if (array.size() > 0) {
                        // Fresh lists are created for each successful reply, so a repeated fetch
                        // replaces the earlier entries instead of appending to them.
                        nameArray = new ArrayList<>();
                        codeArray = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            // Each element must be an object. For example, an element with
                            // province_code a1 and province_name A puts A into nameArray and a1
                            // into codeArray at the same index. A non-object element throws a
                            // ClassCastException, which the catch below reports as a JSON error.
                            JSONObject tmp = (JSONObject) array.get(i);
                            String code = tmp.getString("province_code");
                            String name = tmp.getString("province_name");
                            nameArray.add(name);
                            codeArray.add(code);
                        }
                        Message msg = new Message();
                        msg.what = COMPLETED;
                        handler.sendMessage(msg);

                    } else {
                        http_msg = "暂无数据！";
                        Message msg = new Message();
                        msg.what = ERROR;
                        handler.sendMessage(msg);
                    }
                } else {
                    http_msg = "暂无数据！";
                    Message msg = new Message();
                    msg.what = ERROR;
                    handler.sendMessage(msg);
                }
            } else {
                http_msg = json.getString("msg");
                Message msg = new Message();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
            return new PhalApiClientResponse(json.getIntValue("code"), json.getString("data"), json.getString("msg"));
        } catch (Exception e) {
            http_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * Builds a fresh client with this activity as parser and no parameters. The request then runs
     * on a new thread so the main thread never blocks on the network.
     */
    private void getProvince() {
        loadingView.setTipMsg("加载中...");
        loadingView.start();
        this.client = PhalApiClient.create();
        client.withParser(this);
        client.withService("api.php/Region/getProvince");
        client.withHost(HttpGetConstast.BASE_URL + "/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                client.request();
            }
        }).start();
    }

    /**
     * The Handler is created during construction, so it is bound to the main thread's Looper.
     * initList and the toast therefore run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                loadingView.stop();
                initList();
            }
            if (msg.what == ERROR) {
                loadingView.stop();
                if (msg != null) {
                    ToastTool.showToastShort(RegionListActivity.this, http_msg);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.d("appdebug","regionlist onResume broadcastReceiver");
    }

    /**
     * The receiver unregisters itself before finishing the screen. This releases the registration
     * made in onCreate once choosesucces arrives, and later broadcasts are not delivered to it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           unregisterReceiver(this);
           RegionListActivity.this.finish();
            LogUtils.d("appdebug","regionlist finish");
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        IntentFilter filter = new IntentFilter();
        filter.addAction("choosesucces");
        // Registration happens before the network check, so the receiver is active even when the
        // list is never loaded.
        registerReceiver(broadcastReceiver,filter);

        loadingView = new LoadingView(this);
        initView();
        addListener();
        // With no network the method returns before initTitle and getProvince. The list stays
        // empty, and this class sets no title.
        if (CommhelperUtil.isNetworkAvailable(this) == false) {
            ToastTool.showToast(this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
        initTitle();
        getProvince();
    }

    private void initList() {
        // Called only from handler after COMPLETED, when nameArray is non-null. Each name is shown
        // with the platform's single-line list item layout.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameArray);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void addListener() {

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_region);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes codeArray and nameArray, which works because both lists run
                // parallel to the adapter rows. The chosen province is stored in App's static
                // fields and is also passed to CityListActivity as an extra.
                App.province_code = codeArray.get(position);
                App.province_name = nameArray.get(position);
                Intent it = new Intent(RegionListActivity.this, CityListActivity.class);
                it.putExtra("province_code", codeArray.get(position));
                startActivity(it);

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
            case R.id.btn_exit:
                finish();
                break;

        }
    }


    // 监听手机回退按钮
    @Override
    public void onBackPressed() {
        finish();
    }


}

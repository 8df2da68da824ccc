/*
 * Searches test records by date range and an optional nickname, pages through the results, and
 * shows them in a list with a load-more footer. A search tap or loadMore calls searchConInfo,
 * which builds a PhalApiClient request and runs it on a worker thread. The client passes the raw
 * response text to parse, which turns each record into a map of a name and up to ten scores. It
 * posts that page to the handler, which runs on the main thread, appends the page to the shared
 * data list and refreshes the adapter. pageIndx and isClean together decide whether a request
 * starts a fresh result set or appends the next page, and how a failure is undone.
 */
package com.rendanix.cognitiontestupdate;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rendanix.cognition.adapter.MySearchAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements
        AbsListView.OnScrollListener, View.OnClickListener, PhalApiClientParser {
    private Button loadMoreButton;

    private View loadMoreView;

    private ListView listView;

    private MySearchAdapter adapter;

    /**
     * Backing list shared with the adapter, which wraps this same instance. Rows only change here,
     * so every change must be followed by notifyDataSetChanged.
     */
    List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    /**
     * Message codes the handler switches on. parse sends COMPLETED with a page list as msg.obj, or
     * ERROR with the text already stored in http_msg.
     */
    private int COMPLETED = 0;
    private int ERROR = 1; //错误
    /**
     * Written by parse before it sends a message and read by the handler, so each toast shows the
     * text from the response that triggered it.
     */
    private String http_msg = null; //网络请求中的返回信息

    private EditText name;

    private TextView startDate;

    private TextView endDate;

    private Calendar calendar = Calendar.getInstance(); //获取系统的日期

    private LoadingView loadingView;

    private PhalApiClient client;

    private int visibleLastIndex = 0; // 最后的可视项索引

    /**
     * Value sent as the page parameter. It is reset to 1 by a new search, incremented by loadMore
     * and decremented again when that load fails.
     */
    private int pageIndx = 1;

    private int pageSize = 10;

    private int visibleItemCount; // 当前窗口可见项总数


    /**
     * True for a fresh search, so searchConInfo clears data first and a failure leaves pageIndx
     * alone. It is false after loadMore, so results are appended and a failure undoes the
     * increment.
     */
    private boolean isClean = true;


    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its messages are handled there and may touch views and data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {

                List<HashMap<String, Object>> page = (List<HashMap<String, Object>>) msg.obj;
                // Appends rather than replaces, because a fresh search has already emptied data in
                // searchConInfo. For example, two pages of 10 leave 20 rows.
                data.addAll(page);
                loadingView.stop();
                loadMoreButton.setText("加载更多");

                // The count is the number of rows loaded so far, not a server-side total. After
                // the second page of 10 it reads 20.
                final String sayStr ="共有"+String.valueOf(data.size())+"人参与了测试，以下是搜索后结果。";

                LogUtils.d("zhangh",sayStr);

                final TextView tv = (TextView) findViewById(R.id.search_tips);

                tv.setText(sayStr);

                // An empty page shows the message parse left in http_msg, such as the no-data
                // text; otherwise a completion toast is shown.
                ToastTool.showToastShort(SearchActivity.this, page.isEmpty() ? http_msg : "加载完成");
                initList();
            }

            if (msg.what == ERROR) { //错误提示

                loadingView.stop();
                loadMoreButton.setText("加载更多");
                // Only a failed load-more rolls the page back. If page 2 fails, pageIndx goes from
                // 2 to 1, and the next loadMore asks for page 2 again.
                if (!isClean) {
                    pageIndx--;
                }

                if (msg != null) {
                    ToastTool.showToastShort(SearchActivity.this, http_msg);
                }

            }
        }
    };

    private void initTitle() {
        backNull();
        setLeftImageListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightButtonGone();
        setTitleNameByString("明细");
    }


    /**
     * Receives the raw response text from the client. Each path posts a handler message so the
     * loading view gets stopped: null text is treated as a timeout, a non-zero code as a server
     * error carrying its msg, and any exception while reading the JSON as a parse error. The
     * returned response mirrors the code, data and msg fields.
     */
    @Override
    public PhalApiClientResponse parse(String text) {
        LogUtils.d("zhangh",text);

        if (text == null) {
            http_msg = getString(R.string.error_time_out);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "", "Request Timeout");
        }

        try {
            JSONObject jsonObject = JSONObject.parseObject(text);

            // fastjson's getIntValue yields 0 when the field is absent, so a body without a code
            // is handled as success here.
            if (jsonObject.getIntValue("code") == 0) {

                http_msg = jsonObject.getString("msg"); //显示时提示语

                List<HashMap<String, Object>> page = new ArrayList<HashMap<String, Object>>();

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // A missing data array and an empty one both produce an empty page plus the
                // no-data message, which the handler then shows as its toast.
                if (jsonArray != null) {

                    if (jsonArray.size() > 0) {

                        for (int i = 0; i < jsonArray.size(); i++) {

                            // Each element must be a JSON object; anything else throws and ends up
                            // in the catch below as a parse error for the whole page.
                            JSONObject result = (JSONObject) jsonArray.get(i);

                            HashMap<String, Object> map = new HashMap<String, Object>();

                            String xm = result.getString("nickname");
                            map.put("xm", xm);

                            // A record without this object still adds a row that holds only its
                            // name.
                            JSONObject examdailyList = result.getJSONObject("examdaily_list");

                            if (examdailyList != null) {

                                // 各项成绩以 "0"~"9" 为键存放
                                JSONObject zs = examdailyList.getJSONObject("0");
                                JSONObject sf = examdailyList.getJSONObject("1");
                                JSONObject sjzz = examdailyList.getJSONObject("2");
                                JSONObject bq = examdailyList.getJSONObject("3");
                                JSONObject xdfx = examdailyList.getJSONObject("4");
                                JSONObject jyza = examdailyList.getJSONObject("5");
                                JSONObject lnrz = examdailyList.getJSONObject("6");
                                JSONObject yyzp = examdailyList.getJSONObject("7");
                                JSONObject jlzp = examdailyList.getJSONObject("8");
                                JSONObject smzl = examdailyList.getJSONObject("9");

                                // Each score key is put only when its entry exists, so a row may
                                // lack some keys and the adapter can find them absent.
                                if (zs != null) {
                                    map.put("zs", zs.get("score"));
                                }

                                if (sf != null) {
                                    map.put("sf", sf.get("score"));
                                }

                                if (sjzz != null) {
                                    map.put("sjzz", sjzz.get("score"));
                                }

                                if (bq != null) {
                                    map.put("bq", bq.get("score"));
                                }

                                if (xdfx != null) {
                                    map.put("xdfx", xdfx.get("score"));
                                }

                                if (jyza != null) {
                                    map.put("jyza", jyza.get("score"));
                                }

                                if (lnrz != null) {
                                    map.put("lnrz", lnrz.get("score"));
                                }

                                if (yyzp != null) {
                                    map.put("yyzp", yyzp.get("score"));
                                }

                                if (jlzp != null) {
                                    map.put("jlzp", jlzp.get("score"));
                                }

                                if (smzl != null) {
                                    map.put("smzl", smzl.get("score"));
                                }
                            }
                            page.add(map);
                        }

                    } else {
                        http_msg = "暂无数据！";
                    }

                } else {
                    http_msg = "暂无数据！";
                }

                // Sent even when page is empty, so the loading view stops and the no-data toast
                // appears.
                Message msg = new Message();

                msg.what = COMPLETED;

                msg.obj = page;

                handler.sendMessage(msg);

            } else {
                http_msg = jsonObject.getString("msg"); //显示时提示语

                Message msg = new Message();

                msg.what = ERROR;

                handler.sendMessage(msg);

            }


            return new PhalApiClientResponse(jsonObject.getIntValue("code"), jsonObject.getString("data"), jsonObject.getString("msg"));
        } catch (Exception e) {
            // A failure on any element discards the whole page and reports one error message.
            http_msg = getString(R.string.error_json);
            handler.sendEmptyMessage(ERROR);
            return new PhalApiClientResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, "", "Internal Server Error Or " + e.getMessage());
        }
    }

    /**
     * Switches to append mode and advances the page before requesting. For example, after page 1
     * has loaded, this asks for page 2 and appends its rows.
     */
    public void loadMore(View v) {
        loadMoreButton.setText("加载中...");

        pageIndx++;

        isClean = false;

        searchConInfo();
    }

    /**
     * In fresh mode the old rows are cleared before the date check runs. The request goes out only
     * when both date fields have been picked, and the loading view started here is stopped later
     * by the handler.
     */
    private void searchConInfo() {

        if (isClean && data != null) {
            data.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        client = PhalApiClient.create();

        client.withParser(this);

        client.withService("api.php/Examdaily/getExamdailyList");

        client.withHost(HttpGetConstast.BASE_URL + "/");

        client.withParams("start_time", startDate.getText().toString());
        client.withParams("end_time", endDate.getText().toString());

        // 判断是否搜索指定人名
        if (!name.getText().toString().isEmpty()) {
            // The nickname is sent only when the field is non-empty, and it is URL-encoded before
            // it is passed to the client.
            client.withParams("nickname", URLEncoder.encode(name.getText().toString()));
        }

        client.withParams("limit", String.valueOf(pageSize));
        client.withParams("page", String.valueOf(pageIndx));


        // A date field still showing its prompt text means no date was picked, so only a toast is
        // shown and no request is made.
        if (startDate.getText().toString().contains("请选择")) {

            ToastTool.showToast(this, "请选择开始时间", 2000);

        } else if (endDate.getText().toString().contains("请选择")) {
            ToastTool.showToast(this, "请选择结束时间", 2000);
        } else {
            loadingView.setTipMsg("搜索中...");
            loadingView.start();

            // Network calls may not run on Android's main thread, so the request runs here and its
            // result comes back through parse and the handler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    client.request();
                }

            }).start();
        }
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
        setContentView(R.layout.activity_search);

        loadingView = new LoadingView(this);
        initView();
        addListener();
        initTitle();

        // Only warns when there is no network; later searches are still allowed and fail through
        // parse.
        if (!CommhelperUtil.isNetworkAvailable(SearchActivity.this)) {
            ToastTool.showToast(SearchActivity.this, R.string.error_nonet_again, Toast.LENGTH_LONG);
            return;
        }
    }

    /**
     * Creates the adapter over data on the first result, and after that only refreshes it, since
     * the same list instance is reused.
     */
    private void initList() {

        if (adapter == null) {
            adapter = new MySearchAdapter(this, data);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void addListener() {
        findViewById(R.id.btn_search).setOnClickListener(this);
    }

    private void initView() {

        // Inflated without a parent and added as a footer before initList ever sets an adapter,
        // which older ListView versions require.
        loadMoreView = getLayoutInflater().inflate(R.layout.item_load_more, null);

        loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

        listView = (ListView) findViewById(R.id.list_search);

        listView.addFooterView(loadMoreView);

        listView.setOnScrollListener(this);

        startDate = (TextView) findViewById(R.id.start_date);
        startDate.setOnClickListener(this);
        endDate = (TextView) findViewById(R.id.end_date);
        endDate.setOnClickListener(this);
        name = (EditText) findViewById(R.id.et_name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // A search tap always restarts at page 1 in fresh mode, dropping any pages loaded before.
        switch (v.getId()) {

            case R.id.btn_search:
                pageIndx = 1;
                isClean = true;
                searchConInfo();
                break;
            case R.id.start_date:
                /**
                 * 选择开始时间
                 */
                new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // One calendar is shared by both pickers, so each dialog opens on
                        // whichever date was picked last. DatePicker months are zero-based, as
                        // Calendar expects.
                        calendar.set(year, month, day);

                        // Formats as a four-digit year, then a two-digit month and day joined by
                        // hyphens. This text is sent unchanged as start_time or end_time.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                        startDate.setText(dateFormat.format(calendar.getTime()));

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.end_date:
                /**
                 * 选择结束时间
                 */
                new DatePickerDialog(SearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        calendar.set(year, month, day);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        endDate.setText(dateFormat.format(calendar.getTime()));

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}

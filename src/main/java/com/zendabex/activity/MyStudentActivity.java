/*
 * Shows the coach's students in a pull-to-refresh list, loaded in pages of 20 from
 * GetMyStudentListService. Pulling down calls refresh, which restarts at page 1 and replaces the
 * list; pulling up calls loadMore, which asks for the next page and appends it. Both record the
 * kind of pending request in current_action, and dataCallBack reads that field and currentPage
 * when the reply arrives, so these two fields are the state shared between sending and receiving.
 * Tapping a row opens MyStudentDetailActivity with that student passed as a Serializable extra
 * under key.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrolor.ddbb.adapter.MyStudentAdapter;
import com.dorrolor.ddbb.entity.MyStudentRootEntity1;
import com.dorrolor.ddbb.entity.StudentBean;
import com.dorrolor.ddbb.entity.StudentList;
import com.dorrolor.ddbb.services.GetMyStudentListService;
import com.dorrolor.ddbb.view.MyProgressBar;
import com.dorrolor.zendabex.coach.R;
import com.dorrolor.https.HttpAysnResultInterface;
import com.dorrolor.https.HttpTagConstantUtils;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 我的学员
 * 
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class MyStudentActivity extends MBaseActivity implements
        OnClickListener, HttpAysnResultInterface {
    private static final String TAG = "MyRequestActivity";
    private ImageView back_iv;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private MyStudentAdapter adapter;
    private List<StudentBean> list;
    // The two values of current_action: refresh replaces the list contents, loadMore appends to
    // them.
    private static final int action_refresh = 0x00;
    private static final int action_loadMore = 0x01;
    private int current_action = action_refresh;

    // Rows asked for per request; currentPage is 1-based and every refresh resets it to 1.
    private int pageCount = 20;
    private int currentPage = 1;
    // Extra name under which a StudentBean is handed to MyStudentDetailActivity, which reads it
    // back through this same constant.
    public static final String key = "key";

    // These three views are filled by ViewUtils.inject in initView, not by findViewById;
    // progressBarLay doubles as the empty-state panel, with the bar hidden and pro_txt showing the
    // message.
    @ViewInject(R.id.pro_probar)
    private MyProgressBar mProBar;
    @ViewInject(R.id.pro_txt)
    private TextView pro_txt;
    @ViewInject(R.id.progressBar_lay)
    private LinearLayout progressBarLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_student);
        // Order matters: initView sets back_iv and mListView, which addListener and initData use,
        // and initData sends the first request.
        initView();
        addListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Must run before anything touches the annotated fields above.
        ViewUtils.inject(this);
        back_iv = (ImageView) findViewById(R.id.top_return_iv1);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.student_lv);
        // BOTH turns on both the pull-down (refresh) and pull-up (load more) gestures.
        mPullRefreshListView.setMode(Mode.BOTH);
        mListView = mPullRefreshListView.getRefreshableView();
        // Proxy for the pull-down loading layout only; its last-updated text is set once, to the
        // time the screen was created.
        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy(true, false);
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        startLabels.setLastUpdatedLabel(label);
        mPullRefreshListView
                .setOnRefreshListener(new OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refresh();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadMore();
                    }
                });
    }

    /**
     * 添加监听事件
     */
    private void addListener() {
        back_iv.setOnClickListener(this);
    }

    /**
     * 初试化数据
     */
    private void initData() {
        // dataCallBack changes this same list in place with clear and addAll and then calls
        // notifyDataSetChanged; it never assigns a new list.
        list = new ArrayList<StudentBean>();
        adapter = new MyStudentAdapter(this, list);
        // The transparent selector removes the pressed highlight on rows.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 跳转到学员详情页
                Intent i = new Intent(MyStudentActivity.this,
                        MyStudentDetailActivity.class);
                // position is taken as one more than the index in list, so the first student row,
                // position 1, maps to list.get(0).
                i.putExtra(key, (Serializable) list.get(position - 1));
                startActivity(i);// 启动
            }
        });
        // The first load goes through the same path as a pull-down.
        refresh();
    }

    // Going back to page 1 before sending means the reply replaces everything shown, including
    // pages appended earlier.
    public void refresh() {
        current_action = action_refresh;
        currentPage = 1;
        onRefresh(currentPage);
    }

    private void loadMore() {
        current_action = action_loadMore;
        // The page is advanced before the request is sent; the callback checks it against
        // totalPage, and takes it back when nothing was loaded.
        currentPage++;
        onRefresh(currentPage);
    }

    // Each call creates a new service whose reply arrives in dataCallBack on this activity;
    // pageCount is the page size sent along with pageNo.
    public void onRefresh(int pageNo) {
        // Tag STU_LIST comes back as tagObject in dataCallBack and must match the check there.
        GetMyStudentListService service = new GetMyStudentListService(this, HttpTagConstantUtils.STU_LIST, this);
        service.requestNet(pageNo, pageCount);// 获取学员列表信息
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return_iv1:
                this.finish();
                break;
        }
    }

    @Override
    public void dataCallBack(Object tagObject, Object result, boolean complete) {
        // Runs for every reply, success or not. It hides the loading panel and ends the pull
        // animation so the list can be pulled again.
        progressBarLay.setVisibility(View.GONE);
        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
        if (complete) {
            try {
                // 效验结果是否正确
                int tag = (Integer) tagObject;
                if (tag == HttpTagConstantUtils.STU_LIST) {
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    MyStudentRootEntity1 entity = (MyStudentRootEntity1) result;

                    // Error code 0 means success. Any other code shows the server's errorInfo and,
                    // for load more, steps currentPage back.
                    if (entity.getErrorCode() == 0) {
                        StudentList data = entity.getData();
                        if (data != null) {
                            mListView.setVisibility(View.VISIBLE);
                            List<StudentBean> temp = data.getList();
                            switch (current_action) {
                                case action_refresh:
                                    list.clear();
                                    if (temp != null && temp.size() > 0) {
                                        list.addAll(temp);
                                    }

                                    // An empty result re-shows the panel hidden above, this time
                                    // with the spinner hidden and the no-data text, as the empty
                                    // state.
                                    if (list.size() == 0) {
                                        mProBar.setVisibility(View.GONE);
                                        progressBarLay
                                                .setVisibility(View.VISIBLE);
                                        pro_txt.setText("暂无数据");
                                    }
                                    break;
                                case action_loadMore:
                                    // currentPage was already advanced in loadMore: with totalPage
                                    // 3, pulling up from page 3 asks for page 4, and 3 < 4 holds,
                                    // so the toast shows, the page goes back to 3 and nothing is
                                    // appended.
                                    if (data.getTotalPage() < currentPage) {
                                        T.showShort(this, "已经没有更多");
                                        currentPage--;
                                        break;
                                    }
                                    if (temp != null && temp.size() > 0) {
                                        list.addAll(temp);
                                    }
                                    break;
                            }
                            // Runs after every branch, including the no-more-pages case, so the
                            // list redraws from the cleared or extended list.
                            adapter.notifyDataSetChanged();// 刷新数据
                        }
                    } else {
                        ToastUtil.showNormalToast(this, entity.getErrorInfo());
                        if (current_action == action_loadMore)
                            currentPage--;
                    }
                }
            } catch (Exception e) {
                // Casting failures are logged and the reply is otherwise ignored.
                Log.e(TAG, e.toString());
            }
        } else {
            // When complete is false the result is not read at all; only the network toast is
            // shown.
            ToastUtil.showNormalToast(this, "网络异常,请检查网络设置");
            // 加载更多失败: 页码退回, 下次上拉重新请求这一页
            if (current_action == action_loadMore)
                currentPage--;
        }
    }
}

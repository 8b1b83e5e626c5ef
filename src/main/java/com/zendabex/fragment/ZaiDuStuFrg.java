/*
 * Lists students in a pull-to-refresh list with pull-down reload and pull-up paging, and shows how
 * many are loaded. refresh and loadMore set the shared current_action and currentPage fields, then
 * onRefresh passes the page to GetMyStudentListService, which answers through dataCallBack with
 * the STU_LIST tag. dataCallBack replaces or extends list, skipping students whose status equals
 * stuState_complete, then updates the count label and notifies the adapter built on that same list
 * in onCreate. onResume reloads page 1 each time the fragment returns, and tapping a row opens a
 * detail screen for that student.
 */
package com.zendabex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendabex.activity.MyStudentDetailActivity1;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学员
 * 
 */
@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class ZaiDuStuFrg extends Fragment implements HttpAysnResultInterface {

	private TextView mNumber;

	private TextView mText;

	private ListView mListView;

	private MyStudentAdapter adapter;

	// 在读默认
	public static final int stuState_default = 0;

	// 已预约科目一
	public static final int stuState_waitExam_KeMu1 = 1;

	// 科目二或科目三
	public static final int stuState_playing_KeMu_23 = 3;

	// 科目一待补考
	public static final int stuState_waitAgainExam_KeMu1 = 2;

	// 已预约科目四
	public static final int stuState_waitExam_KeMu4 = 4;

	// 科目四复习期
	public static final int stuState_waitAgainExam_KeMu4 = 5;

	// 已结业
	public static final int stuState_complete = 6;

	// Created in onCreate and shared with the adapter; across all loaded pages it holds only
	// students whose status is not stuState_complete.
	private List<StudentBean> list;

	private LinearLayout progressBarLay;

	private MyProgressBar mProBar;

	private TextView pro_txt;

	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	private int current_action = action_refresh;
	// Sent as requestNet's second argument on every page request.
	private int pageCount = 20;
	private int currentPage = 1;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<StudentBean>();
		// The adapter is bound to list once, here; later code only changes list in place, so
		// reassigning it would leave the adapter showing a stale list.
		adapter = new MyStudentAdapter(getActivity(), list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_student, null);
		initView(v);
		addListener();
		// initData only sets up the label, the adapter and the click handler; the first request
		// comes from onResume.
		initData();
		return v;
	}

	private void initView(View v) {
		mText = (TextView) v.findViewById(R.id.my_student_text);
		mNumber = (TextView) v.findViewById(R.id.my_student_number);
		progressBarLay = (LinearLayout) v.findViewById(R.id.progressBar_lay);
		mProBar = (MyProgressBar) v.findViewById(R.id.pro_probar);
		pro_txt = (TextView) v.findViewById(R.id.pro_txt);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.student_lv);
		// BOTH turns on pull-down, which calls refresh, and pull-up, which calls loadMore.
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();
		// 下拉刷新时显示的时间信息
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after the view is first created, so coming back
		// from the detail screen reloads page 1 and drops any extra pages loaded before.
		refresh();
	}

	private void addListener() {

	}

	private void initData() {
		mText.setText("在学总人数 ");

		// A transparent selector, so tapped rows show no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有刷新头部，位置需减一
				Intent intent = new Intent(getActivity(), MyStudentDetailActivity1.class);
				// StudentBean is passed as an intent extra, so it has to be Serializable or
				// Parcelable for this putExtra call to compile.
				intent.putExtra("studentBean", list.get(position - 1));
				startActivity(intent);
			}
		});

	}

	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		// The page is raised before the request is sent; dataCallBack steps it back on an error
		// code or when complete is false.
		currentPage++;
		onRefresh(currentPage);
	}

	/**
	 * 发送请求 获取我的学员信息
	 */
	public void onRefresh(int pageNo) {
		// The tag STU_LIST comes back as tagObject in dataCallBack and must match the case there.
		GetMyStudentListService service = new GetMyStudentListService(getActivity(), HttpTagConstantUtils.STU_LIST, this);
		service.requestNet(pageNo, pageCount);

	}

	@Override
	public void dataCallBack(Object tagObject, Object result, boolean complete) {
		// The overlay is hidden and the pull animation ended first, whether the call succeeded or
		// not.
		progressBarLay.setVisibility(View.GONE);
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		try {
			if (complete) {
				// tagObject is cast and unboxed to an int; a tag that is not an Integer throws,
				// and the catch below only logs it.
				switch ((Integer) tagObject) {
				case HttpTagConstantUtils.STU_LIST:
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					MyStudentRootEntity1 entity = (MyStudentRootEntity1) result;
					if (entity.getErrorCode() == 0) {
						StudentList data = entity.getData();
						if (data != null) {
							mListView.setVisibility(View.VISIBLE);
							List<StudentBean> pageStudents = data.getList();
							switch (current_action) {
							case action_refresh:
								list.clear();
								if (pageStudents != null && pageStudents.size() > 0) {
									for (StudentBean stu : pageStudents) {
										// Finished students (status 6) are skipped, so a page of
										// 20 rows with 3 finished students adds 17 entries, and
										// the label then reads (17).
										if (stu.getStuStatus() != stuState_complete) {
											list.add(stu);
										}
									}
								}
								// When nothing is left after filtering, the loading overlay is
								// reused as an empty-state message, with its spinner hidden.
								if (list.size() == 0) {
									mProBar.setVisibility(View.GONE);
									progressBarLay.setVisibility(View.VISIBLE);
									pro_txt.setText("暂无数据");
								}
								break;
							case action_loadMore:
								// With totalPage 3, the fourth pull-up sets currentPage to 4;
								// since 3 < 4 only the toast is shown, the returned rows are
								// ignored and currentPage stays at 4.
								if (data.getTotalPage() < currentPage) {
									T.showShort(getActivity(), "已经没有更多");
									break;
								}
								if (pageStudents != null && pageStudents.size() > 0) {
									for (StudentBean stu : pageStudents) {
										if (stu.getStuStatus() != stuState_complete) {
											list.add(stu);
										}
									}
								}
								break;

							default:
								break;
							}
							// The count is the number of rows loaded so far after filtering, not a
							// total from the server.
							mNumber.setText("(" + list.size() + ")");
							adapter.notifyDataSetChanged();
						}
					} else {
						// 加载更多失败: 页数退回, 下次上拉重新请求这一页
						if (current_action == action_loadMore) {
							currentPage--;
						}
						ToastUtil.showNormalToast(getActivity(), entity.getErrorInfo());
					}
					break;

				default:
					break;
				}

			} else if (current_action == action_loadMore) {
				// 网络失败: 页数同样退回
				currentPage--;
			}
		} catch (Exception e) {
			// Any exception, such as a ClassCastException on result, is only logged, and
			// currentPage keeps whatever value it had.
			Log.e("tag", e.toString());
		}
	}

}

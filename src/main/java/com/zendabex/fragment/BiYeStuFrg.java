/*
 * Lists students in a pull-to-refresh list, keeping only those whose stuStatus equals
 * ZaiDuStuFrg.stuState_complete. It shows their count and opens a detail screen for a tapped
 * student. refresh and loadMore set current_action and currentPage, then onRefresh starts a
 * GetMyStudentListService with this fragment as callback. dataCallBack reads the same fields to
 * clear or append list and to take the page back when a load-more fails. The adapter is built on
 * list in onCreate so that it exists before onCreateView attaches it.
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
import com.dorrolor.utils.L;
import com.dorrolor.utils.T;
import com.dorrolor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "CutPasteId" })
public class BiYeStuFrg extends Fragment implements HttpAysnResultInterface {

	private TextView mText;
	private TextView mNumber;
	private LinearLayout progressBarLay;
	private MyProgressBar mProBar;
	private TextView pro_txt;
	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private MyStudentAdapter adapter;
	// Filtered students behind the adapter; changed in place and never replaced, so the adapter
	// built in onCreate keeps seeing it.
	private List<StudentBean> list;
	public static final String key = "key";

	// PullToRefreshListView刷新
	private static final int action_refresh = 0;
	private static final int action_loadMore = 1;
	private int current_action = action_refresh;
	// Page size sent with every request.
	private int pageCount = 20;
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<StudentBean>();
		adapter = new MyStudentAdapter(getActivity(), list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.e("BiYeStuFrg:onCreateView");
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_student, null);
		initView(view);
		addListener();
		initData();

		return view;
	}

	private void initView(View view) {

		mText = (TextView) view.findViewById(R.id.my_student_text);
		mNumber = (TextView) view.findViewById(R.id.my_student_number);

		progressBarLay = (LinearLayout) view.findViewById(R.id.progressBar_lay);
		mProBar = (MyProgressBar) view.findViewById(R.id.pro_probar);
		pro_txt = (TextView) view.findViewById(R.id.pro_txt);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.student_lv);
		mPullRefreshListView.setMode(Mode.BOTH);
		mListView = mPullRefreshListView.getRefreshableView();

		// 设置lable时间
		ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		startLabels.setLastUpdatedLabel(label);
		// 添加刷新监听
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

	private void addListener() {
	}

	private void initData() {
		mText.setText("毕业总人数 ");
		mListView.setSelector(new ColorDrawable(0));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						MyStudentDetailActivity1.class);
				// Tap positions run one ahead of list indexes, so position 1 opens list.get(0).
				intent.putExtra("studentBean", list.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		L.e("BiYeStuFrg:onResume");
		// Reloads on every resume, so earlier pages are dropped and paging restarts at page 1.
		refresh();
	}

	public void refresh() {
		current_action = action_refresh;
		currentPage = 1;
		onRefresh(currentPage);
	}

	private void loadMore() {
		current_action = action_loadMore;
		currentPage++;
		onRefresh(currentPage);
	}

	// A new service is made per request, tagged STU_LIST, which dataCallBack checks before using
	// the result.
	public void onRefresh(int pageNo) {
		GetMyStudentListService service = new GetMyStudentListService(
				getActivity(), HttpTagConstantUtils.STU_LIST, this);
		service.requestNet(pageNo, pageCount);
	}

	@Override
	public void dataCallBack(Object tag, Object result, boolean complete) {
		// This runs for every reply, before the tag and completion checks.
		progressBarLay.setVisibility(View.GONE);
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		try {
			// Any other tag only hides the progress area and ends the refresh animation; an
			// incomplete result also takes a failed load-more's page back.
			if (complete && (Integer) tag == HttpTagConstantUtils.STU_LIST) {
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				MyStudentRootEntity1 entity = (MyStudentRootEntity1) result;

				// A nonzero errorCode leaves list as it is and shows errorInfo.
				if (entity.getErrorCode() == 0) {
					StudentList data = entity.getData();
					// A null data object skips the count and adapter update as well.
					if (data != null) {
						mListView.setVisibility(View.VISIBLE);
						List<StudentBean> pageStudents = data.getList();
						switch (current_action) {
						case action_refresh:
							// 下拉刷新，清空list
							list.clear();
							if ((pageStudents != null) && (pageStudents.size() > 0)) {
								for (StudentBean stu : pageStudents) {
									// Only students with stuStatus stuState_complete are kept. Others from the
									// page are dropped.
									if (stu.getStuStatus()==ZaiDuStuFrg.stuState_complete){
									list.add(stu);}
								}

							} 
							// Emptiness is judged after filtering. A first page with no stuState_complete
							// students shows the no-data text even when the server returned rows.
							if (list.size()==0){
								mProBar.setVisibility(View.GONE);
								progressBarLay
										.setVisibility(View.VISIBLE);
								pro_txt.setText("暂无数据");

							}

							break;

						case action_loadMore:

							// The page is checked before appending: with getTotalPage 3, a pull
							// that makes currentPage 4 shows the no-more message, appends nothing
							// and keeps currentPage at 4, so the next pull asks for page 5.
							if (data.getTotalPage() < currentPage) {
								T.showShort(getActivity(), "已经没有更多");
							} else {
								if ((pageStudents != null) && (pageStudents.size() > 0)) {
									// 只保留已毕业的学员
									for (StudentBean stu : pageStudents) {
										if (stu.getStuStatus() == ZaiDuStuFrg.stuState_complete) {
											list.add(stu);
										}
									}
								}
							}
							break;
						default:
							break;
						}
						// The count is the filtered size over all loaded pages: two pages of 20
						// rows with 7 and 3 completed students show (10).
						mNumber.setText("(" + list.size() + ")");
						adapter.notifyDataSetChanged();
					}
				} else {
					// 加载更多失败: 页数退回, 下次上拉重新请求这一页
					if (current_action == action_loadMore) {
						currentPage--;
					}
					ToastUtil.showNormalToast(getActivity(),
							entity.getErrorInfo());
				}

			} else if (!complete && current_action == action_loadMore) {
				// 网络失败: 页数同样退回
				currentPage--;
			}
		} catch (Exception e) {
			// Any exception, such as a ClassCastException when result is not a
			// MyStudentRootEntity1, is only logged.
			Log.e("tag", e.toString());
		}
	}
}

/*
 * Runs the first-launch guide: three image pages in a ViewPager, with a button on the last page
 * that records the guide as done and opens MainActivity. Later launches read that flag in onCreate
 * and go straight on, building nothing. initView fills the page list and the start button, so it
 * must run before addlintener. The three bitmaps decoded for the pages belong to the activity and
 * are recycled in onDestroy.
 */
package com.zendabex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorrolor.zendabex.coach.R;
import com.dorrolor.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: GuideActivity
 * @Description: 引导页
 */
@SuppressLint("CommitPrefEdits")
public class GuideActivity extends MBaseActivity implements OnClickListener {

	private ViewPager pager;
	private List<View> guides;
	private Button start;
	/**
	 * Set only in initGuides, all three together; they stay null when the guide is skipped.
	 */
	Bitmap map1,map2,map3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Once the guide has been opened, a launch goes straight on to MainActivity, before the pages are built.
		if (!getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		// The list must exist before initView, because initGuides appends the three pages to it.
		guides = new ArrayList<View>();
		
		initView();
		// addlintener uses start, which initGuides assigns, so this call must follow initView.
		addlintener();
		initData();

	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		pager = (ViewPager) findViewById(R.id.contentPager);
		initGuides();
	}

	/**
	 * 添加监听事件
	 */
	private void addlintener() {
		start.setOnClickListener(this);
	}
	
	private void initData() {
		GuidePagerAdapter adapter = new GuidePagerAdapter(guides);
		pager.setAdapter(adapter);
		pager.clearAnimation();
	}
	
	private void initGuides() {
		View view1 = LayoutInflater.from(this).inflate( R.layout.guide_view_one, null);
		View view2 = LayoutInflater.from(this).inflate( R.layout.guide_view_two, null);
		View view3 = LayoutInflater.from(this).inflate( R.layout.guide_view_three, null);
		ImageView img1 = (ImageView) view1.findViewById(R.id.guide1);
		ImageView img2 = (ImageView) view2.findViewById(R.id.guide2);
		ImageView img3 = (ImageView) view3.findViewById(R.id.guide3);
		// The bitmaps are kept in fields rather than locals so onDestroy can recycle them.
		map1=BitmapUtil.getSmallBitmap(getResources(), R.drawable.guide1);
		map2=BitmapUtil.getSmallBitmap(getResources(), R.drawable.guide2);
		map3=BitmapUtil.getSmallBitmap(getResources(), R.drawable.guide3);
		img1.setImageBitmap(map1);
		img2.setImageBitmap(map2);
		img3.setImageBitmap(map3);
		// The start button sits inside the third page's layout, so the app can only be entered
		// from the last page.
		this.start = (Button) view3.findViewById(R.id.open);
		
		this.guides.add(view1);
		this.guides.add(view2);
		this.guides.add(view3);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the pages are gone; the bitmaps must not be drawn after this. A skipped guide has none.
		if (map1 != null) {
			// Checking map1 alone is enough because initGuides sets all three at once.
			map1.recycle();
			map2.recycle();
			map3.recycle();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			// commit writes the flag synchronously before MainActivity starts, so the next launch
			// reads false at the check in onCreate.
			SharedPreferences preferences = getSharedPreferences( "first_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();

			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;

		default:
			break;
		}

	}
	/**
	 * 
	 * @description pager适配器
	 */
	class GuidePagerAdapter extends PagerAdapter {

		/**
		 * Holds the same three prebuilt views for the whole life of the adapter; pages are
		 * attached and detached, never rebuilt.
		 */
		private List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			// Always 3 here, one per inflated guide view.
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			((ViewPager) container).addView(views.get(position));
			// The page view itself is returned as the page key, which isViewFromObject then
			// matches by identity.
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}

	}

}

// Stand-in for the android-spinnerwheel view: a scrolling column of the adapter's items; a tap makes an item current.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * Unlike the library's AbstractWheel, which is abstract, this class is concrete and a ScrollView
 * that lays out every item in one column.
 */
public class AbstractWheel extends ScrollView {

	private final LinearLayout column;
	private int currentItem;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		column.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			final int index = i;
			View item = adapter.getItem(i, column);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrent(index);
				}
			});
			column.addView(item);
		}
		setCurrent(0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// 当前项加浅蓝底色
	private void setCurrent(int index) {
		currentItem = index;
		for (int i = 0; i < column.getChildCount(); i++) {
			column.getChildAt(i).setBackgroundColor(i == index ? Color.rgb(0xcc, 0xe8, 0xff) : Color.TRANSPARENT);
		}
	}
}

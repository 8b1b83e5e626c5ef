// Stand-in for Baidu's MapView: a plain view that draws its BaiduMap's markers, location and info window around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, options.mapStatus);
		// No map tiles are drawn, so this flat colour lies under the markers, unlike the library's
		// map.
		setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * The lifecycle calls do nothing here, while the library's MapView needs them to pause, resume
	 * and release its rendering.
	 */
	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (map.mapStatus.target == null) {
			return;
		}
		if (map.myLocationData != null) {
			paint.setColor(Color.rgb(0x33, 0x77, 0xff));
			canvas.drawCircle(x(map.myLocationData.longitude), y(map.myLocationData.latitude), 12, paint);
		}
		for (Marker m : map.markers) {
			int x = (int) x(m.getPosition().longitude), y = (int) y(m.getPosition().latitude);
			Drawable icon = getContext().getDrawable(m.options.icon.resId);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 40, h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 40;
			icon.setBounds(x - w / 2, y - h, x + w / 2, y);
			icon.draw(canvas);
		}
		InfoWindow iw = map.infoWindow;
		if (iw != null) {
			iw.view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			iw.view.layout(0, 0, iw.view.getMeasuredWidth(), iw.view.getMeasuredHeight());
			canvas.save();
			canvas.translate(x(iw.position.longitude) - iw.view.getWidth() / 2, y(iw.position.latitude) + iw.yOffset - iw.view.getHeight());
			iw.view.draw(canvas);
			canvas.restore();
		}
	}

	private float x(double longitude) {
		LatLng c = map.mapStatus.target;
		return (float) (getWidth() / 2 + (longitude - c.longitude) * map.pixelsPerDegree() * Math.cos(Math.toRadians(c.latitude)));
	}

	private float y(double latitude) {
		return (float) (getHeight() / 2 - (latitude - map.mapStatus.target.latitude) * map.pixelsPerDegree());
	}
}

// Stand-in for Baidu's search service: the place list com/baidu/places.txt (name|address|city|lat|lng) and answers on the main thread.
package com.baidu.mapapi.search.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class Places {

	private static List<PoiInfo> places;

	public static synchronized List<PoiInfo> all() {
		if (places == null) {
			places = new ArrayList<PoiInfo>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(Places.class.getResourceAsStream("/com/baidu/places.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\\|");
					if (f.length == 5) {
						PoiInfo p = new PoiInfo();
						p.name = f[0];
						p.address = f[1];
						p.city = f[2];
						p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
						places.add(p);
					}
				}
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return places;
	}

	/** city 为空时不限城市 */
	public static boolean inCity(PoiInfo p, String city) {
		return city == null || city.length() == 0 || city.contains(p.city) || p.city.contains(city);
	}

	public static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

// Stand-in for Baidu's MapPoi (a tapped map label); the stand-in map has no labels to tap.
package com.baidu.mapapi.map;

public class MapPoi {
}

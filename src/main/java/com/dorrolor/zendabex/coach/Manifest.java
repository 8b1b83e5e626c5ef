/*
 * Holds the app's custom permission name as a constant.
 */
package com.dorrolor.zendabex.coach;

public final class Manifest {
  public static final class permission {
    public static final String coach="getui.permission.GetuiService.com.hisw.zendabex.coach";
  }
}

package com.calnolor.cnlive3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences操作工具类.
 */
public class SharedPreferencesHelper {
  protected SharedPreferences preferences;
  protected Context context;

  /**
   * Initializes a new instance of the {@link com.calnolor.cnlive3.util.SharedPreferencesHelper} class.
   *
   * @param context the Context
   */
  public SharedPreferencesHelper(Context context) {
    // Every instance reads and writes the same private preference file, "com.calnolor.cnlive3".
    this.context = context;
    preferences = this.context.getSharedPreferences(
        "com.calnolor.cnlive3", Context.MODE_PRIVATE);
  }

  /**
   * 获取Boolean属性值.
   *
   * @param key 属性名称
   * @return Boolean属性值
   */
  public final Boolean getBoolean(final String key) {
    // A key that was never stored reads as false.
    return preferences.getBoolean(key, false);
  }

  /**
   * 保存Boolean属性值.
   *
   * @param key   属性名称
   * @param value 属性值
   */
  public final void putBoolean(final String key, final Boolean value) {
    SharedPreferences.Editor editor = preferences.edit();
    // A null value throws NullPointerException when it is unboxed here.
    editor.putBoolean(key, value);
    // apply() commits in the background, so failures are not reported to the caller.
    editor.apply();
  }
}

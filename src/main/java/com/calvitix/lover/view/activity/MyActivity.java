package com.calvitix.lover.view.activity;

import android.app.Activity;

/**
 * 应用内各页面的基类。
 */
public class MyActivity extends Activity {
}

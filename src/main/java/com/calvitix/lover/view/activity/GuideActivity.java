/*
 * Entry screen that either logs in silently with saved credentials or shows a five-page intro with
 * login and register buttons. onCreate calls autoLogin, which reads a stored status code: for 4 or
 * 0 it hides the layout and logs in, and a non-"200" reply or an error restores the layout and
 * builds the intro through initCrotrol; any other status builds the intro at once. While paging,
 * two stacked image views crossfade: setBackGround puts the selected page's image in imageOne, and
 * onPageScrolled loads the neighbouring image into imageTwo and sets both alphas from the scroll
 * offset. Back moves the task to the background instead of closing.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CircleIndicatorHelper;
import com.calvitix.lover.common.util.GetUserLocation;
import com.calvitix.lover.common.util.Log;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.OneFragment;
import com.calvitix.lover.view.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>title:引导页（包含登录注册）</P>
 */

public class GuideActivity extends FragmentActivity {

    public static final String TAG = "IntroActivity";

    private String userId;
    private String customerId;
    private String pid;

    private Button buttonLogin;
    private Button buttonRegister;
    private CircleIndicatorHelper mIndicatorHelper;
    private ViewPager viewPager;
    private static final int GUIDE_ACTIVITY = 19;
    private FrameLayout frameLayout;

    /**
     * 只适用于引导界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_pager);
        // Kept as a field so autoLogin and the login callbacks can hide and show the whole layout.
        frameLayout = (FrameLayout)findViewById(R.id.main);
        //自动登录
        autoLogin();


    }

    /**
     * 启动GuideActivity之后，初始化登录注册组件。
     */
    private void initCrotrol() {
        // Reached from autoLogin or from login's error path, and must run before any paging, since
        // the page listener uses imageOne, imageTwo and the indicator assigned here.
        buttonLogin = (Button) findViewById(R.id.fragment_login);
        buttonRegister = (Button) findViewById(R.id.fragment_register);
        buttonLogin.setOnClickListener(new OnClickButton());
        buttonRegister.setOnClickListener(new OnClickButton());
        imageOne = (ImageView) findViewById(R.id.image_bottom);
        imageTwo = (ImageView) findViewById(R.id.image_top);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Each page is the same fragment class built with its index 0 to 4; the list order gives
        // the page order.
        final Fragment one = new OneFragment(0);
        final Fragment two = new OneFragment(1);
        final Fragment three = new OneFragment(2);
        final Fragment four = new OneFragment(3);
        final Fragment five = new OneFragment(4);
        final List<Fragment> list = new ArrayList<>();
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        list.add(five);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        mIndicatorHelper = new CircleIndicatorHelper(this);
        mIndicatorHelper.setViewpager(viewPager);
        mIndicatorHelper.setFillColor("#ffffff");
        mIndicatorHelper.setDefaultColor("#cccccc");
        mIndicatorHelper.setRadius(4);
        // Every paging event is forwarded to the indicator's circle view before the images are
        // updated.
        viewPager.setOnPageChangeListener(new OnPageChange());
    }

    private ImageView imageOne, imageTwo;
    private final class OnPageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            mIndicatorHelper.mCircleIndicator.onPageScrollStateChanged(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            mIndicatorHelper.mCircleIndicator.onPageScrolled(arg0, arg1, arg2);
            int itemNow = viewPager.getCurrentItem();
            // ViewPager reports as arg0 the leftmost visible page, so it equals the current item
            // while swiping forward and is one less while swiping back. Example: on page 1,
            // dragging toward page 2 gives arg0 1 and loads image three into imageTwo; dragging
            // toward page 0 gives arg0 0 and loads image one.
            if (itemNow == arg0) {
                switch (arg0) {
                    //第一张图开始向第二张图滑动
                    case 0:
                        imageTwo.setImageResource(R.drawable.image_twos);
                        break;
                    case 1:
                        imageTwo.setImageResource(R.drawable.image_threes);
                        break;
                    case 2:
                        imageTwo.setImageResource(R.drawable.image_fours);
                        break;
                    case 3:
                        imageTwo.setImageResource(R.drawable.image_fives);
                        break;

                }
                //渐变变化
                imageTwo.setAlpha(arg1);
                // Together with the line above, the two alphas always sum to 1: at offset 0.25 the
                // next image is at 0.25 and the current one at 0.75.
                imageOne.setAlpha(1 - arg1);
            }
            //从第二张图向第一张图滑动
            else if (itemNow > arg0) {
                switch (arg0) {
                    case 0:
                        imageTwo.setImageResource(R.drawable.image_ones);
                        break;
                    case 1:
                        imageTwo.setImageResource(R.drawable.image_twos);
                        break;
                    case 2:
                        imageTwo.setImageResource(R.drawable.image_threes);
                        break;
                    case 3:
                        imageTwo.setImageResource(R.drawable.image_fours);
                        break;
                    case 4:
                        imageTwo.setImageResource(R.drawable.image_fives);
                        break;

                }
                // Swiping back, the offset falls toward 0 as the previous page comes in, so the
                // alphas are inverted: at offset 0.2 the previous image is at 0.8 and the current
                // one at 0.2.
                imageTwo.setAlpha(1 - arg1);
                imageOne.setAlpha(arg1);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            mIndicatorHelper.mCircleIndicator.onPageSelected(arg0);
            setBackGround(arg0);
        }
    }

    /**
     * Runs on page selection; positions outside 0 to 4 leave the bottom image unchanged.
     */
    private void setBackGround(int position) {
        switch (position) {
            case 0:
                imageOne.setImageResource(R.drawable.image_ones);
                break;
            case 1:
                imageOne.setImageResource(R.drawable.image_twos);
                break;
            case 2:
                imageOne.setImageResource(R.drawable.image_threes);
                break;
            case 3:
                imageOne.setImageResource(R.drawable.image_fours);
                break;
            case 4:
                imageOne.setImageResource(R.drawable.image_fives);
                break;

        }
    }

    private final class OnClickButton implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {

                int id = v.getId();
                switch (id) {
                    case R.id.fragment_register:
                        Intent intentRegister = new Intent(GuideActivity.this, RegisterActivity.class);

                        // Passes an int extra "type" of 1 to the register screen.
                        intentRegister.putExtra("type", 1);
                        startActivity(intentRegister);
                        break;
                    case R.id.fragment_login:
                        Intent intentLogin = new Intent(GuideActivity.this, LoginActivity.class);
                        startActivity(intentLogin);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void autoLogin() {
        
        SharedPreferences status = getSharedPreferences("status", MODE_PRIVATE);
        SharedPreferences userAccount = getSharedPreferences("user", MODE_PRIVATE);
        // A missing status reads as -1, which leads to the intro.
        int statusCode = status.getInt("status", -1);
        if (statusCode == 4 || statusCode == 0) {
            String name = userAccount.getString("name", "");
            String password = userAccount.getString("password", "");
            login(name,password);
            // The layout is made fully transparent while the silent login runs; only login's error
            // path makes it visible again, since success leaves the screen.
            frameLayout.setAlpha(0f);
        }else {
            initCrotrol();
        }
    }

    private void login(String name, String pw) {
        // Starts a location lookup on the application context before logging in; its result isn't
        // used here.
        new GetUserLocation(getApplicationContext()).getPosition();
        LoveModel.getInstance().getUserService().login(name, pw, new CallbackListener() {
            @Override
            public void onCallback(Object result) {
                // optString returns an empty string for a missing code, so such replies also take
                // the failure path.
                if ("200".equals(((JSONObject) result).optString("code"))) {
                    startActivity(new Intent(GuideActivity.this, MainTabActivity.class));
                    finish();
                } else {
                    // Calling onError directly reuses the recovery path that restores the layout
                    // and builds the intro controls; the null argument is not read.
                    onError(null);
                }
            }

            @Override
            public void onError(String error) {
                frameLayout.setAlpha(1f);
                initCrotrol();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background rather than finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        Log.d("TEST", "IntroActivity destory!!!");
        super.onDestroy();
    }

}

/*
 * Hosts three tab fragments in a ViewPager, under a row of three clickable tab headers and a
 * sliding underline. onCreateView builds the fragment list once, wires each header click to a
 * pager page, and sizes the underline to one tab's share of the screen width. As the pager
 * scrolls, pageChangeListener moves the underline by changing its left margin and recolors the
 * header texts. currentIndex remembers the selected page between those callbacks. The headers, the
 * pager and the underline are looked up in every onCreateView, so the listeners rely on that call
 * having run first.
 */
package com.calvitix.lover.view.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitix.lover.R;

import java.util.ArrayList;
import java.util.List;

public class CommendFragment extends Fragment {
    /**
     * Index of the selected page. onPageSelected updates it, and onPageScrolled reads it to tell
     * which way a drag is moving.
     */
    private int currentIndex = 0; // 当前页卡编号

    private ViewPager viewPager; // 页卡内容

    private ImageView tabUnderLine; // 页卡头标

    private TextView firstText,secondText,thirdText;

    private LinearLayout firstTab,secondTab,thirdTab;

    /**
     * Number of tab pages. It divides the screen width into the underline's width and into its
     * step per page.
     */
    private int fragSize;

    private List<Fragment> fragments; // Tab页面列表

    /**
     * Screen width in pixels, measured in onCreateView and used for every underline width and
     * margin.
     */
    private int screenWidth;

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(inflater != null) {

            view = inflater.inflate(R.layout.activity_commend, null);

            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;

            // The list lives as long as this fragment instance, so a recreated view reuses the
            // same three child fragments instead of building new ones.
            if (fragments == null){
                fragments = new ArrayList<Fragment>();
                FirstTabFragment firstTabFragment = new FirstTabFragment();
                SecondTabFragment secondTabFragment = new SecondTabFragment();
                ThirdTabFragment thirdTabFragment = new ThirdTabFragment();
                fragments.add(firstTabFragment);
                // Order matters here: pager index 1 holds ThirdTabFragment and index 2 holds
                // SecondTabFragment. The second header therefore shows ThirdTabFragment, and the
                // third header shows SecondTabFragment.
                fragments.add(thirdTabFragment);
                fragments.add(secondTabFragment);
            }

            fragSize = fragments.size();


            firstTab = (LinearLayout)view.findViewById(R.id.tab_first);
            secondTab = (LinearLayout)view.findViewById(R.id.tab_second);
            thirdTab = (LinearLayout)view.findViewById(R.id.tab_third);

            firstTab.setOnClickListener(tabClickListener);
            secondTab.setOnClickListener(tabClickListener);
            thirdTab.setOnClickListener(tabClickListener);

            firstText = (TextView)view.findViewById(R.id.text_first);
            secondText = (TextView)view.findViewById(R.id.text_second);
            thirdText = (TextView)view.findViewById(R.id.text_third);

            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            viewPager.setOnPageChangeListener(pageChangeListener);
            // The child fragment manager makes the tab fragments owned by this fragment rather
            // than by the activity.
            pagerAdapter = new MyPageAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            initTabUnderLine();

            return view;
        }else {
            return null;
        }
    }

    private PagerAdapter pagerAdapter;

    private class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("aaa","fragments length="+fragments.size());
            // FragmentPagerAdapter asks for a page only when it has no fragment for that position
            // yet. The position indexes straight into fragments.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initTabUnderLine() {
        tabUnderLine = (ImageView) view.findViewById(R.id.tab_under_line);

        LinearLayout.LayoutParams para;
        para = (LinearLayout.LayoutParams) tabUnderLine.getLayoutParams();
        // This is integer division. With 1080 px and 3 tabs the width is 360 px; with 1000 px it
        // is 333 px, and the remainder is dropped.
        para.width = screenWidth / fragSize;
        tabUnderLine.setLayoutParams(para);
    }

    /**
     * 头标点击监听
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == firstTab){
                viewPager.setCurrentItem(0);
            } else if (v == secondTab){
                viewPager.setCurrentItem(1);
            } else if (v == thirdTab){
                viewPager.setCurrentItem(2);
            }
        }
    };

    /**
     * 页卡切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // All three headers are grayed first, so only the newly selected one ends up white.
            resetTabTextView();

            currentIndex = position;

            switch (position){
                case 0: firstText.setTextColor(getResources().getColor(R.color.white)); break;
                case 1: secondText.setTextColor(getResources().getColor(R.color.white)); break;
                case 2: thirdText.setTextColor(getResources().getColor(R.color.white)); break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams layoutParam;

            // position equals currentIndex while the user drags toward the next page. The offset
            // runs from 0 to 1, and the underline follows it to the right.
            if(currentIndex==position) {
                // 向右滑动：下划线左边距 = 偏移量*单页宽度 + 当前页*单页宽度
                layoutParam = (LinearLayout.LayoutParams)tabUnderLine.getLayoutParams();
                // Example with 1080 px and 3 tabs: currentIndex 1 and offset 0.5 give 0.5*360 +
                // 1*360 = 540. The first term uses a double page width and the second an integer
                // one.
                layoutParam.leftMargin=(int)(positionOffset * (screenWidth*1.0/fragSize)+currentIndex*(screenWidth/fragSize));
                tabUnderLine.setLayoutParams(layoutParam);
            } else if(currentIndex > position) {
                // 向左滑动：下划线左边距 = 当前页*单页宽度 - (1-偏移量)*单页宽度
                layoutParam = (LinearLayout.LayoutParams)tabUnderLine.getLayoutParams();
                // When dragging back, position is the page to the left and the offset falls from 1
                // to 0. For example, currentIndex 1 and offset 0.25 give -0.75*360 + 360 = 90.
                layoutParam.leftMargin=(int)(-(1.0f-positionOffset)  * (screenWidth*1.0/fragSize)+currentIndex*(screenWidth/fragSize));
                tabUnderLine.setLayoutParams(layoutParam);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void resetTabTextView() {
        firstText.setTextColor(getResources().getColor(R.color.no_focuse_title_color));
        secondText.setTextColor(getResources().getColor(R.color.no_focuse_title_color));
        thirdText.setTextColor(getResources().getColor(R.color.no_focuse_title_color));
    }

}

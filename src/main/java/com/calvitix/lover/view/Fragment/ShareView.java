/*
 * A LinearLayout that always measures itself at a fixed size and records that size in public
 * fields.
 */
package com.calvitix.lover.view.Fragment;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class ShareView extends LinearLayout  {
    /*宽度和高度*/
    public int shareWidth,shareHeight;

    public ShareView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set only when the raw height spec is positive; an AT_MOST spec never is, since its mode
        // sets the sign bit.
        if(heightMeasureSpec>0){
            shareWidth=1163;
            shareHeight=805;
        }

        Log.e("m",heightMeasureSpec+"");

        // The view is always exactly 1163 by 805.
        super.onMeasure(MeasureSpec.makeMeasureSpec(1163, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(805, MeasureSpec.EXACTLY));
    }
}

/*
 * Shows a loading dialog that cannot be cancelled and animates three ball images in a two-phase
 * loop. createDialog builds the dialog and keeps it in a static field. On a window focus change
 * the ball views are looked up and startAnimation begins phase one: the orange ball grows from
 * nothing while the yellow and blue balls slide apart. When both slides end, startAnimation1
 * slides them back. When those end, restAndStartAnimation changes which view plays each role and
 * begins phase one again. The oneIsOk and twoIsOk flags make each phase wait for both balls, and
 * stopAnimation ends the loop.
 */
package com.calvitix.lover.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitix.lover.R;

public class CustomProgressDialog extends Dialog{
	/**
	 * Holds the dialog most recently built by createDialog. onWindowFocusChanged and setMessage
	 * look views up on this instance rather than on this, so they act on the latest dialog.
	 */
	private static CustomProgressDialog customProgressDialog = null;
    private ImageView yellowBall,blueBall,orangeBall;
    private Context context = null;
    /**
     * Length in milliseconds of every slide and of the scale-in, so one full out-and-back cycle
     * takes 600 ms.
     */
    long DURATION_TIME = 300;
    /**
     * Slide distance in pixels, used with opposite signs so each ball ends a cycle where it
     * started: yellow moves -60 then +60, blue moves +60 then -60.
     */
    int DIST = 60;
    /**
     * Set when the yellow-role ball has finished its slide. The next phase starts only when this
     * and twoIsOk are both true, and the method that starts it resets both.
     */
    Boolean oneIsOk = false;
    Boolean twoIsOk = false;
    /** Set by stopAnimation, so the end callbacks that clearing fires start no new phase. */
    private boolean stopped = false;
    
    public CustomProgressDialog(Context context){
        super(context);
        this.context = context;
    }
     
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Built with the CustomProgressDialog theme and the customprogressdialog layout, centred, and
     * not cancellable by the back key. The theme constructor leaves the context field null.
     */
    public static CustomProgressDialog createDialog(Context context){
        customProgressDialog = new CustomProgressDialog(context,R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.customprogressdialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCancelable(false);
        
        
        return customProgressDialog;
    }
     
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
         
        // Nothing can be animated until createDialog has run.
        if (customProgressDialog == null){
            return;
        }
 
        
        // Runs on every focus change, gained or lost, since hasFocus is not checked. By then the
        // layout has been measured, so the widths read in startAnimation are real. A missing view
        // id surfaces as an exception that is printed here.
        try {
        	yellowBall = (ImageView)customProgressDialog.findViewById(R.id.yellowBall);
        	blueBall = (ImageView)customProgressDialog.findViewById(R.id.blueBall);
        	orangeBall = (ImageView)customProgressDialog.findViewById(R.id.orangeBall);
        	//设置动画
        	startAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void startAnimation(){
    
    	// The pivot is the ball's centre in pixels, e.g. a 40 px ball scales about (20, 20).
    	// Fill-after keeps it at full size when the scale ends.
    	ScaleAnimation animationScale = new ScaleAnimation(0, 1, 0, 1, orangeBall.getWidth() / 2, orangeBall.getHeight() / 2);
    	animationScale.setDuration(DURATION_TIME);
    	animationScale.setFillAfter(true);
    	
    	orangeBall.setAnimation(animationScale);
    	
		TranslateAnimation animation = new TranslateAnimation(0f, -DIST, 0f, 0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(DURATION_TIME);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// A translate animation moves only the drawing, so the view is laid out 60 px to
				// the left before clearing. That keeps it where the slide ended instead of
				// snapping back.
				int l = yellowBall.getLeft() + (-DIST);
				int t = yellowBall.getTop();
				int w = yellowBall.getWidth();
				int h = yellowBall.getHeight();
				
				yellowBall.clearAnimation();
				yellowBall.layout(l, t, l + w, t + h);
				// Marks this ball done and tries the next phase, which runs only once the blue
				// ball has also finished.
				oneIsOk = true;
				startAnimation1();
			}
		});
		
		//设置移动动画
		TranslateAnimation animation1 = new TranslateAnimation(0f, DIST, 0f, 0f);
		animation1.setInterpolator(new LinearInterpolator());
		animation1.setDuration(DURATION_TIME);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				int l = blueBall.getLeft() + DIST;
				int t = blueBall.getTop();
				int w = blueBall.getWidth();
				int h = blueBall.getHeight();
				
				blueBall.clearAnimation();
				blueBall.layout(l, t, l + w, t + h);
				twoIsOk = true;
				startAnimation1();
			}
		});
		
		//开始动画
		yellowBall.startAnimation(animation);
		
		//开始动画
		blueBall.startAnimation(animation1);
    }
    
	private void startAnimation1(){
		// The stopped check ends the chain here as well as in restAndStartAnimation. The flags are
		// cleared first so the two end callbacks of this phase are counted afresh.
		if (!stopped && oneIsOk && twoIsOk) {
			
			oneIsOk = false;
			twoIsOk = false;

			TranslateAnimation animation = new TranslateAnimation(0f, DIST, 0f, 0f);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(DURATION_TIME);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					int l = yellowBall.getLeft() + (DIST);
					int t = yellowBall.getTop();
					int w = yellowBall.getWidth();
					int h = yellowBall.getHeight();
					
					yellowBall.clearAnimation();
					yellowBall.layout(l, t, l + w, t + h);
					
					oneIsOk = true;
					restAndStartAnimation();
				}
			});
			
			//设置移动动画
			TranslateAnimation animation1 = new TranslateAnimation(0f, -DIST, 0f, 0f);
			animation1.setInterpolator(new LinearInterpolator());
			animation1.setDuration(DURATION_TIME);
			animation1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					int l = blueBall.getLeft() + (-DIST);
					int t = blueBall.getTop();
					int w = blueBall.getWidth();
					int h = blueBall.getHeight();
					
					blueBall.clearAnimation();
					blueBall.layout(l, t, l + w, t + h);
					twoIsOk = true;
					restAndStartAnimation();
				}
			});
			
			//开始动画
			yellowBall.startAnimation(animation);
			blueBall.startAnimation(animation1);
		}
	}
	
	private void restAndStartAnimation(){
		if (!stopped && oneIsOk && twoIsOk) {
			oneIsOk = false;
			twoIsOk = false;
			// Rotates roles: the orange view now slides as yellow, the blue view now scales as
			// orange, and the old yellow view slides as blue. Over three cycles each view takes
			// every role.
			ImageView temp = yellowBall;
			yellowBall = orangeBall;
			orangeBall = blueBall;
			blueBall = temp;
			
			startAnimation();
		}
	}
    
    public CustomProgressDialog setTitile(String strTitle) {
        return customProgressDialog;
    }
    
    public CustomProgressDialog setMessage(String strMessage) {
        // Looks the text up on the static dialog. A layout without the message view is skipped
        // silently, and the dialog is returned for chaining.
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
         
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
         
        return customProgressDialog;
    }
    
    public void stopAnimation() {
        // Each ball is null-checked because stopAnimation may run before the first focus change
        // has looked the views up.
        stopped = true;
        if(yellowBall != null)
            yellowBall.clearAnimation();
        if(blueBall != null)
        	blueBall.clearAnimation();
        if(orangeBall != null)
        	orangeBall.clearAnimation();
    }
}

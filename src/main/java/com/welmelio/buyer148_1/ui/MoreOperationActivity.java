/*
 * Shows an options panel that scales in when it opens and scales out before the activity finishes.
 * Its buttons close the panel, exit the whole app after a confirmation, or finish with a result
 * code. Result codes 1 and 2 match MainAct.onActivityResult, where 1 reloads the home page and 2
 * reloads the current page. startAnim switches on the panel's visibility. If the panel starts out
 * GONE, the call in onCreate opens it and a later touch closes it.
 */
package com.welmelio.buyer148_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.util.AppDialog;
import com.welmelio.buyer148_1.util.AppDialogWrap;

public class MoreOperationActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_option);
		
		// This must be assigned before startAnim runs, because startAnim reads the panel's
		// visibility.
		moreOperationLayout =  this.findViewById(R.id.more_operation_layout);
		startAnim();
		
		this.findViewById(R.id.colseBtn).setOnClickListener(this);
		this.findViewById(R.id.exitBtn).setOnClickListener(this);
		this.findViewById(R.id.returnHomeBtn).setOnClickListener(this);
		this.findViewById(R.id.refreshBtn).setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity rather than a child view call startAnim. With the panel
		// visible, this plays the collapse animation and then finishes.
		startAnim();
		return true;
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.colseBtn){
			this.finish();
		}else if(view.getId() == R.id.exitBtn){
			popupConfirm();
		}else if(view.getId() == R.id.returnHomeBtn){
			// Result 1 makes MainAct load the home URL again.
			super.setResult(1);
			this.finish();
		}else if(view.getId() == R.id.refreshBtn){
			super.setResult(2);
			this.finish();
		}
	}
	
	private void popupConfirm(){
		AppDialogWrap wrap = new AppDialogWrap() {
			@Override
			public void confirm() {
				Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_HOME);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        MoreOperationActivity.this.startActivity(intent);
		        // Killing the process after sending the home intent ends the whole app, not just
		        // this activity.
		        android.os.Process.killProcess(android.os.Process.myPid());
			}
			
			@Override
			public void cancel() {}
		};
		wrap.setTitle("确认退出");
		wrap.setMessage("确定需要退出吗？");
		AppDialog.confirm(this, wrap);
	}
	
	private View moreOperationLayout;
	private void startAnim() {
		Animation animation = null;
		if(moreOperationLayout.getVisibility() == View.GONE){
			moreOperationLayout.setVisibility(View.VISIBLE);
			// Y scales from 0 to 1 while X stays at 1, pivoting on the panel's bottom edge
			// (relative 1.0), so the panel grows upward from the bottom.
			animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		}else{
			animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF ,1.0f);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation){
					// finish waits until the collapse animation has ended, so the shrinking stays
					// visible.
					finish();
				}
			});
		}
		animation.setDuration(100);
		animation.setFillAfter(false);
		moreOperationLayout.startAnimation(animation);
	}
}

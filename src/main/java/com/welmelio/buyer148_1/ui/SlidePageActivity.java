/*
 * Shows a swipeable sequence of pages with four indicator images. When the page changes, the
 * indicator for the current page is highlighted and the others are dimmed. When the listener
 * reports position 4, MainAct is started.
 */
package com.welmelio.buyer148_1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.w.song.widget.scroll.SlidePageView;

import com.welmelio.buyer148_1.R;
import com.welmelio.buyer148_1.util.ViewUtil;

public class SlidePageActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Indicator ids in page order, so index i is highlighted when page i is current.
		final Integer[] tipImageIds = new Integer[]{ R.id.view_slidepage_tip0,R.id.view_slidepage_tip1,R.id.view_slidepage_tip2,R.id.view_slidepage_tip3};
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_slidepage);
		SlidePageView spv = findViewById(R.id.view_slidepage_main);
		spv.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				System.out.println(currPagePosition);
				// Position 4 has no indicator, so every indicator is set to unfocused just before
				// MainAct starts.
				for (int i = 0; i < tipImageIds.length; i++) {
					ImageView tipImage = SlidePageActivity.this.findViewById(tipImageIds[i]);
					if(currPagePosition == i){
						tipImage.setImageResource(R.drawable.page_indicator_focused);
					}else{
						tipImage.setImageResource(R.drawable.page_indicator_unfocused);
					}
				}
				if(currPagePosition == 4){
					ViewUtil.startActivity(SlidePageActivity.this, MainAct.class);
				}
			}
		});
	}
}

/*
 * Stand-in for the paging widget cn.w.song.widget.scroll.SlidePageView, which no registry here serves:
 * lays its children out one page (its own width) each, follows a horizontal swipe to the next or previous
 * page and reports the page change.
 */
package cn.w.song.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidePageView extends ViewGroup {
    public interface OnPageViewChangedListener {
        void OnPageViewChanged(int currPagePosition, View currPageView);
    }

    private OnPageViewChangedListener listener;
    private int currPage;
    private float downX;

    public SlidePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageViewChangedListener(OnPageViewChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
        }
        scrollTo(currPage * w, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (currPage * w - dx), 0);
                return true;
            case MotionEvent.ACTION_UP:
                int page = currPage;
                if (dx < -w / 4f && page < getChildCount() - 1) {
                    page++;
                } else if (dx > w / 4f && page > 0) {
                    page--;
                }
                scrollTo(page * w, 0);
                if (page != currPage) {
                    currPage = page;
                    if (listener != null) {
                        listener.OnPageViewChanged(page, getChildAt(page));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

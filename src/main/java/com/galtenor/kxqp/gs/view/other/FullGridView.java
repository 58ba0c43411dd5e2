/*
 * A DragGridView that draws an empty-state label over itself when it holds at most one item, keeps
 * the last adapter position fixed unless all items are made draggable, builds the drag bitmap from
 * the item's ll_app_info child, and treats the first child as fully scrolled in once its top is
 * below 116 dp on screen. initGridView must run before use, since it calls initSystemServices and
 * creates the paint that dispatchDraw uses.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.view.TouchHelper;

public class FullGridView extends DragGridView implements TouchHelper.TouchListener{
	private int gridHeight = 0;
	private TextPaint emptyPaint;
	private int emptyPadding;
	private String emptyText;
	private boolean canDragAll = false;

	public FullGridView(Context context) {
		super(context);
	}

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	public void setCanDragAllItem(boolean canDragAll){
		this.canDragAll = canDragAll;
	}

	public void initGridView(Context context){
		super.initSystemServices(context);
		gridHeight = 0x1fffffff;
		// The padding shrinks the label's width budget; text is gray, 12 dp and centered.
		emptyPadding = SwipeResourceUtil.dip2px(context, 32.0F);
		emptyPaint = new TextPaint();
		emptyPaint.setAntiAlias(true);
		emptyPaint.setColor(0xff999999);
		emptyPaint.setTextSize(SwipeResourceUtil.dip2px(context, 12.0F));
		emptyPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The label is drawn after the children, so it sits on top of them.
		super.dispatchDraw(canvas);
		if(TextUtils.isEmpty(emptyText)){
			return;
		}
		int width = getWidth();
		// The label shows only when the grid has 0 or 1 items and has been laid out.
		if(getCount() > 1 || width <= 0 ){
			return;
		}
		boolean next = false;
		// Example: width 400 and padding 64 px give max = 300 - 64 = 236.
		int max = width/4*3 - emptyPadding;
		String text = emptyText;
		Rect bounds = new Rect();
		int realLength = text.length();
		int collectionMin = 5;
		do{
			emptyPaint.getTextBounds(text, 0, realLength, bounds);
			LogUtil2.d("FullGridView","dispatchDraw: " + max + "\t" + bounds + "\t" + bounds.width() + "\t" + realLength);
			// Measures ever shorter prefixes until one fits max or the length drops to 5; the text
			// itself is not cut, only its measured bounds shrink, and StaticLayout wraps the full
			// text to that width plus 12 dp.
			if(bounds.width() > max && --realLength > collectionMin){
				next = true;
			}else{
				next = false;
			}
		}while(next);
		canvas.save();
		// Shifts right by a quarter of the width plus half the measured width, and vertically
		// centers the measured height within the padded area.
		int translateLeft = width/4 + bounds.width()/2;
		int translateTop = getHeight() - getPaddingBottom() - getPaddingTop() - bounds.height();
		translateTop = translateTop/2 + getPaddingTop();
		canvas.translate(translateLeft ,translateTop);
		StaticLayout label = new StaticLayout(text, emptyPaint, bounds.width() + DensityUtil.dip2px(getContext(), 12.0F), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		label.draw(canvas);
		canvas.restore();
	}
	
	public void setGridViewHeight(int height){
		this.gridHeight = height;
		requestLayout();
	}
	
	@Override
	public void setTouchListener(TouchHelper listener) {

	}
	
	@Override  
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected boolean canDragPosition(int position) {
		if(canDragAll){
			return true;
		}
		// Unless canDragAll is set, the last position can neither be dragged nor replaced by a
		// swap.
		if(position == getAdapter().getCount() - 1){
			return  false;
		}
		return super.canDragPosition(position);
	}

	@Override
	protected boolean isFirstChildScrolledIn(Rect bounds) {
		View first = getChildAt(0);
		Rect firstRect = new Rect();
		first.getGlobalVisibleRect(firstRect);
		// Ignores bounds and compares with a fixed 116 dp screen offset instead.
		if (firstRect.top > DensityUtil.dip2px(getContext(), 116.0F) && firstRect.height() == first.getHeight()){
			return true;
		}
		return false;
	}

	@Override
	protected Bitmap createItemBitmap(int position) {
		View dragView = getChildAt(position - getFirstVisiblePosition());
		if(dragView != null){
			// Every item view must contain ll_app_info; the bitmap covers only that sub view.
			dragView = dragView.findViewById(R.id.ll_app_info);
		}
		Bitmap resultBitmap = Bitmap.createBitmap(dragView.getWidth(),
				dragView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		dragView.draw(canvas);
		return resultBitmap;
	}
}

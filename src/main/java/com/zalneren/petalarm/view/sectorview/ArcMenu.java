/*
 * A ViewGroup that measures its children with its own specs and lays them out on a quarter circle
 * around its lower-left corner.
 */
package com.zalneren.petalarm.view.sectorview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 扇形菜单：子项排在以左下角为圆心的四分之一圆弧上。
 */
public class ArcMenu extends ViewGroup {

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 添加一个菜单项
	 */
	public void addItem(View item, View.OnClickListener listener) {
		item.setOnClickListener(listener);
		addView(item);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The radius is the largest one that keeps this child fully inside the bounds.
			int radius = Math.min(width - cw, height - ch);
			// 从正上方(90度)到正右方(0度)平均分布
			double angle = count > 1 ? Math.PI / 2 * (count - 1 - i) / (count - 1) : Math.PI / 4;
			// With three children, i=0 sits at 90 degrees (straight up), i=1 at 45 and i=2 at 0
			// (to the right); a single child sits at 45 degrees.
			int left = (int) (radius * Math.cos(angle));
			// top is counted up from the bottom edge, because screen y grows downwards.
			int top = height - ch - (int) (radius * Math.sin(angle));
			child.layout(left, top, left + cw, top + ch);
		}
	}
}

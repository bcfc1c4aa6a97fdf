/*
 * Applies margins and sizes given in design units to a view, converting them through Axis and
 * writing them into the view's existing LayoutParams. The LinearLayout variants scale every value
 * by the shorter screen side, while the RelativeLayout variants scale horizontal values by width
 * and vertical ones by height. Each method does nothing for a null view or null params, and casts
 * the params to the named layout type, so that type must match the view's parent.
 */
package com.dalrovo.english.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * UI元素工厂，统一factory布局工具算法与布局api，格式
 * 
 */
public class UIFactory {

	public static void setLinearLayoutMargin(View view, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			// On a 1280×720 screen a margin of 30 becomes 30*720/1080 = 20 on all sides.
			params.setMargins(Axis.scale(left), Axis.scale(top), Axis.scale(right), Axis.scale(bottom));
			view.setLayoutParams(params);
		}
	}


	public static void setLinearLayoutMargin(View view, int left, int top, int right,int bottom, int width, int height) {
		if (view == null) {
			return;
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			
			params.setMargins(Axis.scale(left), Axis.scale(top), Axis.scale(right), Axis.scale(bottom));
			view.setLayoutParams(params);
			
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
			// through unchanged. Width and height are written after setLayoutParams, into the same
			// params object the view holds.
			params.width = width > 0 ? Axis.scale(width) : width;
			params.height = height > 0 ? Axis.scale(height) : height;
		}
	}
	
	
	public static void setRelativeLayoutMargin(View view, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			// On a 1280×720 screen, left 30 becomes 30*1280/1920 = 20 and top 30 becomes
			// 30*720/1080 = 20.
			params.setMargins(Axis.scaleX(left), Axis.scaleY(top), Axis.scaleX(right), Axis.scaleY(bottom));
			view.setLayoutParams(params);
		}
	}

	/**
	 * Sets only width and height, not margins.
	 */
	public static void setRelativeLayoutMargin(View view, int width, int height) {
		if (view == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			params.width = width > 0 ? Axis.scaleX(width) : width;
			params.height = height > 0 ? Axis.scaleY(height) : height;
			view.setLayoutParams(params);
		}
	}
	
	public static void setRelativeLayoutMargin(View view, int left, int top, int right,int bottom, int width, int height) {
		if (view == null) {
			return;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (params != null) {
			params.setMargins(Axis.scaleX(left), Axis.scaleY(top), Axis.scaleX(right), Axis.scaleY(bottom));
			view.setLayoutParams(params);
			
			// As in the LinearLayout variant, the sizes are written after setLayoutParams and
			// negative layout constants are kept as they are.
			params.width = width > 0 ? Axis.scaleX(width) : width;
			params.height = height > 0 ? Axis.scaleY(height) : height;
		}
	}
}

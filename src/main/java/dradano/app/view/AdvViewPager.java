/*
 * A plain ViewPager subclass whose two constructors let it be built in code or inflated from a
 * layout; it adds no behaviour of its own.
 */
package dradano.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 话题页顶部的广告轮播
 */
public class AdvViewPager extends ViewPager {
	public AdvViewPager(Context context) {
		super(context);
	}

	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

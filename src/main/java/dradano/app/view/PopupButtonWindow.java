/*
 * Popup window that shows an optional title, an optional message and a vertical stack of buttons,
 * all built once from constructor arguments into an inflated layout. Every button shares one click
 * listener and is told apart by the id given to it at the same index. After construction,
 * setVisibility can show or hide any view in that layout by id, and row is an int the caller can
 * store and read back.
 */
package dradano.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import dradano.app.R;
import dradano.app.util.CommonUtil;

/**
 * 带按钮的弹出窗口
 * 
 */
public class PopupButtonWindow extends PopupWindow
{
	/**
	 * Used by initView to create buttons and load their text colors.
	 */
	private Context context = null;
	
	/**
	 * The class never reads this itself; it only holds what setRow stores.
	 */
	private int row = 0;

	/**
	 * Root of the inflated layout; initView and setVisibility search for child views under it.
	 */
	private View popupView;

	/**
	 * Inflates nothing, so popupView stays null and setVisibility has no effect on a window made
	 * this way.
	 */
	protected PopupButtonWindow(Context mContext)
	{

	}

	/**
	 * @param context
	 *            上下文对象
	 * @param titleString
	 *            标题栏文字
	 * @param messageString
	 *            提示信息文字
	 * @param buttonId
	 *            一组按钮id
	 * @param buttonNameString
	 *            一组按钮文字
	 * @param mClickListener
	 *            按钮点击事件
	 * 
	 * */
	public PopupButtonWindow(Context context, String titleString, String messageString, int[] buttonId,
			String[] buttonNameString, View.OnClickListener mClickListener)
	{
		super(context);
		this.context = context;

		popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_button_window, null);

		// A non-null background lets this focusable PopupWindow close on an outside touch or the
		// back key.
		BitmapDrawable bm = new BitmapDrawable();
		setBackgroundDrawable(bm);

		setFocusable(true);
		setContentView(popupView);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(android.R.style.Animation_InputMethod);// 动画效果

		// Runs once, so the buttons are fixed for the life of the window.
		initView(titleString, messageString, buttonId, buttonNameString, mClickListener);
	}

	/**
	 * 初始化数据
	 * 
	 * @param titleString
	 *            标题栏文字
	 * @param messageString
	 *            提示信息文字
	 * @param buttonId
	 *            一组按钮id
	 * @param buttonNameString
	 *            一组按钮文字
	 * @param childItemClickListener
	 *            按钮点击事件
	 * */
	private void initView(String titleString, String messageString, int[] buttonId, String[] buttonNameString,
			View.OnClickListener childItemClickListener)
	{
		final TextView titleTextView = (TextView) popupView.findViewById(R.id.popup_title_text);
		final TextView messageTextView = (TextView) popupView.findViewById(R.id.popup_message_text);
		final LinearLayout containLayout = (LinearLayout) popupView.findViewById(R.id.popup_container_layout);
		final View divider = popupView.findViewById(R.id.popup_horizontal_divider);
		// 处理标题
        if (CommonUtil.isEmpty(titleString)) {
        	titleTextView.setVisibility(View.GONE);
            // Hiding the title also hides the divider under it.
            divider.setVisibility(View.GONE);
		} else {
			titleTextView.setText(titleString);
		}
		
		// 处理提示信息
        if (CommonUtil.isEmpty(messageString)) {
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(messageString);
		}

		// 初始化按钮
		if ((buttonNameString == null) || (buttonNameString.length == 0)) {
			// 隐藏按钮布局
			containLayout.setVisibility(View.GONE);
		} else {
			Button childButton = null;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// One params object is shared by every button; the 10-pixel bottom margin separates
			// stacked buttons.
			params.setMargins(0, 0, 0, 10);

			// Buttons are added in name order; with three names and two ids, the third button
			// keeps no id of its own.
			for (int i = 0; i < buttonNameString.length; i++) {
				// 创建按钮
				childButton = new Button(context);
				// 设置按钮属性
				childButton.setLayoutParams(params);
				childButton.setBackgroundResource(R.drawable.selector_button_05);
				// 设置按钮文字
				childButton.setText(buttonNameString[i]);

				ColorStateList csl = context.getResources().getColorStateList(
						R.drawable.selector_popup_button_text);
				childButton.setTextColor(csl);
				// Size 18 is in sp; padding of 10 on top and 12 at the bottom is in raw pixels.
				childButton.setTextSize(18);
				childButton.setPadding(0, 10, 0, 12);

				// 按钮ID
				if ((buttonId != null) && (i < buttonId.length)) {
					childButton.setId(buttonId[i]);
				}

				// 按钮点击事件
				childButton.setOnClickListener(childItemClickListener);

				// 子类布局
				containLayout.addView(childButton);
			}
		}
	}
	
	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
	
	/**
	 * Silently does nothing when no layout was inflated or the id is not in it; ids passed in
	 * buttonId also work here.
	 */
	public void setVisibility(int id, int visibility) {
		if ((popupView != null) && (popupView.findViewById(id) != null)) {
			popupView.findViewById(id).setVisibility(visibility);
		}
	}
	
}

/*
 * An EditText with a clickable icon in its right compound-drawable slot. The three-argument
 * constructor installs the icon, and setEditTextIcon or setdefaultIcon can swap it later.
 * onTouchEvent calls the listener stored by setOnClickMenuListener when a finger lifts over that
 * icon.
 */
package com.garlero.yunhao.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garlero.yh95013.R;

public class CustomChatEditText extends EditText {

	private Drawable emojiDrawable;
	private OnClickMenuChange onClick;

	public CustomChatEditText(Context context) {
		super(context);
	}

	public CustomChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomChatEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setdefaultIcon(false,R.drawable.selector_emoji_menu);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Only ACTION_UP with a right drawable present is checked. The icon band runs from width
		// minus total right padding to width minus plain right padding. With width 300, right
		// padding 10 and total right padding 50, an x of 270 fires the listener and 240 does not.
		// The event still goes to super, so normal text handling continues.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// 触碰到图片右边
			boolean rightIcon = event.getX() > (getWidth()
					- getTotalPaddingRight())
					&& (event.getX() < ((getWidth() - getPaddingRight())));
			boolean leftIcon = event.getX() > (getWidth()
					- getTotalPaddingLeft())
					&& (event.getX() < ((getWidth() - getPaddingLeft())));
			boolean touchable = event.getY() > (getHeight()
					- getTotalPaddingBottom())
					&& (event.getY() < ((getHeight() - getPaddingBottom())));
			boolean topTouchable = event.getY() > (getHeight()
					- getTotalPaddingTop())
					&& (event.getY() < ((getHeight() - getPaddingTop())));
			if (rightIcon && onClick != null) {
				onClick.onClick();
			}
		}
		return super.onTouchEvent(event);
	}

	public void setEditTextIcon(int drawbleIcon) {

		emojiDrawable = getCompoundDrawables()[2];
		// setCompoundDrawables draws at the bounds a drawable already has, so bounds are set first
		// to its intrinsic size. Slots 0, 1 and 3 are passed back as they are, so only the right
		// icon changes.
		emojiDrawable = getResources().getDrawable(drawbleIcon);
		emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(),
				emojiDrawable.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], emojiDrawable,
				getCompoundDrawables()[3]);

	}
	public void setdefaultIcon(boolean Default, int drawbleIcon) {
		if (Default) {
			emojiDrawable = getCompoundDrawables()[2];
		}else {
			emojiDrawable=null;
		}
		
		emojiDrawable = getResources().getDrawable(drawbleIcon);
		
		emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(),
				emojiDrawable.getIntrinsicHeight());
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], emojiDrawable,
				getCompoundDrawables()[3]);
	
	}

	public interface OnClickMenuChange {
		public void onClick();
	}

	public void setOnClickMenuListener(OnClickMenuChange onClick) {
		this.onClick = onClick;
	}

}

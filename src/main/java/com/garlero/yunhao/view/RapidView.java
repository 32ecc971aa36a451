/*
 * Draws an index column of A to Z plus '#' along the right edge. While the touch flag is set, it
 * also draws a nine-patch background behind the column. Text size and gaps are derived from the
 * view height so that all entries fit.
 */
package com.garlero.yunhao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlero.yh95013.R;

public class RapidView extends View {

	private Context mContext = null;

	/** 快速滚动边框背景 */
	private NinePatchDrawable localBitmap = null;

	/** 用于绘制的文字对齐格式 */
	private Paint.Align align = Paint.Align.CENTER;

	/** A~Z + '#' */
	private int count = 27;
	private boolean isTouch = false;

	/** 右侧边距 */
	private static final int SPACE_RIGHT = 5;

	public RapidView(Context context) {
		super(context);

		mContext = context;
		localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.scroller_bg);
	}

	public RapidView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.scroller_bg);
	}

	public RapidView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.scroller_bg);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(0xF0D7FFFF);
		paint.setStyle(Paint.Style.FILL);

		// 可绘制高度
		float h = getHeight() - 10;

		paint.setColor(0xFF959595);
		// Letters take five sixths of the drawable height and the gaps share the rest. With height
		// 550, h is 540, textSize 450/27 ≈ 16.7 and spaceH 90/26 ≈ 3.5. count must stay above 1,
		// since the gap divides by count - 1.
		float textSize = h * 5f / 6f / count;
		paint.setTextSize(textSize);
		paint.setTextAlign(align);
		float spaceH = (h - textSize * count) / ((float)count - 1f);

		if (isTouch) {
			localBitmap.setBounds(new Rect(getWidth() - (int) textSize - 6 - SPACE_RIGHT, 0, getWidth() - SPACE_RIGHT,
					getHeight()));
			localBitmap.draw(canvas);
		}

		for (int i = 0; i < count; i++) {
			// Entries 0 to 25 map to A to Z by ASCII code, and the last entry is '#'.
			String drawText = (i == count - 1) ? "#" : String.valueOf((char) (i + 65));

			canvas.drawText(drawText, getWidth() - textSize / 2f - 3f - SPACE_RIGHT, (i + 1) * (textSize + spaceH),
					paint);
		}
		
		if (isTouch) {
			// While the flag stays set, each draw requests another redraw of the column strip.
			// setTouch only stores the flag and does not invalidate the view itself.
			invalidate(new Rect(getWidth() - (int) textSize - 6 - SPACE_RIGHT, 0, getWidth() - SPACE_RIGHT,
					getHeight()));
		}
	}

	public void setTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}
}

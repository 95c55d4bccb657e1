package com.ixvarex.wcl.candidate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvarex.vivokb.callbacks.ValueListener;

/**
 * Stand-in for the maker's full candidate grid view, which can't be had: a small working
 * replacement written from its callers. The words flow left to right in rows of cells, as many
 * rows as set high, and scroll vertically; a tap on a word reports its index to the listener.
 */
public class FullWCLView extends View {
	private ValueListener listener;
	private String[] words = new String[0];
	private float[] cellLeft = new float[0];
	private float[] cellRight = new float[0];
	private int[] cellRow = new int[0];
	private int rows = 4;
	private int bottomMargin = 0;
	private int scrollRow = 0;
	private float downY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FullWCLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 20);
		paint.setColor(0xff212121);
	}

	public void setValueListener(ValueListener l) {
		listener = l;
	}

	public void setCandidates(String text, String delimiter) {
		words = text.length() == 0 ? new String[0] : text.split(delimiter);
		scrollRow = 0;
		layoutCells();
	}

	public void setWords(String text, String delimiter) {
		setCandidates(text, delimiter);
		invalidate();
	}

	/**
	 * A margin of 0 keeps the one set before.
	 */
	public void setRowsAndMargin(int rows, int margin) {
		this.rows = rows;
		if (margin != 0)
			bottomMargin = margin;
		layoutCells();
	}

	private int rowHeight() {
		return Math.max(1, (getHeight() - bottomMargin) / rows);
	}

	private void layoutCells() {
		int count = words.length;
		cellLeft = new float[count];
		cellRight = new float[count];
		cellRow = new int[count];
		float pad = paint.getTextSize() / 2;
		float x = 0;
		int row = 0;
		for (int i = 0; i < count; i++) {
			float w = paint.measureText(words[i]) + 2 * pad;
			if (x > 0 && x + w > getWidth()) {
				x = 0;
				row++;
			}
			cellLeft[i] = x;
			cellRight[i] = x + w;
			cellRow[i] = row;
			x += w;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = rowHeight();
		float pad = paint.getTextSize() / 2;
		for (int i = 0; i < words.length; i++) {
			int row = cellRow[i] - scrollRow;
			if (row >= 0 && row < rows)
				canvas.drawText(words[i], cellLeft[i] + pad, row * h + (h + paint.getTextSize()) / 2, paint);
		}
	}

	/**
	 * A drag of a row height or more scrolls by rows; a tap reports the word under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int h = rowHeight();
			int rowsMoved = (int) ((downY - event.getY()) / h);
			if (rowsMoved != 0) {
				int lastRow = words.length > 0 ? cellRow[words.length - 1] : 0;
				scrollRow = Math.max(0, Math.min(lastRow, scrollRow + rowsMoved));
				invalidate();
			} else {
				int row = (int) (event.getY() / h) + scrollRow;
				for (int i = 0; i < words.length; i++) {
					if (cellRow[i] == row && cellLeft[i] <= event.getX() && event.getX() < cellRight[i]) {
						listener.onIntReceived(i);
						break;
					}
				}
			}
		}
		return true;
	}
}

/*
 * Draws candidate labels straight onto the canvas as one horizontally scrolling row.
 * layoutCandidates turns each label into a RectF in itemBounds, onDraw paints the visible ones
 * shifted by getHorizontalOffset, and onScroll moves scrollOffsetX within its limits. Touches are
 * mapped to items by indexAt. ACTION_DOWN selects the touched item and records it as pressed, and
 * a release on that same item hands it to the ViewBinder. candidates and itemBounds are matched by
 * index, and layoutCandidates only appends bounds, so it must follow clearCandidates.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ixvarex.vivokb.callbacks.ViewBinder;
import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.skin.SkinManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A view to show a list of candidates.
 */
public class CandidateView extends ScrollView implements
		GestureDetector.OnGestureListener {

	public CandidateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		gestureDetector = new GestureDetector(this);
		itemBounds = new Vector<RectF>();
		candidates = new LinkedList();
		tmpBounds = new RectF();
		Resources res = context.getResources();

		horizontalMargin = res
				.getDimension(R.dimen.candidate_margin_left_right);
		highlightDrawable = SkinManager.loadSkinDrawable("candidate_hl_bg");
		normalColor = SkinManager.getSkinColor("candidate_color");
		activeColor = SkinManager.getSkinColor("candidate_active_color");

		textPaint.setTextSize(res
				.getDimensionPixelSize(R.dimen.candidate_text_size));
		textPaint.setStrokeWidth(0.5f);
		fontMetrics = textPaint.getFontMetricsInt();
		separatorWidth = res
				.getDimensionPixelSize(R.dimen.candidate_separator_width);
		separatorDrawable = SkinManager.loadSkinDrawable("candidate_separator_bg");
	}

	private Paint textPaint;

	/**
	 * Caps how many candidates are laid out and drawn; the list itself may hold more.
	 */
	private final int maxCandidates = 88;

	private static final int INVALID_INDEX = -1;

	private List candidates;

	/**
	 * Kept at 0 or below by onScroll. Negative values shift the content left.
	 */
	private int scrollOffsetX = 0;

	/**
	 * The summed item widths plus the container height. It is set by layoutCandidates and zeroed
	 * by clearCandidates.
	 */
	private int contentWidth = 0;

	private Vector itemBounds;

	private float horizontalMargin = 0F;

	private Paint.FontMetricsInt fontMetrics;

	private int separatorWidth = 0;

	private Drawable separatorDrawable;

	private Drawable highlightDrawable;

	private boolean highlightEnabled = true;

	private int selectedIndex = 0;

	private int normalColor;

	private int activeColor;

	private RectF tmpBounds;

	private GestureDetector gestureDetector;

	private ViewBinder candidateListener;

	/**
	 * The item under the last ACTION_DOWN. A tap commits only if it is released over this same
	 * item, and scrolling resets it.
	 */
	private int pressedIndex = INVALID_INDEX;

	/**
	 * Shifts x into content coordinates. It returns the first item that strictly contains the
	 * point, otherwise the item whose centre is nearest by squared distance. INVALID_INDEX comes
	 * back only when no bounds exist. With an offset of -100, a touch at x 50 tests content x 150.
	 */
	private int indexAt(int x, int y) {
		x -= getHorizontalOffset();
		int index = INVALID_INDEX;
		float min = Float.MAX_VALUE;
		for (int i = 0; i < itemBounds.size(); i++) {
			RectF bounds = (RectF) itemBounds.elementAt(i);
			if (bounds.left < x && bounds.right > x && bounds.top < y
					&& bounds.bottom > y) {
				return i;
			} else {
				float distance = ((bounds.left + bounds.right) / 2 - x)
						* ((bounds.left + bounds.right) / 2 - x)
						+ ((bounds.top + bounds.bottom) / 2 - y)
						* ((bounds.top + bounds.bottom) / 2 - y);
				if (distance < min) {
					min = distance;
					index = i;
				}
			}
		}
		return index;
	}

	/**
	 * The offset applies only when the content is at least as wide as the view and scrollOffsetX
	 * is not positive. It is clamped so the last item stays at the right edge: width 720, content
	 * 1000 and scroll -400 give -280.
	 */
	private int getHorizontalOffset() {
		if (contentWidth >= getWidth() && scrollOffsetX <= 0) {
			if (scrollOffsetX < getWidth() - contentWidth) {
				return getWidth() - contentWidth;
			}
			return scrollOffsetX;
		}
		return 0;
	}

	public final void setSelectedIndex(int index) {
		if (index >= 0 && index < candidates.size()) {
			selectedIndex = index;
		}
	}

	public final void setListener(ViewBinder listener) {
		candidateListener = listener;
	}

	/**
	 * Only appends; nothing is measured until layoutCandidates runs.
	 */
	public final boolean addCandidate(CodeLabelPair candidate) {
		candidates.add(candidate);
		return true;
	}

	public final CodeLabelPair getCandidate(int index) {
		return (CodeLabelPair) candidates.get(index);
	}

	public final List getCandidates() {
		return candidates;
	}

	/**
	 * Computes the bounds of the candidates and returns the total content
	 * width.
	 */

	public final int layoutCandidates() {
		// Each item is max(label width, 60% of the container height) plus both margins, placed
		// after the previous item and its separator. With height 50, margin 5 and a 20 px label,
		// the item is 40 px wide and starts at the left padding.
		float width = getPaddingLeft();
		Resources res = getContext().getResources();
		int height = res
				.getDimensionPixelSize(R.dimen.candidate_container_height);
		int candidatesWidth = 0;
		int minCharWidth = height * 60 / 100;
		contentWidth = 0;
		for (int i = 0; i < candidates.size() && i < maxCandidates; ++i) {
			String label = ((CodeLabelPair) candidates.get(i)).getLabel();
			float charWidth = Math.max(textPaint.measureText(label),
					minCharWidth)
					+ horizontalMargin * 2;
			// Adding a float to the int truncates once per item, while the next left edge held in
			// width keeps its fraction.
			candidatesWidth += charWidth + separatorWidth;
			RectF bounds = new RectF();
			bounds.set(width, getPaddingTop() + 1, width + charWidth, height
					- getPaddingBottom() - 1);
			itemBounds.add(bounds);
			width += charWidth + separatorWidth;
		}
		// One container height of extra room is added past the last item.
		contentWidth = candidatesWidth + height;
		requestLayout();
		invalidate(new Rect(0, 0, contentWidth, height));
		return contentWidth;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return this.getWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// The offset is stored as a negative shift, so its magnitude is reported here.
		return Math.abs(getHorizontalOffset());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return contentWidth;
	}

	public final CodeLabelPair getSelectedCandidate() {
		if (selectedIndex >= 0 && selectedIndex < candidates.size()) {
			return (CodeLabelPair) candidates.get(selectedIndex);
		}
		return null;
	}

	/**
	 * Selection returns to 0 and scrolling to the start, so the next list begins unscrolled with
	 * fresh bounds.
	 */
	public final void clearCandidates() {
		for(int i = 0;i<candidates.size(); i++) {
			candidates.set(i, null);
		}
		pressedIndex = INVALID_INDEX;
		contentWidth = 0;
		scrollOffsetX = 0;
		selectedIndex = 0;
		candidates.clear();
		itemBounds.clear();
	}

	public final int getCandidateCount() {
		return candidates.size();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false makes the GestureDetector report ACTION_DOWN as unhandled, so the
		// fallback in onTouchEvent sets the selection and the pressed item.
		return false;
	}

	/**
	 * Draws the visible candidates, highlighting the selected one
	 */

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!candidates.isEmpty()) {
			canvas.translate(getHorizontalOffset(), 0);
			for (int i = 0; i < candidates.size() && i < maxCandidates; ++i) {
				RectF bounds = (RectF) itemBounds.get(i);
				final String label = ((CodeLabelPair) candidates.get(i))
						.getLabel();
				if (bounds.right + getHorizontalOffset() < 0
						|| bounds.left + getHorizontalOffset() > getWidth()) {
					continue;
				}
				// Only the selected item is highlighted. While ImeEngine.hasOnlyCandidates() is
				// true, it is highlighted only during a press.
				boolean hlEnabled = highlightEnabled
						&& selectedIndex == i
						&& (!ImeEngine.hasOnlyCandidates() || pressedIndex != INVALID_INDEX);
				if (hlEnabled) {
					tmpBounds.set(bounds.left, bounds.top, bounds.right,
							bounds.bottom);
					highlightDrawable.setBounds((int) tmpBounds.left,
							(int) tmpBounds.top, (int) tmpBounds.right,
							(int) tmpBounds.bottom);
					highlightDrawable.draw(canvas);
				}

				if (hlEnabled) {
					textPaint.setColor(activeColor);
				} else {
					textPaint.setColor(normalColor);
				}
				/* Compute the baseline at the center. */
				final int baseline = (int) bounds.top
						- fontMetrics.top
						+ (((int) bounds.height()) - (fontMetrics.bottom - fontMetrics.top)) / 2;
				// Baseline example: top 1, font top -20, font bottom 5 and height 48 give 1 + 20 +
				// (48 - 25) / 2 = 32.
				canvas.drawText(label, bounds.left + horizontalMargin,
						baseline, textPaint);

				// The separator fills the separatorWidth gap to the right of each item.
				separatorDrawable.setBounds((int) bounds.right,
						(int) bounds.top, (int) bounds.right + separatorWidth,
						(int) bounds.bottom);
				separatorDrawable.draw(canvas);
			}
			// Undoing the translation leaves the canvas as super.onDraw left it.
			canvas.translate(-getHorizontalOffset(), 0);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/**
	 * Stuff to implement gestures
	 */

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY) {
		pressedIndex = INVALID_INDEX;
		// A finger moving left gives a positive distanceX, which moves the content left. The
		// offset is clamped to the range width - contentWidth to 0, so with width 720 and content
		// 1000 it stays between -280 and 0.
		scrollOffsetX -= distanceX;
		if (scrollOffsetX > 0)
			scrollOffsetX = 0;
		if (scrollOffsetX < getWidth() - contentWidth)
			scrollOffsetX = getWidth() - contentWidth;
		invalidate();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		int index = indexAt(x, y);
		// setListener must have been called first, because the chosen candidate goes straight to
		// candidateListener.
		if (index != INVALID_INDEX && pressedIndex == index) {
			if (index >= 0 && index < candidates.size()) {
				CodeLabelPair candidate = (CodeLabelPair) candidates
						.get(index);
				candidateListener.bindView(candidate);
			}
		} else {
			pressedIndex = INVALID_INDEX;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector leaves unhandled come here. ACTION_DOWN records the selection and
		// the press, and ACTION_UP runs the tap check directly.
		if (!gestureDetector.onTouchEvent(event)) {
			/* Use a surrogate touch event handler. */
			int x = (int) event.getX();
			int y = (int) event.getY();
			int index = indexAt(x, y);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onSingleTapUp(event);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				selectedIndex = index;
				pressedIndex = index;
				invalidate();
			}
		}
		return true;
	}

	public static void resetState() {
	}
}

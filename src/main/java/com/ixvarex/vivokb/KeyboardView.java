/*
 * Draws a soft keyboard from an android Keyboard layout into an off-screen bitmap and turns
 * touches on it into callbacks on a KeyActionListener. onTouchEvent finds the key under the finger
 * with getKeyAt, keeps it in touchedKey, and posts delayed preview, repeat and long-press messages
 * to a KeyboardViewHandler. Redraws are incremental: invalidateKey records one pending key and a
 * dirty rectangle, drawKeys paints into the buffer, and onDraw copies the buffer to the screen
 * with any swipe trail on top. setKeyboard must run before touches or drawing, because getKeyAt
 * and onTouchEvent read keyboard and keys without null checks.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvarex.vivokb.skin.SkinManager;

import java.util.Arrays;
import java.util.List;

public class KeyboardView extends LinearLayout implements View.OnClickListener {

	/**
	 * Applied to the preview background in showPreview when the key has a nonzero popupResId,
	 * otherwise EMPTY_STATE_SET is used.
	 */
	static final int[] LONG_PRESSABLE_STATE = { android.R.attr.state_long_pressable };

	// Handler message codes
	static final int MSG_SHOW_PREVIEW = 1;

	static final int MSG_REMOVE_PREVIEW = 2;

	/**
	 * Sent 400 ms after ACTION_DOWN on a repeatable key, once the first repeat has already fired.
	 */
	static final int MSG_REPEAT = 3;

	/**
	 * Sent 800 ms after a key is touched, with the MotionEvent as its object; any move to another
	 * key removes it.
	 */
	static final int MSG_LONGPRESS = 4;

    /**
     * Set only through the setOrientation override and compared with
     * Configuration.ORIENTATION_PORTRAIT in drawKeys to place the main and secondary labels.
     */
    private int orientation;

	private KeyActionListener listener;

	private Keyboard keyboard;

	/**
	 * Length of the code array that sendKey builds and fills with -1.
	 */
	private static int nearestKeyCount = 12;

	/**
	 * Index of the key shown as pressed and previewed, or -1 for none; it changes only in
	 * setCurrentKey, which keeps the keys' pressed state in step with it.
	 */
	private int currentKey = -1;

	/**
	 * Array copy of keyboard.getKeys() made in setKeyboard; the indices that getNearestKeys
	 * returns index into this array.
	 */
	Keyboard.Key[] keys = null;

	/**
	 * Read together with popupOnCancel only on ACTION_CANCEL, where either flag lets a showing
	 * preview be removed.
	 */
	boolean popupEnabled = true;

	boolean popupOnCancel = true;

	/**
	 * When true, long press and release send the key using the down coordinates, and finger moves
	 * without swipe do not retarget the key.
	 */
	boolean useDownPosition = false;

	/**
	 * When true, sliding off the touched key turns the touch into a swipe instead of moving the
	 * pressed key.
	 */
	boolean swipeEnabled = false;

	private boolean swiping = false;

	/**
	 * Last key reported to onModeChanged during the current swipe, so a key is reported once while
	 * the path stays on it; reset to -1 when the swipe ends.
	 */
	private int lastSwipeKey = -1;

	/**
	 * Set in setKeyboard; drawKeys then draws labels with the typeface loaded from assets instead
	 * of Typeface.DEFAULT.
	 */
	private boolean useCustomFont = false;

	private int keyboardMode = 0;

	/**
	 * Off-screen bitmap holding all drawn keys; set to null whenever the size or keyboard changes
	 * so drawKeys makes a new one at the current view size.
	 */
	private Bitmap buffer;

	private Canvas bufferCanvas;

	/**
	 * Set by invalidateAll and cleared at the end of drawKeys; onDraw repaints the buffer only
	 * while it is set or the buffer is missing.
	 */
	private boolean needsRedraw;

	/**
	 * Default key background used when a key has none of its own; its padding is also copied into
	 * padding at construction.
	 */
	private Drawable keyBackground;

	/**
	 * Vertical placement of the preview: -1 moves it down by one key height, 1 moves it up by one
	 * key height, any other value leaves its bottom at the key's top edge.
	 */
	int previewOffset;

	private int keyTextSize;

	private int keyTextSizeHi;

    private int funcColor;

    private int funcColorPressed;

	private int textColor;

	private int textColorPressed;

	private int smallTextColor;

	private int smallTextColorPressed;

	private int smallTextSize;

	private int smallTextSizePressed;

	int swipeMinDistance;

	private int shadowColor;

	int previewShadowColor;

	float shadowRadius;

	float shadowOffset;

	/**
	 * Stroke width of the dashed circle and the amount its radius is shrunk by.
	 */
	private int onePixel;

	private Typeface customTypeface;

	/**
	 * Key that the current touch will send on release, or -1; cleared when a swipe starts so
	 * ACTION_UP does not send it.
	 */
	int touchedKey = -1;

	/**
	 * This class only clears the flag; setCurrentKey passes it with the preview message and
	 * sendKeyAt uses it to pick the long-press text.
	 */
	boolean longPressed = false;

	/**
	 * Key currently auto-repeating, or -1; on ACTION_UP a key is sent only when this is -1, since
	 * a repeating key already fired on ACTION_DOWN.
	 */
	private int repeatKey = -1;

	/**
	 * Reused by drawKeys to read the canvas clip without allocating on each draw.
	 */
	private Rect clipBounds = new Rect(0, 0, 0, 0);

	PopupWindow previewPopup;

	TextView previewText;

	int previewTextSize;

	View popupParent;

	/**
	 * Last point added to the swipe path; the next move interpolates from here to find the keys
	 * crossed.
	 */
	private int lastX;

	private int lastY;

	/**
	 * Down position in padding-adjusted coordinates, used as the swipe start and as the send
	 * position when useDownPosition is set.
	 */
	private int downX;

	private int downY;

	private Path swipePath;

	private Paint swipePaint;

	private Paint textPaint;

	/**
	 * Padding of the default key background, used to center every label and icon even when a key
	 * draws its own background.
	 */
	private Rect padding;

	private GestureDetector gestureDetector;

	/**
	 * Dirty area collected by invalidateKey and invalidateAll; drawKeys clips to it and empties it
	 * when done.
	 */
	private Rect invalidRect = new Rect();

	Handler handler = new KeyboardViewHandler(this);

	/**
	 * Single key that drawKeys may redraw alone if the clip lies within it; set by invalidateKey
	 * and cleared after each draw.
	 */
	private Keyboard.Key pendingKey;

	/**
	 * Reads skin colors, dimensions, drawables and the custom typeface once; nothing in this class
	 * reloads them later.
	 */
	public KeyboardView(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources r = context.getResources();

		keyBackground = SkinManager.loadSkinDrawable("keyboard_key_bg_x");

		previewOffset = r.getDimensionPixelOffset(R.dimen.keyboard_preview_offset);

		keyTextSize = context.getResources().getDimensionPixelSize(R.dimen.keboard_keyTextSize);

		keyTextSizeHi = context.getResources().getDimensionPixelSize(R.dimen.keboard_keyTextSize_hi);

        funcColor = SkinManager.getSkinColor("keyboard_func_color");

        funcColorPressed = SkinManager.getSkinColor("keyboard_func_color_hi");

		textColor = SkinManager.getSkinColor("keyboard_text_color");

		textColorPressed = SkinManager.getSkinColor("keyboard_text_color_hi");

		smallTextColor = SkinManager.getSkinColor("keyboard_small_text_color");

		smallTextColorPressed = SkinManager.getSkinColor("keyboard_small_text_color_hi");

		smallTextSize = r.getDimensionPixelSize(R.dimen.keboard_smallTextSize);

		smallTextSizePressed = r.getDimensionPixelSize(R.dimen.keboard_smallTextSize_hi);

		swipeMinDistance = r.getDimensionPixelSize(R.dimen.motionVerticalMinDistance);

		shadowColor = SkinManager.getSkinColor("keyboard_shadow_color");

		previewShadowColor = SkinManager.getSkinColor("keyboard_key_preview_shadow_color");

		shadowRadius = r.getDimension(R.dimen.keyboard_shadow_radius);

		shadowOffset = r.getDimension(R.dimen.keyboard_shadow_offset);

		onePixel = r.getDimensionPixelSize(R.dimen.one_pixel);

		setBackgroundDrawable(SkinManager.loadSkinDrawable("keyboard_background"));

		customTypeface = Typeface.createFromAsset(r.getAssets(), "fonts/Sanpya.ttf");

		// The preview is a non-touchable popup whose only content is a TextView, so text and icon
		// previews share one view.
		previewPopup = new PopupWindow(context);

		previewText = (TextView) inflater.inflate(R.layout.keyboard_key_preview, null);

		previewText.setTextColor(SkinManager.getSkinColor("keyboard_key_preview_text_color"));

		previewText.setBackgroundDrawable(SkinManager.loadSkinDrawable("feedback_background"));

		previewTextSize = (int) previewText.getTextSize();

		previewPopup.setContentView(previewText);

		previewPopup.setBackgroundDrawable(null);

		previewPopup.setTouchable(false);

		popupParent = this;

		swipePath = new Path();

		swipePaint = new Paint();

		swipePaint.setAntiAlias(true);

		swipePaint.setDither(true);

		swipePaint.setColor(r.getColor(R.color.swype_line_color));

		swipePaint.setStyle(Paint.Style.STROKE);

		swipePaint.setStrokeJoin(Paint.Join.ROUND);

		swipePaint.setStrokeCap(Paint.Cap.ROUND);

		swipePaint.setStrokeWidth(r.getDimensionPixelSize(R.dimen.swype_line_width));

		textPaint = new Paint();

		textPaint.setAntiAlias(true);

		// Placeholder size; drawKeys sets the size for each label before measuring it.
		textPaint.setTextSize(0);

		textPaint.setTextAlign(Paint.Align.CENTER);

		padding = new Rect(0, 0, 0, 0);

		keyBackground.getPadding(padding);

		gestureDetector = new GestureDetector(getContext(), new KeyboardGestureListener(this));

		// The detector's own long press is turned off because this class schedules MSG_LONGPRESS
		// itself; the detector is only used to catch flings.
		gestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Asks the keyboard for the key indices near the point and tests each with isInside; if
	 * several match, the last one in the list wins, and -1 means no key. Coordinates are view
	 * coordinates minus padding.
	 */
	private int getKeyAt(int x, int y) {

		Keyboard.Key keys[] = this.keys;

		int nearestKeys[] = keyboard.getNearestKeys(x, y);

		int index = -1;

		int count = nearestKeys.length;

		for (int i = 0; i < count; i++) {

			if (keys[nearestKeys[i]].isInside(x, y)) {

				index = nearestKeys[i];
			}
		}

		return index == -1 ? -1 : index;
	}

	/**
	 * A label may hold variants split by a backtick: index 0 is the normal label, 1 the secondary
	 * or long-press one. An out-of-range index falls back to the first part, so "a`1" gives "1"
	 * for index 1 while "a" gives "a"; a null label gives an empty string.
	 */
	private CharSequence getKeyLabel(Keyboard.Key key, int index) {

		CharSequence keyLabel = "";

		if (key.label != null) {

			String[] labels = String.valueOf(key.label).split("`");

			if (labels.length > index) {

				keyLabel = adjustCase(labels[index]);

			} else {

				keyLabel = adjustCase(labels[0]);
			}
		}

		return keyLabel;
	}

	/**
	 * Upper-cases only while the keyboard is shifted and the label is one or two characters
	 * starting with a lower-case letter, so "ab" becomes "AB" but a three-letter label stays as it
	 * is.
	 */
	private CharSequence adjustCase(CharSequence label) {

		if (keyboard.isShifted() && label != null && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {

			label = label.toString().toUpperCase();
		}

		return label;
	}

	/**
	 * Moves the pressed state from the old key to the new one and redraws both. onReleased gets
	 * true when the finger leaves all keys and false when it slides to another key, which per
	 * Keyboard.Key decides whether a sticky key toggles.
	 */
	void setCurrentKey(int keyIndex) {

		int oldKey = currentKey;

		PopupWindow popup = previewPopup;

		currentKey = keyIndex;

		Keyboard.Key[] keys = this.keys;

		if (oldKey != currentKey) {

			if (oldKey != -1 && keys.length > oldKey) {

				keys[oldKey].onReleased(currentKey == -1);

				invalidateKey(oldKey);
			}

			if (currentKey != -1 && keys.length > currentKey) {

				keys[currentKey].onPressed();

				invalidateKey(currentKey);
			}
		}

		// Any pending show is cancelled first. Leaving all keys hides a showing preview after 60
		// ms; entering a key shows its preview at once if one is already visible, else after 100
		// ms, with arg2 carrying the long-press flag.
		if (oldKey != currentKey) {

			handler.removeMessages(MSG_SHOW_PREVIEW);

			if (popup.isShowing()) {

				if (keyIndex == -1) {

					handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_PREVIEW), 60);
				}
			}

			if (keyIndex != -1) {

				if (popup.isShowing() && previewText.getVisibility() == View.VISIBLE) {
					// Show right away, if it's already visible and finger is in
					// a new key
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_PREVIEW, keyIndex, longPressed ? 1 : 0));

				} else {

					handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_PREVIEW, keyIndex, longPressed ? 1 : 0),
							100);
				}
			}
		}
	}

	/**
	 * Picks the key from touchedKey, not from x and y. A key with text commits that text; a key
	 * with no text sends its first code, as a swipe on long press and as a function key otherwise.
	 */
	private void sendKey(int x, int y, boolean longPress) {

		int keyIndex = touchedKey;

		if (keyIndex != -1) {

			if (keyIndex < keys.length) {

				Keyboard.Key key = keys[keyIndex];

				CharSequence keyText;

				// With text "p`q", a long press gives "q" and a normal press "p"; text without a
				// backtick gives the whole text in both cases, and null text gives an empty
				// string.
				keyText = longPress ? key.text != null ? String.valueOf(key.text).split("`").length > 1 ? String
						.valueOf(key.text).split("`")[1] : String.valueOf(key.text).split("`")[0] : ""
						: key.text != null ? String.valueOf(key.text).split("`").length > 0 ? String.valueOf(key.text)
								.split("`")[0] : String.valueOf(key.text).split("`")[0] : "";

				if (keyText == null || keyText.length() <= 0) {

					int code = key.codes[0];

					int[] codes = new int[nearestKeyCount];

					Arrays.fill(codes, -1);

					getKeyAt(x, y);

					if (longPress) {

						listener.onSwipe(code);

					} else {

						listener.onFunctionKey(code);
					}

				} else {

					listener.onTextCommitted(keyText);
				}
			}
		}
	}

	/**
	 * Draws text with the test character replaced by a space and shifts x so the remaining glyphs
	 * sit where they would around that character under the paint's center alignment. pos is half
	 * of the width difference between ". ." and "..", halved in integer math, so a 7 px difference
	 * gives 3. With a 20 px test character, a leading one shifts the text right by 10 - 3 = 7 px;
	 * otherwise it shifts left by that amount less half the width left after the test character.
	 */
	private static void drawSpacedText(final Paint paint, final Canvas canvas, final String text, final int xpos,
			final int ypos) {

		final Rect testStringRect = new Rect();

		final Rect testRect = new Rect();

		final Rect testSpaceRect = new Rect();

		final Rect testTwoSpaceRect = new Rect();

		final String testString = "\u1005";

		final String testSpaceString = ". .";

		final String testTwoSpaceString = "..";

		paint.getTextBounds(testString, 0, testString.length(), testStringRect);

		paint.getTextBounds(testSpaceString, 0, testSpaceString.length(), testSpaceRect);

		paint.getTextBounds(testTwoSpaceString, 0, testTwoSpaceString.length(), testTwoSpaceRect);

		paint.getTextBounds(text, 0, text.length(), testRect);

		float pos = (testSpaceRect.width() - testTwoSpaceRect.width()) / 2;

		float testStringPos = testStringRect.width() / 2.0f;

		if (text.indexOf(testString) == 0) {

			canvas.drawText(text.replace(testString, " "), xpos + testStringPos - pos, ypos, paint);

		} else {

			canvas.drawText(text.replace(testString, " "), xpos - testStringPos + pos
					- ((testRect.width() - testStringRect.width()) / 2), ypos, paint);
		}
	}

	// Shows the preview popup for the given key, using the long-press label or icon if requested.
	void showPreview(int keyIndex, boolean longPress) {

		final PopupWindow popup = previewPopup;

		final LayoutKey key = (LayoutKey) keys[keyIndex];

		int iconHeight;

		int iconWidth;

		if (key.icon != null) {

			Drawable preview = key.iconPreview;

			if (longPress && key.longPressPreview != null) {

				preview = key.longPressPreview;
			}

			if (preview == null) {

				if (previewPopup.isShowing()) {

					previewPopup.dismiss();
				}

				return;
			}

			previewText.setCompoundDrawables(null, preview, null, null);

			previewText.setText(null);

			iconHeight = preview.getIntrinsicHeight();

			iconWidth = preview.getIntrinsicWidth();

		} else if (key.getKeyIcon() != null) {

			Drawable preview = key.iconPreview;

			if (preview == null) {

				if (previewPopup.isShowing()) {

					previewPopup.dismiss();
				}

				return;
			}

			previewText.setCompoundDrawables(null, preview, null, null);

			previewText.setText(null);

			iconHeight = preview.getIntrinsicHeight();

			iconWidth = preview.getIntrinsicWidth();

		} else {

			if (key.label == null) {

				if (previewPopup.isShowing()) {

					previewPopup.dismiss();
				}

				return;
			}

			previewText.setCompoundDrawables(null, null, null, null);

			previewText.setText(getKeyLabel(key, longPress ? 1 : 0));

			previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, previewShadowColor);

			previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTextSize);

			previewText.setTypeface(Typeface.DEFAULT);

			iconWidth = 0;

			iconHeight = 0;
		}

		// The popup is placed only when the show_feedback_view integer resource is 1; otherwise
		// the preview content is updated but not shown.
		if (getContext().getResources().getInteger(R.integer.show_feedback_view) == 1) {

			previewText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			// For icons, the size comes from the drawable plus the TextView padding; for text,
			// from the unspecified measure pass above.
			final int popupWidth = iconWidth == 0 ? previewText.getMeasuredWidth() : iconWidth
					+ previewText.getPaddingLeft() + previewText.getPaddingRight();

			final int popupHeight = iconHeight == 0 ? previewText.getMeasuredHeight() : previewText.getPaddingTop()
					+ iconHeight + previewText.getPaddingBottom();

			final int[] location = new int[2];

			getLocationInWindow(location);

			// Centers the popup on the key and places its bottom at the key's top edge, in window
			// coordinates taken from getLocationInWindow.
			final int popupX = location[0] + key.x + key.width / 2 - popupWidth / 2;

			int popupY = location[1] + key.y - popupHeight;

			switch (previewOffset) {

				case -1:

					popupY += key.height;

					break;

				case 1:

					popupY -= key.height;

					break;

				default:

					break;
			}

			// Drops any removal scheduled by setCurrentKey so the new preview is not hidden right
			// after it appears.
			handler.removeMessages(MSG_REMOVE_PREVIEW);

			previewText.getBackground().setState(key.popupResId != 0 ? LONG_PRESSABLE_STATE : EMPTY_STATE_SET);

			// A showing popup is moved and resized in place; otherwise its size is set before
			// showAtLocation.
			if (popup.isShowing()) {

				popup.update(popupX, popupY, popupWidth, popupHeight);

			} else {

				popup.setWidth(popupWidth);

				popup.setHeight(popupHeight);

				popup.showAtLocation(popupParent, Gravity.NO_GRAVITY, popupX, popupY);
			}

			previewText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Indices outside the key array, including -1, are ignored. The key becomes pendingKey and its
	 * rectangle joins invalidRect, so drawKeys can repaint just that key unless other areas are
	 * already dirty; only the key's area is then invalidated on screen.
	 */
	private void invalidateKey(int keyIndex) {

		if (keyIndex < 0 || keyIndex >= keys.length) {
			return;
		}

		final Keyboard.Key key = keys[keyIndex];

		this.pendingKey = key;

		invalidRect.union(key.x + getPaddingLeft(), key.y + getPaddingTop(), key.x + key.width + getPaddingLeft(),
				key.y + key.height + getPaddingTop());

		drawKeys();

		invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(), key.x + key.width + getPaddingLeft(), key.y
				+ key.height + getPaddingTop());
	}

	private void sendKeyAt(int x, int y) {

		sendKey(x, y, longPressed);
	}

	/**
	 * Draws a dotted circle centered where the test character sits in the text, with radius half
	 * its width less one pixel, its center lying one radius above the baseline. Style, stroke
	 * width and path effect are restored, but the grey color stays set; drawKeys sets the color
	 * again before each text draw.
	 */
	private void drawDashedCircle(final Paint paint, final Canvas canvas, final String text, final int xpos,
			final int ypos) {

		final Rect testStringRect = new Rect();

		final Rect testRect = new Rect();

		final String testString = "\u1005";

		paint.getTextBounds(testString, 0, testString.length(), testStringRect);

		paint.getTextBounds(text, 0, text.length(), testRect);

		paint.setColor(0xFF707070);

		float pos = (testRect.width() - testStringRect.width()) / 2.0f;

		final float newXPosition = text.indexOf(testString) == 0 ? xpos - pos : xpos + pos;

		float npos = testStringRect.width() / 2;

		Paint.Style savedStyle = paint.getStyle();

		float savedStrokeWidth = paint.getStrokeWidth();

		PathEffect savedEffect = paint.getPathEffect();

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(onePixel);

		paint.setPathEffect(new DashPathEffect(new float[] { 1, 1, 1, 1 }, 1));

		canvas.drawCircle(newXPosition, ypos - npos, npos - onePixel, paint);

		paint.setStyle(savedStyle);

		paint.setStrokeWidth(savedStrokeWidth);

		paint.setPathEffect(savedEffect);
	}

	/**
	 * Must run only after layout gives a nonzero size, since Bitmap.createBitmap rejects zero
	 * dimensions. A new buffer marks the whole view dirty. The clip is replaced by invalidRect,
	 * the clipped area is cleared to transparent, and keys are drawn, or only pendingKey when the
	 * clip lies inside it.
	 */
	private void drawKeys() {

		if (buffer == null) {

			buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

			bufferCanvas = new Canvas(buffer);

			invalidateAll();
		}

		final Canvas canvas = bufferCanvas;

		canvas.clipRect(invalidRect, Region.Op.REPLACE);

		if (keyboard != null) {

			final Paint paint = textPaint;

			final Drawable keyBackground = this.keyBackground;

			final Rect clipBounds = this.clipBounds;

			final Rect padding = this.padding;

			final int kbdPaddingLeft = getPaddingLeft();

			final int kbdPaddingTop = getPaddingTop();

			final Keyboard.Key[] keys = this.keys;

			final Keyboard.Key invalidKey = pendingKey;

			paint.setAlpha(255);

			paint.setColor(textColor);

			boolean drawSingleKey = false;

			// The clip counts as a single key when it lies within the pending key's rectangle
			// widened by one pixel on each side.
			if (invalidKey != null && canvas.getClipBounds(clipBounds)) {

				// Is clipRegion completely contained within the invalidated
				// key?
				if (invalidKey.x + kbdPaddingLeft - 1 <= clipBounds.left
						&& invalidKey.y + kbdPaddingTop - 1 <= clipBounds.top
						&& invalidKey.x + invalidKey.width + kbdPaddingLeft + 1 >= clipBounds.right
						&& invalidKey.y + invalidKey.height + kbdPaddingTop + 1 >= clipBounds.bottom) {

					drawSingleKey = true;
				}
			}

			// Clears only the clipped area to transparent, so the view background shows through
			// around the keys.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

			final int keyCount = keys.length;

			for (int i = 0; i < keyCount; i++) {

				final LayoutKey key = (LayoutKey) keys[i];

				if (drawSingleKey && invalidKey != key) {
					continue;
				}

				int[] drawableState = key.getCurrentDrawableState();

				Drawable keyBackGround;

				// Enabled keys use their own background or the default; disabled keys use their
				// disabled background, or the default only when they have a label.
				if (key.isEnabled()) {

					keyBackGround = key.getKeyBackground();

					if (keyBackGround == null) {

						keyBackGround = this.keyBackground;
					}

					keyBackGround.setState(drawableState);

				} else {

					keyBackGround = key.getDisabledBackground();

					if (keyBackGround == null && key.label != null) {

						this.keyBackground.setState(drawableState);

						keyBackGround = this.keyBackground;
					}
				}

				// A disabled key with no label and no disabled background draws no background.
				final Rect bounds = keyBackGround != null ? keyBackGround.getBounds() : null;

				// Bounds are reset only when the size differs, because a shared background
				// drawable keeps the bounds of the last key it drew.
				if (bounds != null && (key.width != bounds.right || key.height != bounds.bottom)) {

					keyBackGround.setBounds(0, 0, key.width, key.height);
				}

				// Key drawing happens at the key's origin; the matching translate at the end of
				// the loop restores the canvas.
				canvas.translate(key.x + kbdPaddingLeft, key.y + kbdPaddingTop);

				if (keyBackGround != null) {

					keyBackGround.draw(canvas);
				}

				String label = getKeyLabel(key, 0).toString();

				if (label.length() > 0) {

					if (useCustomFont) {

						paint.setTypeface(customTypeface);

					} else {

						paint.setTypeface(Typeface.DEFAULT);
					}

					final Rect labelBounds = new Rect();

					Rect keyPadding = new Rect();

					Drawable current = keyBackGround.getCurrent();

					if (current != null) {

						current.getPadding(keyPadding);

					} else {

						keyBackGround.getPadding(keyPadding);
					}

					int textSize = 0;

					int lettersSize = 0;

					final Rect lettersBounds = new Rect();

					// Shrinks the font by one pixel per pass until the label fits inside the key
					// less its background padding. For example, a 100 px key with 10 px padding on
					// each side needs a label narrower than 80 px. The loop ends at the first size
					// that fits.
					for (int nSize = 0;; nSize++) {

						textSize = key.getTextSize();

						if (textSize == 0) {

							textSize = key.pressed ? keyTextSizeHi : keyTextSize;
						}

						paint.setTextSize(textSize - nSize);

						paint.getTextBounds(label, 0, label.length(), labelBounds);

						if (labelBounds.width() < key.width - keyPadding.left - keyPadding.right
								&& labelBounds.height() < key.height - keyPadding.top - keyPadding.bottom) {

							// The secondary label is measured only when it differs from the main
							// one, so a key without a backtick variant draws one label.
							final CharSequence letters = getKeyLabel(key, 1).toString();

							if (letters.length() > 0 && !letters.toString().equals(label)) {

								lettersSize = key.getTextSize();

								if (lettersSize == 0) {

									lettersSize = key.pressed ? smallTextSizePressed : smallTextSize;
								}

								paint.setTextSize(lettersSize);

								paint.getTextBounds(letters, 0, letters.length(), lettersBounds);
							}

							if (labelBounds.height() != 0) {

								paint.setTextSize(textSize - nSize);

                                // Sticky keys use the function colors; all other labels use the
                                // text colors, each in a pressed and normal form.
                                if (key.isSticky())
                                    paint.setColor(key.pressed ? funcColorPressed : funcColor );
                                else
								    paint.setColor(key.pressed ? textColorPressed : textColor);

								paint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, this.shadowColor);

								int x = (key.width - padding.left - padding.right) / 2 + padding.left;

								// Subtracting labelBounds.top turns a top edge into a baseline. In
								// portrait the main and secondary labels are centered as a stack;
								// for a 60 px key, a 20 px label with top -18 and a 10 px
								// secondary label give y = (60 - 30) / 2 + 18 = 33. In landscape
								// the main label alone is centered.
								int y = (orientation == Configuration.ORIENTATION_PORTRAIT) ? (key.height - (labelBounds
										.height() + lettersBounds.height())) / 2 - labelBounds.top
										: (key.height - labelBounds.height()) / 2 - labelBounds.top;

								// Two-character labels with the test character are drawn spaced;
								// four-character labels are split into pairs placed left and right
								// of center by half the first pair's width.
								if (label.length() == 2 && label.contains("\u1005")) {

									drawSpacedText(paint, canvas, label, x, y);

								} else if (label.length() == 4 && label.contains("\u1005")) {

									final Rect testRect = new Rect();

									final String string1 = label.substring(0, 2);

									final String string2 = label.substring(2, 4);

									paint.getTextBounds(string1, 0, string1.length(), testRect);

									drawSpacedText(paint, canvas, string1, x - (testRect.width() / 2), y);

									drawSpacedText(paint, canvas, string2, (testRect.width() / 2) + x, y);

								} else {

									canvas.drawText(label, x, y, paint);
								}

								// The shadow is cleared so the dashed circles and the secondary
								// label are drawn without it.
								paint.setShadowLayer(0, 0, 0, 0);

								if (label.length() == 2 && label.contains("\u1005")) {

									drawDashedCircle(paint, canvas, label, x, y);

								} else if (label.length() == 4 && label.contains("\u1005")) {

									final Rect testRect = new Rect();

									final String string1 = label.substring(0, 2);

									final String string2 = label.substring(2, 4);

									paint.getTextBounds(string1, 0, string1.length(), testRect);

									drawDashedCircle(paint, canvas, string1, x - (testRect.width() / 2), y);

									drawDashedCircle(paint, canvas, string2, x + (testRect.width() / 2), y);
								}
							}

							// The secondary label sits at the key's right edge; in portrait it is
							// near the bottom, in landscape centered vertically.
							if (lettersBounds.height() != 0) {

								paint.setTextSize(lettersSize);

								paint.setColor(key.pressed ? smallTextColorPressed : smallTextColor);

								int x = key.width - padding.right - lettersBounds.width() / 2;

								int y = (orientation == Configuration.ORIENTATION_PORTRAIT) ? key.height
										- padding.bottom / 2 - lettersBounds.height() / 2
										: (key.height - lettersBounds.height()) / 2 - lettersBounds.top;

								if (letters.length() == 2 && letters.toString().contains("\u1005")) {

									drawSpacedText(paint, canvas, (String) letters, x, y);

								} else if (letters.length() == 4 && letters.toString().contains("\u1005")) {

									final Rect testRect = new Rect();

									final String string1 = (String) letters.subSequence(0, 2);

									final String string2 = (String) letters.subSequence(2, 4);

									paint.getTextBounds(string1, 0, string1.length(), testRect);

									drawSpacedText(paint, canvas, string1, x - (testRect.width() / 2), y);

									drawSpacedText(paint, canvas, string2, (testRect.width() / 2) + x, y);

								} else {

									canvas.drawText((String) letters, x, y, paint);
								}

								if (letters.length() == 2 && letters.toString().contains("\u1005")) {

									drawDashedCircle(paint, canvas, (String) letters, x, y);

								} else if (letters.length() == 4 && letters.toString().contains("\u1005")) {

									final Rect testRect = new Rect();

									final String string1 = (String) letters.subSequence(0, 2);

									final String string2 = (String) letters.subSequence(2, 4);

									paint.getTextBounds(string1, 0, string1.length(), testRect);

									drawDashedCircle(paint, canvas, string1, x - (testRect.width() / 2), y);

									drawDashedCircle(paint, canvas, string2, x + (testRect.width() / 2), y);
								}
							}

							break;
						}
					}

				} else if (key.icon != null) {

					Drawable icon;

					if (key.isEnabled()) {

						icon = key.icon;

						icon.setState(key.getCurrentDrawableState());

					} else {

						icon = key.getDisabledIcon();

						if (icon == null) {

							icon = key.icon;
						}
					}

					// Icons that fit are centered at their intrinsic size inside the default
					// padding.
					if (key.height >= icon.getIntrinsicHeight() && key.width >= icon.getIntrinsicWidth()) {

						int drawableX = (key.width - padding.left - padding.right - icon.getIntrinsicWidth()) / 2
								+ padding.left;

						int drawableY = (key.height - padding.top - padding.bottom - icon.getIntrinsicHeight()) / 2
								+ padding.top;

						canvas.translate(drawableX, drawableY);

						icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

						icon.draw(canvas);

						canvas.translate(-drawableX, -drawableY);

					} else {

						float drawableHeight = key.height - padding.top - padding.bottom;

						float iconHeight = icon.getIntrinsicHeight();

						// With 40 px available and a 50 px icon, the factor is 1 - 40 / 50 = 0.2.
						float scaleFactor = 1 - drawableHeight / iconHeight;

						final ScaleDrawable iconDrawable = new ScaleDrawable(icon, Gravity.NO_GRAVITY, scaleFactor,
								scaleFactor);

						final int drawableX = (key.width - padding.left - padding.right - iconDrawable
								.getIntrinsicWidth()) / 2 + padding.left;

						final int drawableY = (key.height - padding.top - padding.bottom - iconDrawable
								.getIntrinsicHeight()) / 2 + padding.top;

						canvas.translate(drawableX, drawableY);

						iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
								iconDrawable.getIntrinsicHeight());

						iconDrawable.getDrawable().draw(canvas);

						canvas.translate(-drawableX, -drawableY);
					}

				} else if (key.getKeyIcon() != null) {

					// Enabled keys show their key icon in the current state; disabled keys show
					// the disabled icon, or the key icon when there is none.
					final int[] drawableState1 = key.getCurrentDrawableState();

					Drawable keyDrawable = null;

					if (key.isEnabled()) {

						keyDrawable = key.getKeyIcon();

						keyDrawable.setState(drawableState1);

					} else {

						keyDrawable = key.getDisabledIcon();

						if (keyDrawable == null) {

							keyDrawable = key.getKeyIcon();

							keyDrawable.setState(drawableState1);
						}
					}

					final int drawableX = (key.width - padding.left - padding.right - keyDrawable.getIntrinsicWidth()) / 2
							+ padding.left;

					final int drawableY = (key.height - padding.top - padding.bottom - keyDrawable.getIntrinsicHeight())
							/ 2 + padding.top;

					canvas.translate(drawableX, drawableY);

					keyDrawable.setBounds(0, 0, keyDrawable.getIntrinsicWidth(), keyDrawable.getIntrinsicHeight());

					keyDrawable.draw(canvas);

					canvas.translate(-drawableX, -drawableY);
				}

				canvas.translate(-key.x - kbdPaddingLeft, -key.y - kbdPaddingTop);
			}

			// Clearing these marks the buffer as up to date, so onDraw copies it without
			// repainting.
			pendingKey = null;

			needsRedraw = false;

			invalidRect.setEmpty();
		}
	}

	/**
	 * Marks the whole view dirty and schedules a draw; the buffer is repainted on the next onDraw.
	 */
	private void invalidateAll() {

		invalidRect.union(0, 0, getWidth(), getHeight());

		needsRedraw = true;

		invalidate();
	}

	/**
	 * Sends the repeating key as if touched at its top-left corner; repeatKey must be a valid
	 * index when this is called. Always returns true.
	 */
	final boolean fireRepeatKey() {

		final Keyboard.Key key = keys[repeatKey];

		sendKeyAt(key.x, key.y);

		return true;
	}

	/**
	 * Releases the pressed key of the old keyboard, picks the typeface mode, copies the key list,
	 * drops the buffer and marks everything dirty so the next draw starts fresh.
	 */
	public final void setKeyboard(final Keyboard keyboard, final int mode) {

		if (this.keyboard != null) {

			setCurrentKey(-1);
		}

		keyboardMode = mode;

		// The custom typeface is used only in modes 2 and 3 and only when one of the two
		// AppSettings checks is true.
		useCustomFont = (AppSettings.isZawImSelected() || AppSettings.isSanImSelected())
				&& (keyboardMode == 2 || keyboardMode == 3);

		this.keyboard = null;

		this.keyboard = keyboard;

		final List<Keyboard.Key> keys = this.keyboard.getKeys();

		this.keys = null;

		this.keys = keys.toArray(new Keyboard.Key[keys.size()]);

		buffer = null;

		invalidateAll();

		if (keyboard != null && this.keys != null) {

			for (final Keyboard.Key key : this.keys) {

				final int minEdge = Math.min(key.width, key.height) + key.gap;
			}
		}
	}

	public final void setOnKeyboardActionListener(final KeyActionListener listener) {

		this.listener = listener;
	}

	public final void setPreviewFlags(final boolean popupEnabled, final boolean popupOnCancel) {

		this.popupEnabled = popupEnabled;

		this.popupOnCancel = popupOnCancel;
	}

	public final boolean isShifted() {

		if (keyboard != null) {

			return keyboard.isShifted();
		}

		return false;
	}

	/**
	 * Redraws only when the shift state changed, since shift changes labels through adjustCase.
	 */
	public final boolean setShifted(final boolean shifted) {

		boolean shiftChanged = false;

		if (keyboard != null) {

			shiftChanged = keyboard.setShifted(shifted);
		}

		if (shiftChanged) {

			invalidateAll();
		}

		return shiftChanged;
	}

	/**
	 * Acts only with useDownPosition set, sending the touched key's long-press text or code from
	 * the down position.
	 */
	protected final void handleLongPress() {

		if (useDownPosition) {

			if (touchedKey != -1) {

				sendKey(downX, downY, true);
			}
		}
	}

	public final void setUseDownPosition(boolean useDown) {

		this.useDownPosition = useDown;
	}

	/**
	 * Same action as handleLongPress: with useDownPosition set, the touched key is sent as a long
	 * press from the down position.
	 */
	protected final void handleLongPressRelease() {

		if (useDownPosition) {

			if (touchedKey != -1) {

				sendKey(downX, downY, true);
			}
		}
	}

	public final void setSwipeEnabled(boolean enabled) {

		this.swipeEnabled = enabled;
	}

	// Reports a fling with the direction bits of KeyboardGestureListener: 0x100 up, 0x1000 down.
	final void swipeUp() {

		listener.onSwipe(0x100);
	}

	final void swipeDown() {

		listener.onSwipe(0x1000);
	}

	/**
	 * Hides the preview, drops pending repeat, long-press and show messages, and releases the
	 * buffer so the next draw allocates a new one.
	 */
	public final void dismissAll() {

		if (previewPopup.isShowing()) {

			previewPopup.dismiss();
		}

		handler.removeMessages(MSG_REPEAT);

		handler.removeMessages(MSG_LONGPRESS);

		handler.removeMessages(MSG_SHOW_PREVIEW);

		buffer = null;

		bufferCanvas = null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		dismissAll();
	}

	/**
	 * Repaints the buffer only when needed, then draws it with the swipe trail on top.
	 */
	public void onDraw(final Canvas canvas) {

		super.onDraw(canvas);

		if (needsRedraw || buffer == null) {

			drawKeys();
		}

		canvas.drawBitmap(buffer, 0, 0, null);

		canvas.drawPath(swipePath, swipePaint);
	}

	/**
	 * Width is the keyboard's minimum width plus padding unless the offered size is smaller than
	 * that plus 10, then the offered size is used; with 1080 offered and 1070 needed, 1080 is not
	 * below 1080, so 1070 is used. Height ignores the offered size.
	 */
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (keyboard == null) {

			setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());

		} else {

			final int width = keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight();

			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) < width + 10 ? MeasureSpec
					.getSize(widthMeasureSpec) : width, keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	/**
	 * The old buffer no longer matches the view size; drawKeys makes a new one.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		buffer = null;
	}

	/**
	 * Always consumes the event. Touches on disabled keys are ignored except ACTION_UP, which
	 * cancels pending messages and clears the pressed key; flings caught by the gesture detector
	 * cancel the touch and any swipe; everything else goes through the action switch.
	 */
	public boolean onTouchEvent(final MotionEvent motionEvent) {

		int x = (int) motionEvent.getX() - getPaddingLeft();

		int y = (int) motionEvent.getY() - getPaddingTop();

		int action = motionEvent.getAction();

		int index = getKeyAt(x, y);

		if (index != -1 && !((LayoutKey) keys[index]).isEnabled()) {

			if (action == MotionEvent.ACTION_UP) {

				handler.removeMessages(MSG_SHOW_PREVIEW);

				handler.removeMessages(MSG_REPEAT);

				handler.removeMessages(MSG_LONGPRESS);

				setCurrentKey(-1);
			}

		} else if (gestureDetector.onTouchEvent(motionEvent)) {

			setCurrentKey(-1);

			handler.removeMessages(MSG_REPEAT);

			handler.removeMessages(MSG_LONGPRESS);

			// A fling ends the swipe it began, so the next touch is a key again.
			swiping = false;

			lastSwipeKey = -1;

			swipePath.reset();

		} else {

			switch (action) {

				case MotionEvent.ACTION_DOWN:

					index = getKeyAt(x, y);

					downX = x;

					downY = y;

					touchedKey = index;

					// Reports the down with the key's first code, or 0 when no key is under the
					// finger.
					listener.onKeyPressed(index != -1 ? keys[index].codes[0] : 0);

					// A repeatable key fires once at once and then starts repeating after 400 ms.
					if (touchedKey >= 0 && keys[touchedKey].repeatable) {

						repeatKey = touchedKey;

						fireRepeatKey();

						Message message = handler.obtainMessage(MSG_REPEAT);

						handler.sendMessageDelayed(message, 400);
					}

					if (touchedKey != -1) {

						Message msg = handler.obtainMessage(MSG_LONGPRESS, motionEvent);

						handler.sendMessageDelayed(msg, 800);
					}

					setCurrentKey(index);

					longPressed = false;

					break;

				case MotionEvent.ACTION_MOVE:

					index = getKeyAt(x, y);

					// Leaving the touched key cancels its long press and repeat.
					if (index != touchedKey) {

						handler.removeMessages(MSG_LONGPRESS);

						handler.removeMessages(MSG_REPEAT);

						repeatKey = -1;
					}

					if (swipeEnabled) {

						// The first move off the touched key starts a swipe: the key is released,
						// touchedKey is cleared so ACTION_UP sends nothing, and the trail starts
						// at the down point.
						if (!swiping && index != touchedKey) {

							swiping = true;

							handler.removeMessages(MSG_SHOW_PREVIEW);

							setCurrentKey(-1);

							invalidateKey(touchedKey);

							repeatKey = -1;

							longPressed = false;

							touchedKey = -1;

							swipePath.reset();

							swipePath.moveTo(downX, downY);

							lastX = downX;

							lastY = downY;

						} else if (swiping) {

							int lastX = this.lastX;

							int lastY = this.lastY;

							float distanceX = Math.abs(x - lastX);

							float distanceY = Math.abs(y - lastY);

							// Steps one pixel along the longer axis so a fast move cannot skip
							// keys; from (0,0) to (10,4) that is 10 steps of 1 and 0.4 px. With no
							// movement steps is 0, the per-step values are NaN and the loop does
							// not run.
							float steps = distanceX >= distanceY ? distanceX : distanceY;

							float xPerStep = (x - lastX) / steps;

							float yPerStep = (y - lastY) / steps;

							float tempX = lastX;

							float tempY = lastY;

							for (int i = 1; i <= steps; i++) {

								int fingerKeyIndex = getKeyAt((int) (tempX + 0.5), (int) (tempY + 0.5));

								if (fingerKeyIndex != -1 && fingerKeyIndex != lastSwipeKey) {

									// Each newly crossed key is reported with its first code;
									// staying on the same key does not repeat the report.
									listener.onModeChanged(keys[fingerKeyIndex].codes[0]);

									lastSwipeKey = fingerKeyIndex;
								}

								tempX += xPerStep;

								tempY += yPerStep;
							}

							swipePath.lineTo(x, y);

							invalidate();

							this.lastX = x;

							this.lastY = y;
						}

					} else if (!useDownPosition) {

						// Without swipe, the pressed key follows the finger and the long-press
						// timer restarts whenever the key changes; off all keys, touchedKey keeps
						// the last key while no key is shown pressed.
						boolean keyHasNotChanged = false;

						if (index != -1) {

							if (touchedKey != -1 && index == touchedKey) {

								keyHasNotChanged = true;

							} else {

								touchedKey = index;
							}

							if (index != repeatKey) {

								handler.removeMessages(MSG_REPEAT);

								repeatKey = -1;
							}
						}

						if (!keyHasNotChanged) {

							handler.removeMessages(MSG_LONGPRESS);

							if (index != -1) {

								Message msg = handler.obtainMessage(MSG_LONGPRESS, motionEvent);

								handler.sendMessageDelayed(msg, 800);
							}
						}

						setCurrentKey(index);
					}

					break;

				case MotionEvent.ACTION_UP:

					if (swiping) {

						// Ending a swipe clears the candidates and erases the trail.
						listener.onCandidatesCleared();

						swiping = false;

						lastSwipeKey = -1;

						swipePath.reset();

						invalidate();

					} else if (touchedKey != -1) {

						handler.removeMessages(MSG_REPEAT);

						handler.removeMessages(MSG_LONGPRESS);

						handler.removeMessages(MSG_SHOW_PREVIEW);

						if (useDownPosition) {

							x = downX;

							y = downY;
						}

						setCurrentKey(-1);

						// A key that was repeating is not sent again, since its first repeat fired
						// on ACTION_DOWN.
						if (repeatKey == -1) {

							sendKeyAt(x, y);
						}

						// Redraws the released key so its normal state replaces the pressed one.
						invalidateKey(touchedKey);

						repeatKey = -1;

						longPressed = false;
					}

					break;

				case MotionEvent.ACTION_CANCEL:

					if (popupEnabled || popupOnCancel) {

						handler.removeMessages(MSG_SHOW_PREVIEW);

						if (previewPopup.isShowing()) {

							handler.sendMessageDelayed(handler.obtainMessage(MSG_REMOVE_PREVIEW), 60);
						}
					}

					repeatKey = -1;

					handler.removeMessages(MSG_REPEAT);

					handler.removeMessages(MSG_LONGPRESS);

					setCurrentKey(-1);

					if (touchedKey != -1) {

						// Releases the touched key without the sticky toggle and clears its
						// pressed flag directly.
						keys[touchedKey].onReleased(false);

						keys[touchedKey].pressed = false;
					}

					longPressed = false;

					break;
			}
		}

		return true;
	}

	/**
	 * Does not call the LinearLayout version, so layout orientation stays unchanged; the value
	 * only affects label placement in drawKeys.
	 */
	@Override
	public void setOrientation(int orientation) {
	    this.orientation = orientation;
	}

}

/*
 * A ScrollView that lists phrases as tappable text rows under a pull-to-refresh header. The header
 * is measured in initViews and hidden with a negative top padding equal to its height.
 * onTouchEvent, which runs only while pullEnabled is true, moves through the states by drag
 * distance: REFRESH_DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, then REFRESHING when the finger
 * lifts. updateHeader redraws the header for the current state, and refreshComplete brings it back
 * to REFRESH_DONE. setPhrases rebuilds the rows, and each tap sends the row's text to the
 * ValueListener.
 */
package com.ixvarex.vivokb.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvarex.vivokb.R;
import com.ixvarex.vivokb.callbacks.ValueListener;

import java.util.Date;
import java.util.regex.Pattern;

public class CommonPhrasesView extends ScrollView
		implements View.OnClickListener {
	private ValueListener listener;
	/**
	 * Holds the header first and then the phrase rows. It is the ScrollView's only child.
	 */
	private LinearLayout container;
	private LinearLayout headerView;
	private boolean pullEnabled;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height in pixels, measured once. It is both the hiding offset and the
	 * threshold for RELEASE_TO_REFRESH.
	 */
	private int headerHeight;
	private int headerWidth;
	/**
	 * One of the state constants declared below. It starts at REFRESH_DONE.
	 */
	private int state;
	/**
	 * Set when the drag enters RELEASE_TO_REFRESH, so that falling back to PULL_TO_REFRESH plays
	 * the arrow's flip-up animation once.
	 */
	private boolean rotateBack;
	/**
	 * True once a gesture has been seen at scroll position 0, and touchStartY is only valid while
	 * it is true. Lifting the finger resets it.
	 */
	private boolean tracking;
	private int touchStartY;
	private RotateAnimation flipDownAnimation;
	private RotateAnimation flipUpAnimation;
	private RefreshListener refreshListener;
	/**
	 * Set while a move is handled in a pull state and cleared before returning true. That move is
	 * then kept from the ScrollView, so the list does not scroll while the header is being
	 * dragged.
	 */
	private boolean touchConsumed;
	
	public CommonPhrasesView(Context context) {
		super(context);
		initViews(context);
	}
	
	public CommonPhrasesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		container = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(p);
		container.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams layoutParams;
		headerView = (LinearLayout) inflater.inflate(R.layout.phrases_pal_head,
				null);
		arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// The header has not been laid out yet, so it is measured here by hand. Its layout params
		// decide the specs, and wrap-content is assumed when there are none.
		layoutParams = headerView.getLayoutParams();
        if (layoutParams == null) {
        	layoutParams = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int lpHeight = layoutParams.height;
        int heightSpec;
        // A fixed positive height is measured exactly. Wrap or match values are negative, so the
        // height is measured unspecified and the header takes its natural height.
        if (lpHeight > 0) {
        	heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
        	heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int lpWidth = layoutParams.width;
        // A parent spec of 0 means UNSPECIFIED mode, so the header's width comes from its own
        // params without a real parent limit.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lpWidth);
        headerView.measure(widthSpec, heightSpec);
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        // A top padding of minus the height pushes the header fully above the visible area. A drag
        // uncovers it by raising this padding.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();
        Log.i("size", "width:" + headerWidth + " height:" + headerHeight);
		container.addView(headerView);
		
		addView(container);
		
		// The arrow turns a half circle around its own centre. fillAfter keeps it turned once the
		// animation ends.
		flipDownAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);
        flipUpAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(200);
        flipUpAnimation.setFillAfter(true);
        state = REFRESH_DONE;
        pullEnabled = false;
        touchConsumed = false;
	}
	
	private void updateHeader() {
        // Each case sets every header part it touches, so the visible result depends only on the
        // state at the time of the call.
        switch (state) {
        case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                // Flips the arrow down as the drag passes the release threshold.
                arrowImageView.startAnimation(flipDownAnimation);
                tipsTextView.setText(R.string.phrases_refresh2);
                break;
        case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextView.setVisibility(View.VISIBLE);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                if (rotateBack) {
                        rotateBack = false;
                        arrowImageView.clearAnimation();
                        arrowImageView.startAnimation(flipUpAnimation);
                        tipsTextView.setText(R.string.phrases_refresh1);
                } else {
                        tipsTextView.setText(R.string.phrases_refresh1);
                }
                break;
        case REFRESHING:
                // A padding of 0 shows the whole header while refreshing.
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextView.setText(R.string.phrases_refreshing);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
        case REFRESH_DONE:
                // Hides the header again and resets the arrow image.
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(R.drawable.drop_down);
                tipsTextView.setText(R.string.phrases_refresh1);
                lastUpdatedTextView.setVisibility(View.VISIBLE);
                break;
    }
}
	/**
	 * Returns to REFRESH_DONE, stamps the label with the local time, and scrolls back to the top.
	 */
	public final void refreshComplete() {
		state = REFRESH_DONE;
		lastUpdatedTextView.setText("Lest Update:" + new Date().toLocaleString());
		updateHeader();
		invalidate();
		scrollTo(0, 0);
	}
	
	
	public final void setValueListener(ValueListener l) {
		listener = l;
	}

	/**
	 * Rebuilds the list from delimiter-separated text. removeAllViews also removes the header, so
	 * it is added back first. The limit of 200 caps the tokens, and empty tokens are skipped.
	 */
	public final void setPhrases(String content, String delimiter) {
		container.removeAllViews();
		container.addView(headerView);
		Context context = getContext();
		Resources res = context.getResources();
		int titleFontSize = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_PaintFontSize);
		int paddingX = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_X_GAP);
		int paddingY = res.getDimensionPixelSize(R.dimen.MESSAGE_CV_Y_GAP);
		int textColor = res.getColor(R.color.MESSAGE_CV_PaintFontColor);
		Pattern pattern = Pattern.compile(delimiter);
		String[] tokens = pattern.split(content, 200);
		int count = 0;
		for (String t : tokens) {
			if (t.length() > 0) {
				// A divider goes before every phrase row except the first. For example, three
				// phrases give row, line, row, line, row.
				if (count != 0) {
					ImageView horizontalLine = new ImageView(context);
					horizontalLine.setBackgroundResource(R.drawable.h_line);
					container.addView(horizontalLine);
				}
				TextView item = new TextView(context);
				item.setText(t);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
				item.setTextColor(textColor);
				item.setBackgroundResource(R.drawable.message_item_bg_x);
				item.setPadding(paddingX, paddingY, paddingX, paddingY);
				item.setOnClickListener(this);
				container.addView(item);
				count ++;
			}
		}
		invalidate();
		scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only phrase rows register this listener, so the cast holds. setValueListener must have
		// been called before the first tap.
		TextView textView = (TextView) v;
		String value = textView.getText().toString();
		listener.onTextReceived(value);
	}

	/**
	 * Drag states. The numbers are only compared, and their order has no meaning.
	 */
	final static int LOADING = 4;
	final static int REFRESH_DONE = 3;
	final static int REFRESHING = 2;
	final static int PULL_TO_REFRESH = 1;
	final static int RELEASE_TO_REFRESH = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pullEnabled) {
        switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                        // Lifting in PULL_TO_REFRESH hides the header. Lifting in
                        // RELEASE_TO_REFRESH starts REFRESHING, and then refreshComplete must be
                        // called to hide it.
                        if (state != REFRESHING && state != LOADING) {
                                if (state == PULL_TO_REFRESH) {
                                        state = REFRESH_DONE;
                                        updateHeader();
                                }
                                if (state == RELEASE_TO_REFRESH) {
                                        state = REFRESHING;
                                        updateHeader();
                                        if (refreshListener != null) {
                                        }
                                }
                        }
                        tracking = false;
                        rotateBack = false;
                        break;
                case MotionEvent.ACTION_DOWN:
                	// A pull can only begin when the list is scrolled to the very top.
                	if (getScrollY() == 0 && !tracking) {
                    	tracking = true;
                    	touchStartY = (int) event.getY();
                    }
                	break;
                case MotionEvent.ACTION_MOVE:
                        int tmpY = (int) event.getY();
                        // Also starts tracking when a move reaches the top during a gesture, so
                        // scrolling back up and continuing pulls the header.
                        if (!tracking && getScrollY() == 0) {
                                tracking = true;
                                touchStartY = tmpY;
                        }
                        
                        if (state != REFRESHING && tracking && state != LOADING) {
                                if (state == RELEASE_TO_REFRESH) {
                                	touchConsumed = true;
                                	// The header moves a third of the finger distance. With
                                	// headerHeight 60, dragging 90 pixels gives 30, which stays in
                                	// PULL_TO_REFRESH, and 180 pixels gives 60, which switches to
                                	// RELEASE_TO_REFRESH. Integer division turns a 2-pixel drag
                                	// into 0.
                                	if (((tmpY - touchStartY) / 3 < headerHeight) && (tmpY - touchStartY) > 0) {
                                            state = PULL_TO_REFRESH;
                                            updateHeader();
                                    }
                                    else if (tmpY - touchStartY <= 0) {
                                            state = REFRESH_DONE;
                                            updateHeader();
                                    }
                                }

                                if (state == PULL_TO_REFRESH) {
                                    touchConsumed = true;
                                    if ((tmpY - touchStartY) / 3 >= headerHeight) {
                                            state = RELEASE_TO_REFRESH;
                                            rotateBack = true;
                                            updateHeader();
                                    } else if (tmpY - touchStartY <= 0) {
                                            state = REFRESH_DONE;
                                            updateHeader();
                                    }
                                }

                                // The first downward movement from the top leaves REFRESH_DONE.
                                // This check runs after the two above, so that same move also sets
                                // the padding below.
                                if (state == REFRESH_DONE) {
                                	if (tmpY - touchStartY > 0) {
                                    	state = PULL_TO_REFRESH;
                                    	updateHeader();
                                    }
                                }

                                if (state == PULL_TO_REFRESH) {
                                        // Uncovers the header by a third of the drag, e.g. height
                                        // 60 and a drag of 90 give a top padding of -30.
                                        headerView.setPadding(0, -1 * headerHeight + (tmpY - touchStartY) / 3, 0, 0);
                                }

                                if (state == RELEASE_TO_REFRESH) {
                                        // Same formula as above. Past the threshold the padding
                                        // becomes positive, e.g. a drag of 240 gives 20, so the
                                        // header grows gaps above it.
                                        headerView.setPadding(0, (tmpY - touchStartY) / 3 - headerHeight, 0, 0);
                                }
                                if (touchConsumed) {
                                	touchConsumed = false;
                                	return true;
                                }
                        }
                        break;
			default:
				break;
        }
		}
		return super.onTouchEvent(event);
	}
}

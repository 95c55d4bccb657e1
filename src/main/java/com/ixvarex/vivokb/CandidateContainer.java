/*
 * Hosts the horizontal candidate strip and an arrow button that opens all candidates in a popup
 * list. refreshCandidates drains ImeEngine into the CandidateView, lays it out, and shows the
 * arrow only when the strip is wider than this container. Clicking the arrow joins up to 188
 * labels with a backtick, places the popup over the anchor view and posts a CandidateLayoutUpdater
 * to fill the FullWCLView. A choice in that list comes back through onIntReceived, which commits
 * it through the same ViewBinder the strip uses. attach must run first, because it binds the child
 * views and builds the popup that the other methods use.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixvarex.vivokb.callbacks.ValueListener;
import com.ixvarex.vivokb.callbacks.ViewBinder;
import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.skin.SkinManager;
import com.ixvarex.wcl.candidate.FullWCLView;

import java.util.List;

/**
 *
 * Candidates view container, contains candidates and popup arrow down button
 *
 */

public class CandidateContainer extends FrameLayout implements View.OnClickListener, ValueListener {

	/**
	 * Candidates container
	 */

	private CandidateView candidateView = null;

	/**
	 * Created in attach and sized in onClick to match the anchor. The null checks in dismissPopup
	 * and hideCandidates let both run before attach.
	 */
	private PopupWindow popupWindow = null;
	private RelativeLayout fullWclLayout = null;
	FullWCLView fullWcl = null;
	ImageButton closeButton = null;

	private ImageButton arrowDownButton;

	private View anchorView = null;
	/**
	 * Receives message 1 from onIntReceived whenever a full-list choice is not committed.
	 */
	Handler handler = new CandidateHandler(this);

	public CandidateContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static boolean isCompactMode() {
		return false;
	}

	public static boolean isHandwriteSupported() {
		return false;
	}

	public static boolean isTabletLayout() {
		return false;
	}

	public static boolean isSplitLayout() {
		return false;
	}

	public final void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public final void onIntReceived(int index) {
		// index is the one chosen in the full list view. Only an in-range index with a listener set
		// commits that candidate and rebuilds the full list from the same candidates.
		List candidates = candidateView.getCandidates();
		if (candidates != null && index >= 0 && index < candidates.size()
				&& selectListener != null) {
			// select a candidate
			selectListener.bindView((CodeLabelPair) candidates.get(index));
			if (candidates.size() > 0) {
				StringBuilder sb = new StringBuilder();
				// At most 188 labels are joined, with a backtick between them and none at the end,
				// so candidates a, b and c give "a`b`c".
				for (int i = 0; i < candidates.size()
						&& i < 188; ++i) {
					String label = ((CodeLabelPair) candidates.get(i))
							.getLabel();
					if (i > 0) {
						sb.append("`");
					}
					sb.append(label);
				}
				// Present full WCL
				fullWcl.setCandidates(sb.toString(), "`");
				fullWcl.invalidate();
				return;
			}
		}

		// Reached when the index is out of range, the list is null or no listener is set. The
		// strip is emptied and redrawn.
		candidateView.clearCandidates();
		candidateView.invalidate();
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void onTextReceived(String val) {
	}

	private ViewBinder selectListener;
	/*
	 * binds the child views and prepares the full candidate list popup
	 */
	public final void attach(View anchor, ViewBinder listener) {
		anchorView = anchor;
		arrowDownButton = (ImageButton) findViewById(R.id.arrow_down_btn);
		arrowDownButton.setBackgroundDrawable(SkinManager
				.loadSkinDrawable("candidate_arrow_bg"));
		arrowDownButton.setImageDrawable(SkinManager
				.loadSkinDrawable("candidate_arrow_down_x"));
		arrowDownButton.setOnClickListener(this);
		arrowDownButton.setPadding(0, 0, 0, 0);

		candidateView = (CandidateView) findViewById(R.id.candidate_view);
		candidateView.setListener(listener);
		candidateView.resetState();

		selectListener = listener;
		// initialize popupwindow
		popupWindow = new PopupWindow(anchorView);
		fullWclLayout = (RelativeLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.candidate_fullwcl, null);
		popupWindow.setContentView(fullWclLayout);
		fullWcl = (FullWCLView) fullWclLayout.findViewById(R.id.zzz_fullwcl);
		// Registering this container makes FullWCLView report chosen indexes to onIntReceived.
		fullWcl.setValueListener(this);
		closeButton = (ImageButton) fullWclLayout
				.findViewById(R.id.zzz_close);
		closeButton.setOnClickListener(this);
	}

	public final CandidateView getCandidateView() {
		return candidateView;
	}

	/**
	 * The first candidate is added before anything is checked, and the post-increment test stops
	 * after 189 additions. CandidateView lays out and draws only its first 88.
	 */
	public final void refreshCandidates() {
		// consume candidates
		if (ImeEngine.hasNextCandidate()) {
			candidateView.clearCandidates();
			final int maxCandidates = 188;
			int count = 0;
			while (true) {
				candidateView.addCandidate(ImeEngine.nextCandidate());
				if (!ImeEngine.hasNextCandidate() || count++ >= maxCandidates) {
					break;
				}
			}
			candidateView.setSelectedIndex(ImeEngine.getCandidateIndex());
			int width = candidateView.layoutCandidates();
			// The returned width includes a trailing allowance. With 900 px of content in a 720 px
			// container the arrow shows; with 600 px it stays gone.
			arrowDownButton.setVisibility(width <= getWidth() ? GONE
					: VISIBLE);
		} else {
			candidateView.clearCandidates();
			candidateView.invalidate();
			arrowDownButton.setVisibility(GONE);
		}
	}

	protected final void hideCandidates() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == arrowDownButton) {
			List candidates = candidateView.getCandidates();
			if (candidates != null && candidates.size() != 0) {
				int[] location = new int[2];
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < candidates.size()
						&& i < 188; ++i) {
					CodeLabelPair candidate = (CodeLabelPair) candidates.get(i);
					if (i > 0) {
						sb.append("`");
					}
					sb.append(candidate.getLabel());
				}
				// The popup covers the anchor exactly, with the same window position, width and
				// height. An open popup is moved with update instead of being shown again.
				anchorView.getLocationInWindow(location);
				popupWindow.setWidth(anchorView.getWidth());
				popupWindow.setHeight(anchorView.getHeight());

				if (popupWindow.isShowing()) {
					popupWindow.update(location[0], location[1],
							anchorView.getWidth(), popupWindow.getHeight());
				} else {
					popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
							location[0], location[1]);
				}
				// Posting delays filling the list until the view's queue runs, after the popup has
				// been shown or updated.
				fullWcl.post(new CandidateLayoutUpdater(this, sb));
			}
		} else if (v == closeButton) {
			popupWindow.dismiss();
		}
	}
}

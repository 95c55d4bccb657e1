/*
 * Runs the keyboard as an Android input method. onCreate loads settings, skins, key sounds and the
 * engine, and onCreateInputView builds the keyboard view plus two popup windows, one for
 * candidates and one for the composition. onStartInputView picks a mode for the editor, and
 * bindKey ties that mode to the engine and the keyboard. Every key path (soft keys, hardware keys,
 * swipes, candidate picks) feeds ImeEngine. commitUpScreen then sends any finished text to the
 * editor, and refreshAll redraws candidates, syllables and composition. The views are shared
 * fields set in onCreateInputView, so it must run before any key or bindKey call reaches them.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.ixvarex.vivokb.callbacks.ReleaseListener;
import com.ixvarex.vivokb.callbacks.ResetListener;
import com.ixvarex.vivokb.callbacks.ShiftListener;
import com.ixvarex.vivokb.callbacks.ValueListener;
import com.ixvarex.vivokb.callbacks.ViewBinder;
import com.ixvarex.vivokb.engine.ImeEngine;
import com.ixvarex.vivokb.multitap.AbcInputMode9;
import com.ixvarex.vivokb.multitap.MultiTapHandler;
import com.ixvarex.vivokb.remote.DeviceInfo;
import com.ixvarex.vivokb.skin.SkinManager;
import com.ixvarex.vivokb.widget.CoincidingContainer;
import com.ixvarex.vivokb.widget.CommonPhrasesContainer;
import com.ixvarex.vivokb.widget.KeyCodeListener;

/**
 * The input method service. It builds the input view, binds the input mode that the switcher
 * chooses to the keyboard and the engine, and routes keys, candidates, syllables and phrases to
 * the editor.
 */
public class XFMIme extends InputMethodService implements KeyActionListener, ShiftListener,
		ReleaseListener, ViewBinder, ResetListener, KeyCodeListener, ValueListener {

	KeyboardContainer keyboardContainer;

	ComposingView composingPresenter;

	ComposingPopup composingPopup;

	Vibrator vibrator = null;

	final long vibrateDuration = 30;

	/**
	 * Posts the numbered UI messages sent from this class. Once onCreate registers it,
	 * DeviceInfo.notifyUpdate also posts message 205 here.
	 */
	private final ImeMessageHandler messageHandler = new ImeMessageHandler(this);

	private SwitchingIMContainer switchingContainer;

	private CoincidingContainer coincidingContainer;

	private CommonPhrasesContainer phrasesContainer;

	CandidateContainer candidateContainer;

	private CandidatePopup candidatePopup;

	/**
	 * The mode last passed to bindKey. It is null until the first onStartInputView, which is why
	 * onKeyDown checks it before use.
	 */
	private InputMode currentMode;

	/**
	 * The editor of the current session. onUpdate keeps it to choose the mode again, and bindKey
	 * keeps it to label the action key from imeOptions.
	 */
	private EditorInfo editorInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings are acquired first because the engine initialisation below reads the keyboard
		// type from them.
		AppSettings.acquire(PreferenceManager.getDefaultSharedPreferences(this), getResources());
		SkinManager.init(this);
		KeySoundPlayer.getInstance(this);
		ImeEngine.initialize(getResources(), AppSettings.getKeyboardType());
		DeviceInfo.setImeHandler(messageHandler);
	}

	@Override
	public void onDestroy() {
		// Cleared first, so a later DeviceInfo.notifyUpdate finds null and posts nothing to this
		// service.
		DeviceInfo.setImeHandler(null);
		AppSettings.release();
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		keyboardContainer = (KeyboardContainer) inflater.inflate(R.layout.input_view, null);
		keyboardContainer.bindViews();
		keyboardContainer.setKeyEventListener(this);
		switchingContainer = keyboardContainer.getSwitchingContainer();
		switchingContainer.init(this, this, keyboardContainer);
		keyboardContainer.getHandwriteView().setup(this);
		keyboardContainer.getHandwriteView().setStrokeColor(AppSettings.getHandwriteColor());
		keyboardContainer.getHandwriteView().setStrokeZoom(AppSettings.getHandwriteWidth() / 10);
		coincidingContainer = keyboardContainer.getCoincidingContainer();
		// The syllable list is bounded to three twentieths of the screen width and to the
		// keyboard's height. On a 1080-pixel-wide screen that is 1080 * 3 / 20 = 162 pixels, with
		// the multiplication done first so integer division loses nothing.
		coincidingContainer.setBoundsAndListener(new Rect(0, 0,
				getResources().getDisplayMetrics().widthPixels * 3 / 20,
				AppSettings.getKeyboardPixelHeight(getResources())), this);
		phrasesContainer = (CommonPhrasesContainer) keyboardContainer.findViewById(R.id.phrases_container);
		phrasesContainer.init(this);

		// The candidate bar and the composition each live in a PopupWindow of their own, so they
		// float above the input view rather than inside it.
		candidateContainer = (CandidateContainer) inflater.inflate(R.layout.candidate_container, null);
		candidateContainer.attach(keyboardContainer, this);
		PopupWindow candidateWindow = new PopupWindow(this);
		candidateWindow.setContentView(candidateContainer);
		candidatePopup = new CandidatePopup(candidateWindow);

		composingPresenter = (ComposingView) inflater.inflate(R.layout.composing, null);
		// Wrap-content lets the popup follow the length of the composition.
		composingPresenter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		PopupWindow composingWindow = new PopupWindow(this);
		composingWindow.setContentView(composingPresenter);
		// Not touchable, so taps on the area under the composition popup are not caught by it.
		composingWindow.setTouchable(false);
		composingPopup = new ComposingPopup(composingWindow);
		return keyboardContainer;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		editorInfo = info;
		// A mode is bound again each time the view starts, so the action key label follows the new
		// editor's imeOptions.
		bindKey(switchingContainer.selectModeForType(info));
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		// The composition is committed while the input connection is still live, before the popups
		// are dismissed and pressed keys released.
		commitComposing();
		candidatePopup.dismissPopup();
		candidateContainer.dismissPopup();
		composingPopup.dismissPopup();
		switchingContainer.dismissPopups();
		keyboardContainer.releaseKeys();
		super.onFinishInputView(finishingInput);
	}

	/**
	 * Hardware keys go through the keyboard's own mapping; punctuation comes back as text.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentMode != null && isInputViewShown()) {
			try {
				// handleKey returns a code for onFunctionKey. It throws UnmappedKeyException for a
				// key it does not map, which falls through to the default handling below, and
				// PunctuationKeyException when the key carries text to commit.
				onFunctionKey(currentMode.getKeyboard().handleKey(keyCode, event));
				return true;
			} catch (UnmappedKeyException e) {
			} catch (PunctuationKeyException e) {
				onTextCommitted(e.getMessage());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Settings changed (message 205): the views, keyboards and engine are built again.
	 */
	final void onUpdate() {
		// Every field that onCreateInputView sets is replaced, so later calls reach the new views
		// and popups.
		setInputView(onCreateInputView());
		if (editorInfo != null)
			bindKey(switchingContainer.selectModeForType(editorInfo));
	}

	/**
	 * Binds a mode to the keyboard and the engine. The main input method is remembered.
	 */
	@Override
	public final void bindKey(InputMode inputMode) {
		// Text typed in the old mode reaches the editor before the engine is configured for the
		// new one.
		commitComposing();
		currentMode = inputMode;
		// The mode's name is stored on every bind; the 4176 and 8050 keys read it back through
		// getMainIm.
		AppSettings.setMainIm(switchingContainer.getModeName(inputMode));
		ImeEngine.configure(inputMode.getModeId(), inputMode.getLayoutRes(), inputMode.getLabelRes());
		keyboardContainer.updateKeyboard(inputMode.getKeyboard(), inputMode);
		inputMode.refreshKeyboard();
		// Before the first onStartInputView there is no editor, so the action label is not
		// applied.
		if (editorInfo != null)
			inputMode.getKeyboard().applyActionLabel(getResources(), editorInfo.imeOptions);
		refreshShift();
		refreshAll();
	}

	/**
	 * The close button and a swipe down hide the keyboard.
	 */
	@Override
	public final void reset() {
		requestHideSelf(0);
	}

	/**
	 * The toolbar's phrase button opens the common phrases over the keys.
	 */
	@Override
	public final void onRelease() {
		phrasesContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onTextReceived(String text) {
		commitText(text);
		// The phrase panel closes after its text is committed. Unlike onTextCommitted, this path
		// leaves any composition uncommitted.
		phrasesContainer.setVisibility(View.GONE);
	}

	@Override
	public final void onIntReceived(int value) {
	}

	/**
	 * A candidate was chosen, from the bar, the full list or by space.
	 */
	@Override
	public final void bindView(CodeLabelPair codeLabelPair) {
		// The engine takes the candidate first, so that isCanUpScreen and getUpScreenString
		// already reflect it when commitUpScreen runs.
		ImeEngine.selectCandidate(codeLabelPair);
		commitUpScreen();
		// In engine mode 30, the handwriting mode, the ink is cleared once its candidate is used.
		if (ImeEngine.getMode() == 30)
			keyboardContainer.getHandwriteView().clearDrawing();
		refreshAll();
	}

	@Override
	public final void release() {
		// Only the candidate popup closes here; the container's own popup is left as it is.
		candidatePopup.dismissPopup();
	}

	/**
	 * A handwriting stroke ended and the engine has recognised the ink again.
	 */
	@Override
	public final void onReset() {
		refreshAll();
	}

	/**
	 * A row of the syllable list fixes the spelling of the last key.
	 */
	@Override
	public final void onKeyCode(int code) {
		// The syllables of the chosen row go to the engine as input, then the candidates are
		// redrawn.
		ImeEngine.processInput(ImeEngine.getSyllables(code));
		refreshAll();
	}

	@Override
	public final void onKeyPressed(int keyCode) {
		// Each press restarts the 800 ms timer for message 199. The pending message is removed and
		// a new one is posted, so it fires only 800 ms after the last press.
		messageHandler.sendEmptyMessage(204);
		messageHandler.removeMessages(199);
		messageHandler.sendEmptyMessageDelayed(199, 800);
	}

	@Override
	public final void onTextCommitted(CharSequence text) {
		// The pending 199 message is cancelled. The composition is committed before the key's text
		// so the two keep their typed order.
		messageHandler.removeMessages(199);
		commitComposing();
		commitText(text);
	}

	/**
	 * A key swiped over: its letter joins the swipe input.
	 */
	@Override
	public final void onModeChanged(int nextMode) {
		// Only the engine is fed here; nothing is redrawn until onCandidatesCleared.
		ImeEngine.processChar(nextMode);
	}

	/**
	 * The swipe ended: its candidates are shown.
	 */
	@Override
	public final void onCandidatesCleared() {
		refreshAll();
	}

	/**
	 * 0x1000 is a swipe down and 0x100 a swipe up; any other value is a long-pressed key. The
	 * letters a fling crossed are not input.
	 */
	@Override
	public final void onSwipe(int direction) {
		// A swipe down drops the composition without committing it, then hides the keyboard.
		if (direction == 0x1000) {
			ImeEngine.clearComposition();
			reset();
		} else if (direction == 0x100) {
			ImeEngine.clearComposition();
			onFunctionKey(4176);
		} else if (direction == 4115) {
			ImeEngine.flushInput();
			refreshAll();
		} else {
			onFunctionKey(direction);
		}
	}

	@Override
	public final void onFunctionKey(int code) {
		messageHandler.removeMessages(199);
		InputConnection ic = getCurrentInputConnection();
		// In nine-key ABC, MultiTapHandler sees the key first. If it consumes the key, nothing
		// else runs and nothing is redrawn.
		if (currentMode instanceof AbcInputMode9 && MultiTapHandler.handleKey(code, ic))
			return;
		switch (code) {
			case 4103:
				// Only the shift display is refreshed here, and the early return skips refreshAll.
				ImeEngine.processKeyCode(code);
				refreshShift();
				return;
			case 4115:
				// When the engine does not handle the key, a DEL key event goes to the editor
				// instead.
				if (!ImeEngine.processKeyCode(code))
					sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				break;
			case 4116:
				// This commits the selected candidate or the composition; with nothing composing,
				// a space is typed. It returns early because commitComposing redraws on its own.
				if (!commitComposing())
					sendKeyChar(' ');
				return;
			case 4117:
				// If the engine takes the key, its finished text goes to the editor; otherwise a
				// newline is typed.
				if (ImeEngine.processKeyCode(code))
					commitUpScreen();
				else
					sendKeyChar('\n');
				break;
			case 4176:
				// A toggle: when the engine's language is 13 it goes to the saved main IM, and
				// otherwise to English.
				bindKey(switchingContainer.getModeByName(
						ImeEngine.getLanguage() == 13 ? AppSettings.getMainIm() : "English"));
				return;
			case 8047:
				// The symbol grid is given the input connection and the engine's current language,
				// then shown.
				coincidingContainer.showSymbols(ic, ImeEngine.getLanguage());
				coincidingContainer.setVisibility(View.VISIBLE);
				return;
			case 8048:
				bindKey(switchingContainer.getModeByName("English"));
				return;
			case 8049:
				bindKey(switchingContainer.getModeByName("NumSym:NumIM"));
				return;
			case 8050:
				// From the number mode it goes back to the previous mode; from any other mode it
				// goes to the saved main IM.
				if (currentMode.isNumeric())
					switchingContainer.restorePreviousMode();
				else
					bindKey(switchingContainer.getModeByName(AppSettings.getMainIm()));
				return;
			case 8051:
				bindKey(switchingContainer.getModeByName("NumSym:mmNumIM"));
				return;
			default:
				// Other codes go to the engine first. If the engine declines, codes 19 to 22 (the
				// D-pad keys) are sent as key events and never typed. The ids from selectAll to
				// paste become context-menu actions, and 1 to 4095 are typed as characters after
				// the composition is committed. Any other code, such as 0 or 4096, only triggers
				// the redraw below.
				if (ImeEngine.processKeyCode(code)) {
					commitUpScreen();
				} else if (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT) {
					sendDownUpKeyEvents(code);
				} else if (code >= android.R.id.selectAll && code <= android.R.id.paste) {
					ic.performContextMenuAction(code);
				} else if (code > 0 && code < 4096) {
					commitComposing();
					sendKeyChar((char) code);
				}
		}
		// Every path that breaks out of the switch ends here, redrawing shift, candidates and
		// composition.
		refreshShift();
		refreshAll();
	}

	/**
	 * Shows the composition above the keyboard, or hides it when there is none (message 200).
	 */
	final void updateComposingView() {
		String text = ImeEngine.getCompositionString();
		// An empty composition hides the popup through message 202 instead of showing empty text.
		if (text.length() == 0) {
			messageHandler.sendEmptyMessage(202);
		} else {
			composingPresenter.setText(text);
			composingPopup.show(composingPresenter, switchingContainer);
		}
	}

	/**
	 * Commits what is being typed: the selected candidate, else the composition as typed. Returns
	 * false when there was nothing to commit.
	 */
	final boolean commitComposing() {
		// With nothing composing, nothing is committed, and callers such as the 4116 key fall back
		// to their own action.
		if (!ImeEngine.hasInput())
			return false;
		// A highlighted candidate takes precedence over the composition as typed.
		CodeLabelPair candidate = candidateContainer.getCandidateView().getSelectedCandidate();
		if (candidate != null) {
			bindView(candidate);
		} else {
			// 4117 makes the engine finish the composition as typed; commitUpScreen then sends it.
			ImeEngine.processKeyCode(4117);
			commitUpScreen();
			refreshAll();
		}
		return true;
	}

	private void commitUpScreen() {
		// Only text the engine marks as ready is sent; otherwise nothing happens.
		if (ImeEngine.isCanUpScreen())
			commitText(ImeEngine.getUpScreenString());
	}

	private void commitText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		// Without a connected editor, the text is dropped.
		if (ic != null)
			ic.commitText(text, 1);
	}

	private void refreshShift() {
		// Any nonzero shift state lights the shift key, and the keyboard then reads the rest from
		// the engine.
		keyboardContainer.applyShiftState(ImeEngine.getShiftState() != 0);
		currentMode.getKeyboard().refreshFromEngine();
	}

	/**
	 * Shows the engine's candidates, the syllables of a 9-key input and the composition.
	 */
	private void refreshAll() {
		candidateContainer.refreshCandidates();
		// The candidate popup shows only when the refreshed bar has at least one candidate;
		// otherwise both popups close.
		if (candidateContainer.getCandidateView().getCandidateCount() > 0) {
			candidatePopup.show(candidateContainer, switchingContainer);
		} else {
			candidatePopup.dismissPopup();
			candidateContainer.dismissPopup();
		}
		// The syllable list is visible only while the engine offers syllables.
		if (ImeEngine.getSyllableCount() > 0) {
			coincidingContainer.refreshItems();
			coincidingContainer.setVisibility(View.VISIBLE);
		} else {
			coincidingContainer.setVisibility(View.GONE);
		}
		// The composition view is updated through message 200, so it runs after the current call
		// returns to the looper.
		messageHandler.sendEmptyMessage(200);
	}
}

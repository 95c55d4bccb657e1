/*
 * Creates a focused EditText in a throwaway activity, starts XFMIme as a Robolectric service,
 * connects it to the editor's InputConnection and shows its window. Tests then drive the keyboard
 * view with synthetic MotionEvents at key centres. Every public action ends by idling the main
 * looper, so posted work has run before assertions. close destroys the service and must follow
 * every harness.
 */
package com.ixvarex.vivokb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.ixvarex.vivokb.engine.ImeEngine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs XFMIme as the system would, on an editor of a test activity, and taps its keys.
 */
public final class ImeHarness {
	public final XFMIme ime;
	public final EditText editor;

	public ImeHarness(int inputType) {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		// Names this service as the default input method before the service is started.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.ixvarex.vivokb/.XFMIme");
		editor = new EditText(activity);
		editor.setInputType(inputType);
		activity.setContentView(editor);
		editor.requestFocus();
		// Window focus lets the editor keep focus, as it would on a device.
		controller.windowFocusChanged(true);
		ime = Robolectric.setupService(XFMIme.class);
		EditorInfo info = new EditorInfo();
		// The EditorInfo filled in by the editor is the same one later passed to startInput.
		InputConnection ic = editor.onCreateInputConnection(info);
		InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
		// The system gives the keyboard's window its token; here the harness does.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		// Input starts first, then the window is shown, and idle drains the work these steps
		// posted.
		method.startInput(ic, info);
		ime.showWindow(true);
		idle();
	}

	public ImeHarness() {
		this(InputType.TYPE_CLASS_TEXT);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public KeyboardView keyboardView() {
		// Looked up on each call, so the view is found again after a keyboard switch.
		return (KeyboardView) ime.keyboardContainer.findViewById(R.id.keyboard);
	}

	/**
	 * A linear search that matches codes[0] only, so the first key with the code wins. A missing
	 * code fails the test with an AssertionError.
	 */
	Keyboard.Key key(int code) {
		for (Keyboard.Key key : keyboardView().keys)
			if (key.codes[0] == code)
				return key;
		throw new AssertionError("no key " + code);
	}

	/**
	 * One event at the key's centre: a key at x 40 with width 80 is touched at x 80. The down time
	 * and event time are the same.
	 */
	void touch(int action, Keyboard.Key key) {
		long t = SystemClock.uptimeMillis();
		keyboardView().onTouchEvent(MotionEvent.obtain(t, t, action, key.x + key.width / 2,
				key.y + key.height / 2, 0));
	}

	/**
	 * Touches down and up in the middle of the first key with this code.
	 */
	public void tap(int code) {
		touch(MotionEvent.ACTION_DOWN, key(code));
		touch(MotionEvent.ACTION_UP, key(code));
		idle();
	}

	/**
	 * Slides a finger from the first key over the others to the last.
	 */
	public void swipe(int... codes) {
		// Each key between the first and last gets two MOVE events at the same point.
		touch(MotionEvent.ACTION_DOWN, key(codes[0]));
		for (int i = 1; i < codes.length; i++) {
			touch(MotionEvent.ACTION_MOVE, key(codes[i]));
			touch(MotionEvent.ACTION_MOVE, key(codes[i]));
		}
		touch(MotionEvent.ACTION_UP, key(codes[codes.length - 1]));
		idle();
	}

	/**
	 * A quick vertical slide over the middle of the keys.
	 */
	public void fling(float fromY, float toY) {
		KeyboardView view = keyboardView();
		// getWidth()/2 is integer division, done before the conversion to float.
		float x = view.getWidth() / 2;
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart: DOWN, MOVE, MOVE, UP. y moves in thirds, so 170 to 10 gives
		// about 170, 116.7, 63.3 and 10.
		for (int i = 0; i <= 3; i++)
			view.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 3, 0));
		idle();
	}

	public void close() {
		ime.onDestroy();
	}

	/**
	 * Chooses a keyboard in the toolbar's picker, such as "en26" or "py9".
	 */
	public void pick(String name) {
		SwitchingIMContainer switching = ime.keyboardContainer.getSwitchingContainer();
		switching.findViewById(R.id.selectKbBtn).performClick();
		// The button id is looked up by name, so "py9" becomes "py9_btn". getIdentifier returns 0
		// for an unknown name.
		switching.selectKbContainer.findViewById(ime.getResources().getIdentifier(name + "_btn", "id",
				ime.getPackageName())).performClick();
		idle();
	}

	public String text() {
		return editor.getText().toString();
	}

	public List<String> candidates() {
		List<String> labels = new ArrayList<String>();
		// The candidate list holds plain Objects that are cast to CodeLabelPair.
		for (Object pair : ime.candidateContainer.getCandidateView().getCandidates())
			labels.add(((CodeLabelPair) pair).getLabel());
		return labels;
	}
}

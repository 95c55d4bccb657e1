/*
 * A toolbar above the keyboard that owns every input-mode object and decides which one is current.
 * The ShiftListener's bindKey is called when a user action changes the mode; lookups such as
 * getModeByName only return the new mode. Mode names from settings are matched by substring in
 * applyModeName. The keyboard-type popup reports its choice through onTextChanged, which rebuilds
 * the engine modes for the chosen type. init has to run first, because it finds the buttons,
 * builds the modes and popups, and stores the switch listener, which later methods call without a
 * null check.
 */
package com.ixvarex.vivokb;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixvarex.vivokb.callbacks.ReleaseListener;
import com.ixvarex.vivokb.callbacks.SessionMarker;
import com.ixvarex.vivokb.callbacks.ShiftListener;
import com.ixvarex.vivokb.callbacks.TextListener;
import com.ixvarex.vivokb.handwrite.HandWriteMode;
import com.ixvarex.vivokb.handwrite.HandwriteKeyboard;
import com.ixvarex.vivokb.numsym.EngineKeyboard;
import com.ixvarex.vivokb.numsym.NumLayout;
import com.ixvarex.vivokb.numsym.ShanNumLayout;
import com.ixvarex.vivokb.widget.SelectKbContainer;
import com.ixvarex.vivokb.widget.SettingCallback;
import com.ixvarex.vivokb.widget.SettingMessageContainer;
import com.ixvarex.vivokb.widgetedit.WidgetKeyboardContext;
import com.ixvarex.vivokb.widgetedit.WidgetMode;

public class SwitchingIMContainer extends LinearLayout implements View.OnClickListener, SessionMarker, TextListener, SettingCallback {

    private ImageButton selectKbButton;
    private ImageButton closeButton;
    private ImageButton settingButton;
    private ImageButton commonMsgButton;
    private ImageButton widgetEditButton;
    /**
     * previousMode is what restorePreviousMode and the widget toggle return to. Entering the
     * NumSym or widget modes overwrites it, and a rebuild resets it to the Myanmar mode.
     */
    private InputMode currentMode, previousMode;
    private InputMode pinyinMode;
    private InputMode defaultMode;
    private InputMode myanmarMode;
    private InputMode handWriteMode;
    private InputMode englishMode;
    private InputMode numSymMode;
    private InputMode mmNumSymMode;
    private InputMode englishSmaMode;
    private InputMode widgetMode;
    private ShiftListener switchListener;
    private ReleaseListener commonMsgListener;
    /**
     * Read from AppSettings and passed to every ImeFactory engine; onTextChanged stores 26 or 9
     * before rebuilding.
     */
    private int layoutType;
    private Context context;

    SelectKbContainer selectKbContainer;
    PopupWindow selectKbPopup = null;
    SettingMessageContainer settingMessageContainer;
    PopupWindow settingPopup = null;

    /**
     * current input type
     */
    private int inputType;
    View anchorView = null;

    public SwitchingIMContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The checks are substring tests taken in order, so a name containing "English" picks an
     * English mode before "NumSym" is looked at. An English name without ABC or SMA follows the
     * sentence setting. Only the NumSym branch saves previousMode. A Chinese name containing
     * HandWriteIM leaves currentMode as it was, and an unmatched name, including "", gives
     * defaultMode. A null name throws from contains.
     */
    private void applyModeName(String modeName) {
        if (modeName.contains("English")) {
            if (modeName.contains("ABC")) {
                currentMode = englishMode;
            } else if (modeName.contains("SMA")) {
                currentMode = englishSmaMode;
            } else {
                if (AppSettings.isEngSentenceEnabled()) {
                    currentMode = englishSmaMode;
                } else {
                    currentMode = englishMode;
                }
            }
        } else if (modeName.contains("NumSym")) {
            if (modeName.contains("mmNumIM")) {
                previousMode = currentMode;
                currentMode = mmNumSymMode;
            } else {
                previousMode = currentMode;
                currentMode = numSymMode;
            }
        } else if (modeName.contains("Chinese")) {
            if (!modeName.contains("HandWriteIM")) {
                currentMode = pinyinMode;
            }
        } else if (modeName.contains("Myanmar")) {
            if (modeName.contains("HandWriteIM")) {
                currentMode = handWriteMode;
            } else {
                currentMode = myanmarMode;
            }
        } else {
            currentMode = defaultMode;
        }
    }

    /**
     * Every call makes new instances. Any field still holding an older instance, such as
     * defaultMode or currentMode, no longer matches the identity checks in getModeName or the
     * widget toggle until it is reassigned.
     */
    private void createModes() {
        pinyinMode = null;
        pinyinMode = ImeFactory.createSecondaryEngine(context, layoutType);
        myanmarMode = null;
        myanmarMode = ImeFactory.createPrimaryEngine(context, layoutType);
        widgetMode = null;
        widgetMode = new WidgetMode(new WidgetKeyboardContext(context));
        handWriteMode = null;
        handWriteMode = new HandWriteMode(new HandwriteKeyboard(context));
        englishMode = null;
        englishMode = ImeFactory.createThirdEngine(context, layoutType);
        englishSmaMode = null;
        englishSmaMode = ImeFactory.createFourthEngine(context, layoutType);
        numSymMode = null;
        numSymMode = new EngineKeyboard(new NumLayout(context));
        mmNumSymMode = null;
        mmNumSymMode = new EngineKeyboard(new ShanNumLayout(context));
    }

    /**
     * A null info keeps the previous inputType. The name lookup can still change previousMode
     * through a NumSym name, but its choice is then overwritten, so this returns handWriteMode.
     */
    public final InputMode resolveMode(EditorInfo info) {
        if (info != null)
            inputType = info.inputType;
        applyModeName(AppSettings.getMainIm());
        currentMode = handWriteMode;
        return currentMode;
    }

    /**
     * Compares by identity, so only the three current instances get a name, and every other mode
     * returns "". Each name contains the words that applyModeName looks for, so
     * "Myanmar:HandWriteIM" maps back to handWriteMode.
     */
    public final String getModeName(InputMode inputMode) {
        String modeName = "";
        if (inputMode == myanmarMode)
            modeName = "Myanmar:SanIM";
        else if (inputMode == handWriteMode)
            modeName = "Myanmar:HandWriteIM";
        else if (inputMode == pinyinMode)
            modeName = "Chinese:PinYinIM";
        else
            modeName = "";
        return modeName;
    }

    public final void resetModes() {
        createModes();
        currentMode = myanmarMode;
        defaultMode = myanmarMode;
        previousMode = currentMode;

    }

    /**
     * The child buttons must already exist in this layout when init runs, because each
     * findViewById result is used straight away. layoutType is read before createModes so that the
     * engines are built for the stored keyboard type.
     */
    public final void init(ShiftListener switchListener,
            ReleaseListener commonMsgListener, View anchView) {
        anchorView = anchView;
        layoutType = AppSettings.getKeyboardType();
        this.switchListener = switchListener;
        this.commonMsgListener = commonMsgListener;

        settingButton = (ImageButton) findViewById(R.id.settingBtn);
        settingButton.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(this);
        commonMsgButton = (ImageButton) findViewById(R.id.commonMsgBtn);
        commonMsgButton.setOnClickListener(this);
        widgetEditButton = (ImageButton) findViewById(R.id.widgetEditBtn);
        widgetEditButton.setOnClickListener(this);
        selectKbButton = (ImageButton) findViewById(R.id.selectKbBtn);
        selectKbButton.setOnClickListener(this);

        createModes();
        currentMode = myanmarMode;
        previousMode = currentMode;
        defaultMode = myanmarMode;

        // select KB container
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectKbContainer = (SelectKbContainer) inflater.inflate(
                R.layout.select_kb_container, null);
        selectKbContainer.initButtons(this);
        selectKbPopup = new PopupWindow(this);
        selectKbPopup.setContentView(selectKbContainer);

        // setting container
        settingMessageContainer = (SettingMessageContainer) inflater.inflate(
                R.layout.widget_setting_msg, null);
        settingMessageContainer.initialize(this);
        settingPopup = new PopupWindow(this);
        settingPopup.setContentView(settingMessageContainer);

    }

    /**
     * Every call first closes the select popup. The strings "py26", "mm26" and "en26" store type
     * 26, and the "9" forms store type 9; both then rebuild the modes. "mmhw" switches to
     * handwriting and makes it the default without a rebuild. Null, empty or any other text
     * returns after that dismissal.
     */
    @Override
    public final void onTextChanged(String text) {
        if (selectKbPopup != null && selectKbPopup.isShowing()) {
            selectKbPopup.dismiss();
        }
        if (text == null || text == "")
            return;
        if (text == "py26" || text == "mm26"
                || text == "en26") {
            AppSettings.setKeyboardType(26);

        } else if (text == "py9" || text == "mm9"
                || text == "en9") {
            AppSettings.setKeyboardType(9);

        } else if (text == "mmhw") {
            defaultMode = handWriteMode;
            currentMode = handWriteMode;
            switchListener.bindKey(currentMode);
            return;
        } else {
            return;
        }
        // Only the four engine modes depend on layoutType, so they alone are rebuilt. The widget,
        // handwriting and number modes keep their existing instances.
        layoutType = AppSettings.getKeyboardType();
        pinyinMode = null;
        pinyinMode = ImeFactory.createSecondaryEngine(context, layoutType);
        myanmarMode = null;
        myanmarMode = ImeFactory.createPrimaryEngine(context, layoutType);
        englishMode = null;
        englishMode = ImeFactory.createThirdEngine(context, layoutType);
        englishSmaMode = null;
        englishSmaMode = ImeFactory.createFourthEngine(context, layoutType);
        // The default goes back to Myanmar even when another language was chosen, and so does a
        // later restore, which must not return a discarded instance.
        defaultMode = myanmarMode;
        previousMode = defaultMode;
        if (text == "mm26" || text == "mm9") {
            currentMode = myanmarMode;
        } else if (text == "py26" || text == "py9") {
            currentMode = pinyinMode;
        } else if (text == "en26" || text == "en9") {
            if (AppSettings.isEngSentenceEnabled()) {
                currentMode = englishSmaMode;
            } else {
                currentMode = englishMode;
            }
        } else {
            return;
        }
        switchListener.bindKey(currentMode);
    }

    /**
     * Number, phone and date-time fields get the plain NumSym mode, which also saves the old mode
     * in previousMode; all other classes use the stored main mode name. Unlike resolveMode, this
     * needs a non-null info.
     */
    public final InputMode selectModeForType(EditorInfo info) {
        inputType = info.inputType;

        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                applyModeName("NumSym:NumIM");
                break;
            default:
                applyModeName(AppSettings.getMainIm());
        }
        return currentMode;
    }

    public final InputMode getModeByName(String modeName) {
        applyModeName(modeName);
        return currentMode;
    }

    public final void dismissPopups() {
        if (selectKbPopup != null)
            selectKbPopup.dismiss();
        if (settingPopup != null)
            settingPopup.dismiss();
    }

    /**
     * After init, resetModes or a type change, previousMode is the Myanmar instance built at that
     * point, so this rebinds that mode.
     */
    public final void restorePreviousMode() {
        currentMode = previousMode;
        switchListener.bindKey(currentMode);
    }

    public final InputMode getCurrentMode() {
        return currentMode;
    }

    /**
     * Rebuilds every mode, so the current mode becomes the new Myanmar instance and any widget or
     * number selection is dropped before the popup closes.
     */
    @Override
    public final void onSwitchDone() {
        resetModes();
        switchListener.bindKey(currentMode);
        settingPopup.dismiss();
    }

    @Override
    public final void onDismiss() {
        settingPopup.dismiss();
    }

    @Override
    public void onClick(View v) {

        if (v == closeButton) {
            switchListener.reset();

        } else if (v == settingButton) {
            // The popup is sized to cover the keyboard plus this bar, with its top at the
            // container's y plus the anchor height minus that total. For example, y 1200, anchor
            // 600, keyboard 500 and bar 80 give 1200 + 600 - 580 = 1220.
            if (settingPopup.isShowing()) {
                settingPopup.dismiss();
            } else {
                Resources res = getResources();
                int keyboardHeight = AppSettings
                        .getKeyboardPixelHeight(res);
                int switchingContHeight = res
                        .getDimensionPixelSize(R.dimen.switching_container_height);
                int totalHeight = switchingContHeight + keyboardHeight;
                int[] location = new int[2];
                getLocationInWindow(location);
                location[0] = 0;
                location[1] = location[1] + anchorView.getHeight() - totalHeight;
                settingMessageContainer.refreshOnResume();
                settingPopup.setWidth(anchorView.getMeasuredWidth());
                settingPopup.setHeight(totalHeight);
                settingPopup.showAtLocation(this, Gravity.NO_GRAVITY,
                        location[0],
                        location[1]);
            }
        } else if (v == commonMsgButton) {
            if (commonMsgListener != null) {
                commonMsgListener.onRelease();
            }
        } else if (v == widgetEditButton) {
            // The first press saves the current mode and shows the widget mode; the next press
            // returns to the saved mode.
            if (currentMode == widgetMode) {
                currentMode = previousMode;
                switchListener.bindKey(currentMode);
            } else {
                previousMode = currentMode;
                currentMode = widgetMode;
                switchListener.bindKey(currentMode);
            }
        } else if (v == selectKbButton) {

            if (selectKbPopup.isShowing()) {
                selectKbPopup.dismiss();
            } else {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                selectKbContainer.updateVisibility();
                selectKbContainer.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                selectKbContainer.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int w = selectKbContainer.getMeasuredWidth();
                int h = selectKbContainer.getMeasuredHeight();
                // The y position is the anchor's bottom minus the popup height, halved when
                // positive. An anchor top of 1000, height 700 and popup 300 give 1400, then 700.
                // The x position centres the popup on the display width.
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                location[1] = location[1] + anchorView.getHeight() - h;
                if (location[1] > 0)
                    location[1] /= 2;
                selectKbPopup.setWidth(w);
                selectKbPopup.setHeight(h);
                selectKbPopup.setOutsideTouchable(true);
                selectKbPopup.showAtLocation(this, Gravity.NO_GRAVITY,
                        (display.getWidth() - w) / 2, location[1]);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

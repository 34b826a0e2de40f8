/*
 * Shows an in-app keyboard panel inflated from a layout in place of the system soft keyboard, and
 * reports what the user typed to native code through Native.onCallback. onCreate must run first:
 * it inflates the panel, keeps the system keyboard hidden, computes the shared KeyHeight and hands
 * the EditText to VirtualKeyboardView. show then configures and attaches the panel on the UI
 * thread and stores the callback id and cancelable flag. The panel closes through inputResult
 * (status 0 with the text), inputCancelled or hide (status 1). The cancelable flag gates back-key
 * and cancel handling and is reapplied to the key layout after configuration changes.
 */
package com.lanlerel.platformlib.common.services;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerel.platformlib.R;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.customkeyboard.VirtualKeyboardView;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

public class CustomVirtualKeyboardService extends PlatformLibService implements VirtualKeyboardInterface {

    private static final String TAG = "CVirtualKeyboardService";

    private View keyboard;
    private EditText edit;
    private TextView caption;
    private boolean cancelable;
    private VirtualKeyboardView keyboardView;

    /**
     * Callback id from the most recent show; every later callback reports to it until show is
     * called again.
     */
    private int m_CallbackId;

    /**
     * Shared key height, 0 until onCreate computes it.
     */
    public static int KeyHeight = 0;

    public String getInterfaceName() {
        return FileUtils.getFileExtension(VirtualKeyboardInterface.class.getName());
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);

        m_Activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        keyboard = m_Activity.getLayoutInflater().inflate(R.layout.keyboard_input, null);

        keyboardView = keyboard.findViewById(R.id.keyboard_view);
        edit = keyboard.findViewById(R.id.keyboard_input);
        caption = keyboard.findViewById(R.id.keyboard_caption);

        Point size = new Point();
        m_Activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Shorter screen side minus caption and margin space, split into five rows and capped at
        // 70; e.g. 1080 px at density 3 with default font scale gives 1080 - (150 + 240) = 690,
        // then 138, then 70.
        KeyHeight = Math.min(size.x, size.y) - (convertSpToPx(50) + convertDpToPx(80));
        KeyHeight = (KeyHeight) / 5;
        KeyHeight = Math.min(KeyHeight, 70);

        // Places the cursor at the touched character and returns true to consume the touch, so the
        // EditText's own touch handling does not run; the layout is null before the first layout
        // pass, in which case nothing moves.
        edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Layout layout = ((EditText) v).getLayout();

                if (layout != null) {
                    int line = layout.getLineForVertical((int) event.getY());
                    int offset = layout.getOffsetForHorizontal(line, event.getX());
                    edit.setSelection(offset);
                }

                return true;
            }
        });

        keyboardView.init(this, edit);
    }

    @Override
    public void onConfigurationChanged(Configuration iConfig) {
        super.onConfigurationChanged(iConfig);
        keyboardView.setKeys(cancelable);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent iEvent) {
        // While the panel is visible, back is always consumed even when input is not cancelable,
        // so it never reaches the activity; inputCancelled repeats the cancelable check.
        if (keyboard.getVisibility() == View.VISIBLE && iKeyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable) inputCancelled(edit.getText().toString());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void show(final String iCaptionText, final String iDefaultText, final int iLines, final int iMaxCharacters, final boolean iCancelable, int iCallbackId) {
        // Stored on the caller's thread before the UI work is posted, so callbacks and back
        // handling see the new values.
        m_CallbackId = iCallbackId;
        cancelable = iCancelable;

        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A limit of 0 or less installs an empty filter array, clearing any length limit
                // left from an earlier show.
                edit.setFilters(iMaxCharacters > 0 ? new InputFilter[] { new InputFilter.LengthFilter(iMaxCharacters) } : new InputFilter[0]);

                if (iLines > 1) {
                    edit.setSingleLine(false);
                    edit.setMaxLines(iLines);
                } else {
                    edit.setSingleLine();
                }

                caption.setText(iCaptionText);

                // An empty default text leaves whatever edit already holds.
                if (iDefaultText.length() != 0) {
                    edit.setText(iDefaultText);
                    // The selection end is clamped to the limit; e.g. default "hello world" with a
                    // limit of 5 is cut to "hello" by the filter and selected 0..5.
                    edit.setSelection(0, iMaxCharacters <= 0 || iDefaultText.length() <= iMaxCharacters ? iDefaultText.length() : iMaxCharacters);
                }

                // The panel is attached to the activity only once; later shows reuse the attached
                // view.
                if(keyboard.getParent() == null) {
                    m_Activity.addContentView(keyboard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }

                edit.requestFocus();

                keyboardView.setKeys(iCancelable);
                keyboard.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hide() {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A callback with status 1 is sent only when the panel was visible, so hiding an
                // already hidden panel reports nothing.
                if (keyboard.getVisibility() == View.VISIBLE) {
                    Native.onCallback(m_CallbackId, 1, null);
                    keyboard.setVisibility(View.GONE);
                }
            }
        });
    }

    public void inputResult(String iText) {
        Log.d(TAG, "Text: " + iText + " length: " + iText.length());
        Native.onCallback(m_CallbackId, 0, iText);
        keyboard.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the current request is not cancelable, leaving the panel open.
     */
    public void inputCancelled(String iText) {
        if (cancelable) {
            Log.d(TAG, "Cancelled");
            Native.onCallback(m_CallbackId, 1, iText);
            keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * The converted pixel value is truncated toward zero by the int cast.
     */
    private int convertSpToPx(int iSp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iSp, m_Activity.getResources().getDisplayMetrics());
    }

    private int convertDpToPx(int iDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDp, m_Activity.getResources().getDisplayMetrics());
    }
}

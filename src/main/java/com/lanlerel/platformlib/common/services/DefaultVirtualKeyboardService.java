/*
 * Collects text input in a system AlertDialog containing an EditText and opens the platform soft
 * keyboard, reporting to native code through Native.onCallback. Each show call builds a new dialog
 * on the UI thread and stores the callback id shared with hide. OK reports status 0 with the text,
 * and Cancel, added only when cancelable, reports status 1 with null. The dialog cannot be
 * dismissed by back or by touching outside it, so it ends only through a button or hide, which
 * dismisses it and also reports status 1.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.VirtualKeyboardInterface;

public class DefaultVirtualKeyboardService extends PlatformLibService implements VirtualKeyboardInterface {

    /**
     * -1 until the first show; each show overwrites it.
     */
    private int m_CallbackId = -1;
    /**
     * The most recently created dialog, the only one hide can dismiss.
     */
    private AlertDialog m_Dialog = null;

    public String getInterfaceName() {
        return FileUtils.getFileExtension(VirtualKeyboardInterface.class.getName());
    }

    public void show(final String iCaptionText, final String iDefaultText, final int iLines, final int iMaxCharacters, final boolean iCancelable, int iCallbackId) {
        m_CallbackId = iCallbackId;

        m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                final EditText userInput = new EditText(m_Activity);

                if (iDefaultText.length() > 0) {
                    userInput.setText(iDefaultText);
                    // The default text is fully selected when the field gains focus, so typing
                    // replaces it.
                    userInput.setSelectAllOnFocus(true);
                }

                if (iLines > 1) {
                    userInput.setMaxLines(iLines);
                } else {
                    userInput.setSingleLine();
                }

                // A limit of 0 or less installs no filter, so input length is unbounded.
                if (iMaxCharacters > 0) {
                    userInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxCharacters) });
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
                builder.setMessage(iCaptionText);
                // Back key and outside touches will not close the dialog.
                builder.setCancelable(false);
                builder.setView(userInput);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface iDialog, int iWhich) {
                        String text = userInput.getText().toString();
                        Native.onCallback(m_CallbackId, 0, text);
                    }
                });

                if (iCancelable) {
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface iDialog, int iWhich) {
                            Native.onCallback(m_CallbackId, 1, null);
                        }
                    });
                }

                m_Dialog = builder.create();
                // Asks the system to show its soft keyboard when the dialog window appears.
                m_Dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                m_Dialog.show();
            }
        });
    }

    public void hide() {
        // The showing check runs on the calling thread; the dismissal and the status 1 callback
        // are posted to the UI thread.
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Activity.runOnUiThread(new Runnable() {
                public void run() {
                    m_Dialog.dismiss();
                    Native.onCallback(m_CallbackId, 1, null);
                }
            });
        }
    }
}

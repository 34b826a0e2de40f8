/*
 * Shows an alert dialog on request from native code and sends the user's choice back through
 * Native.onCallback with the caller's callback id. Each button and a cancel report a fixed result
 * code, and show returns before the dialog appears because it is shown later on the UI thread.
 */
package com.lanlerel.platformlib.common.services;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.MessageBoxInterface;

public class MessageBoxService extends PlatformLibService implements MessageBoxInterface {
	@Override
	public String getInterfaceName() {
		return FileUtils.getFileExtension(MessageBoxInterface.class.getName());
	}

	@Override
	public void show(int iCancelable, String strTitle, String strMessage, String strPositiveBtn, String strNegativeBtn, String strNeutralBtn, final int iCallbackId) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_Activity);
		dialogBuilder.setTitle(strTitle);
		dialogBuilder.setMessage(strMessage);
		// The positive button is added even when its label is null or empty, and it reports result
		// code 0.
		dialogBuilder.setPositiveButton(strPositiveBtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Native.onCallback(iCallbackId, 0, null);
			}
		});
		
		// Negative (code 1) and neutral (code 2) buttons are added only when their labels are
		// non-empty.
		if (strNegativeBtn != null && strNegativeBtn.length() != 0) {
			dialogBuilder.setNegativeButton(strNegativeBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Native.onCallback(iCallbackId, 1, null);
				}
			});
		}
		
		if (strNeutralBtn != null && strNeutralBtn.length() != 0) {
			dialogBuilder.setNeutralButton(strNeutralBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Native.onCallback(iCallbackId, 2, null);
				}
			});
		}
		
		// A cancel, such as the back key, reports code 3 instead of a button code.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Native.onCallback(iCallbackId, 3, null);
			}
		});

		// Zero means cancelable, and any nonzero value leaves the user no way out but a button.
		dialogBuilder.setCancelable(iCancelable==0);
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogBuilder.create().show();
			}
		});
	}
}

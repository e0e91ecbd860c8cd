/*
 * Shows an alert with errorInfo as the message and tips as the title; its single button and
 * cancelling both dismiss it.
 */
package com.dalrerio.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

/**
 * The notice dialog that CaptureImage builds for itself, for any context.
 */
public class ShowDoilog {

	/**
	 * An empty tips value falls back to the default title. Always returns true.
	 */
	public boolean showDialogBuilder(Context context, String errorInfo, String tips) {
		String tipsString = "异常提示";
		// A null tips throws here, so callers pass "" to get the default title.
		if (!tips.isEmpty()) {
			tipsString = tips;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(tipsString)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(errorInfo);
		// show returns at once, so the method does not wait for the user to close the dialog.
		builder.create().show();
		return true;
	}
}

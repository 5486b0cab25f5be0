/*
 * Dialog button handler that reports a click with code 3 and starts a DownloadAgent for the
 * dialog's item.
 */
package com.solsalio.View;

import android.content.DialogInterface;

import com.solsalio.Controller.ExchangeReportTask;
import com.solsalio.Public.DownloadAgent;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;
    private final int slot;

    DownloadClickListener(DownloadDialog installAppDialog, int _slot) {
        dialog = installAppDialog;
        slot = _slot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The style is read from the dialog at click time, not when the listener is built.
        int displayStyle = this.dialog.getStyle(this.dialog.context);
        new ExchangeReportTask(3, this.dialog.context, this.dialog.item, this.dialog.type, displayStyle, this.dialog.style, this.slot).start();
        new DownloadAgent(this.dialog.context, this.dialog.item, this.dialog.type, this.dialog.style);
    }
}

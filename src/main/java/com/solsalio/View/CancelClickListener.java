/*
 * Dialog button handler; the dialog argument shadows the field, so it cancels the dialog the click
 * came from.
 */
package com.solsalio.View;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DownloadDialog dialog;

    CancelClickListener(DownloadDialog installAppDialog) {
        dialog = installAppDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

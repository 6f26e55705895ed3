package com.ralvatra.battlemusic.bonebh.support;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button handler that opens DownloadDialogHelper.downloadUri with an ACTION_VIEW intent and
 * leaves the choice of handling app to the system. It reads the static field at click time, so it
 * opens whatever URI was stored there last.
 */
final class OpenLinkListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenLinkListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(Intent.ACTION_VIEW, DownloadDialogHelper.downloadUri);
      activity.startActivity(intent);
    }

  }

/*
 * Shows the update prompt for one UpdateInfo: a centered title, the release note, an update
 * button, and a "later" button unless the update is forced. Tapping update dismisses the dialog,
 * then opens the download URL in an external app, falling back to the server's store list and then
 * to Google Play.
 */
package com.draravan.m.update;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.draravan.m.feature.locale.lang.LocaleHelper;
import com.draravan.m.lib.R;
import com.draravan.m.view.dialog.MessageDialog2;

import org.apache.cordova.util.AppUrlUtils;

public class UpdateDialog extends MessageDialog2 implements View.OnClickListener {

    private final Context context;
    private final UpdateInfo info;

    public UpdateDialog(Context context, UpdateInfo info) {
        super(context);
        this.context = context;
        this.info = info;
    }

    private void openUpdateTarget() {
        // Dismissing first fires the dismiss listener UpdateManager sets, before any external app
        // starts.
        dismiss();
        // An empty URL and a failed external load both fall through to the store list; a null list
        // ends at Google Play inside openFirstAvailableStore.
        if (!TextUtils.isEmpty(info.download_app_url) && AppUrlUtils.loadUrlByExternalApp(context, info.download_app_url)) {
            return;
        }
        StoreHelper.openFirstAvailableStore(context, info.upgrade_channel_list);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.negativeButton) {
            // cancel() also dismisses, so the dismiss listener runs for "later" too.
            cancel();
            return;
        }
        if (id == R.id.positiveButton) {
            openUpdateTarget();
        }
    }

    @Override
    public void show() {
        // onCreate reads info fields, so a dialog without info is never shown.
        if (info == null) {
            return;
        }
        super.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Back presses and outside taps cannot close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The locale is applied before the getString calls below, so the title and button texts
        // are resolved after it.
        LocaleHelper.Companion.getInstance().applyAppLocale(context);
        super.onCreate(savedInstanceState);
        closeIconEnable = false;
        addTitleView(context.getString(R.string.update_dialog_title), Gravity.CENTER, 0.0F, 0, 1);
        addHintView(info.release_note, 0, 0.0F, -10395295);

        addPositiveButton(context.getString(R.string.update_dialog_update), this);
        if (info.isForceUpdate()) {
            // For a forced update the negative button gets neither label nor listener.
            addNegativeButton(null, null);
        } else {
            addNegativeButton(context.getString(R.string.update_dialog_later), this);
        }
    }
}

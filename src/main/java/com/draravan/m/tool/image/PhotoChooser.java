/*
 * Shows a dialog for choosing a picture source and starts the album or camera flow the user picks,
 * with or without a Cordova plugin as the caller. The album screen is ChoosePhotoActivity.
 */
package com.draravan.m.tool.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.draravan.m.feature.imageviewer.ChoosePhotoActivity;
import com.draravan.m.view.dialog.ActionDialog;
import com.calneno.common.R;

import java.util.ArrayList;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.tool.PictureChooser;

public class PhotoChooser extends PictureChooser {

    public PhotoChooser(Activity activity) {
        super(activity);
    }

    /**
     * The labels come from the pick_image_options array, all in the same blue, plus a cancel
     * entry. Item 1 opens the album and every other item opens the camera. A null plugin selects
     * the overloads that take no plugin. Cancelling the dialog calls cancel().
     */
    private void showChooser(CordovaPlugin cordova, String title, int max,
                             final int chooseMax) {
        final ActionDialog dialog = new ActionDialog(mActivity);
        dialog.setTitle(title);
        String[] items = mActivity.getResources().getStringArray(R.array.pick_image_options);
        final int color = ContextCompat.getColor(mActivity, com.draravan.m.lib.R.color.zzc_blue_254fcb);
        dialog.setCancelItem(true, new ActionDialog.MenuItem(mActivity.getString(com.draravan.m.lib.R.string.common_cancel),
                color, 0.0F, true));
        ArrayList<ActionDialog.MenuItem> menuItems = new ArrayList<>();
        for(int i=0; i<items.length; i++){
            menuItems.add(new ActionDialog.MenuItem(items[i], color, 0.0F, true));
        }
        dialog.setMenuItems(menuItems);
        dialog.setOnItemClickListener((dia, position)->{
            if (position == 1) {
                if (cordova == null) {
                    goAlbum(max, chooseMax);
                } else {
                    goAlbum(cordova, max, chooseMax);
                }
            } else {
                if (cordova == null) {
                    goCamera();
                } else {
                    goCamera(cordova);
                }
            }
        });
        dialog.setOnCancelListener((dialogInterface)->{
            cancel();
        });
        dialog.show();
    }

    @Override
    protected Intent getCustomAlbumIntent(Context context, int max, int chooseMax,
        boolean isSelectFolder, boolean isSelectBase64, String key, String secret) {
        // The limits, folder and base64 flags, key and secret are passed through unchanged.
        return ChoosePhotoActivity.createIntentWithSendText(mActivity, max, chooseMax,
            isSelectFolder, isSelectBase64, key, secret);
    }

    @Override
    protected void goChooser(String title, int max, int chooseMax) {
        showChooser(null, title, max, chooseMax);

    }

    @Override
    protected void goChooser(CordovaPlugin cordova, String title, int max, int chooseMax) {
        showChooser(cordova, title, max, chooseMax);
    }
}

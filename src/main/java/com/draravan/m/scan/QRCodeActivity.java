/*
 * Opens the camera once the camera permission is granted and has it write a photo to a fixed cache
 * file. It then decodes a QR code from that photo and opens the code's text as an app link. The
 * flow loops: takePicture, then the result in onActivityResult, then decode. A photo with no code
 * shows a toast and calls takePicture again, while a refused permission or a cancelled capture
 * finishes the activity. mPhotoFile is the only shared state; onCreate sets it before the first
 * takePicture.
 */
package com.draravan.m.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calneno.common.tool.permission.PermissionRequest;
import com.draravan.m.lib.R;
import com.draravan.mobile.util.AppLinkRouter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扫码页面: 用相机拍照, 识别照片里的二维码, 按链接打开
 */
public class QRCodeActivity extends AppCompatActivity {

    public static final String EXTRA_REFERER = "referer";
    /**
     * Used both when the capture is started and when its result is checked, so the two must stay
     * equal.
     */
    private static final int REQUEST_CAMERA = 1223;

    private File mPhotoFile;

    /**
     * @param referer 来源页面
     */
    public static void start(Context context, String referer) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra(EXTRA_REFERER, referer);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoFile = new File(getCacheDir(), "images/qr.jpg");
        // FileProvider.getUriForFile throws IllegalArgumentException unless the provider's
        // configured paths cover this images directory under the cache dir.
        mPhotoFile.getParentFile().mkdirs();
        takePicture();
    }

    /** 有相机权限后打开相机拍照, 照片写入 mPhotoFile; 拒绝权限则关闭页面 */
    private void takePicture() {
        PermissionRequest.with(this).requestPermissionsVarargs("android.permission.CAMERA").setGrantedCallback(grantedPermissions -> {
            // Deleting the old photo first means a capture that writes nothing makes decode fail
            // on a missing file instead of reading the previous picture.
            mPhotoFile.delete();
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraIntent.putExtra("output", FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile));
            // The camera app needs write permission on the content URI to store the photo there.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }).setDeniedCallback((deniedPermissions, never) -> finish()).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // 取消拍照: 关闭页面
            finish();
            return;
        }
        String text = decode(mPhotoFile);
        if (text == null) {
            // 照片里没有二维码: 提示后重新拍照
            Toast.makeText(this, R.string.qr_code_not_found, Toast.LENGTH_SHORT).show();
            takePicture();
        } else {
            AppLinkRouter.openLink(this, text);
            finish();
        }
    }

    /** 识别照片里的二维码, 没有时返回 null */
    private static String decode(File file) {
        // A missing file throws FileNotFoundException, an IOException, so decode returns null and
        // the user is asked to shoot again.
        try (InputStream in = new FileInputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Needs one int per pixel at full size; for example, a 4000×3000 photo gives
            // 12,000,000 ints, about 48 MB.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // When no code is found or it cannot be read, QRCodeReader throws a subclass of
            // ReaderException, which the catch turns into null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}

package com.draravan.m.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draravan.m.lib.R;

/**
 * 扫码页面
 */
public class QRCodeActivity extends AppCompatActivity {

    public static final String EXTRA_REFERER = "referer";

    /**
     * @param referer 来源页面
     */
    public static void start(Context context, String referer) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra(EXTRA_REFERER, referer);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
    }
}

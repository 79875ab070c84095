/*
 * Shows one photo from a URI string passed in the intent and lets the user delete its file. finish
 * is overridden so every exit, by the button or otherwise, returns RESULT_OK with the current URI.
 * deletePhoto empties that URI once it runs.
 */
package com.nordenia.igrasp.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nordenia.igrasp.common.GParentFragmentActivity;
import com.nordenia.igrasp.control.GPhotoComm;
import com.nordenia.igrasp.main.R;

import java.io.File;

/**
 * 照片查看：显示传入的照片（extra photoUrI），可删除照片。
 * 返回时总是带回photoUrI，照片删除后为空串。
 */
public class PhotoShowActivity extends GParentFragmentActivity implements View.OnClickListener {

    public static final String INTENT_PHOTO_URI = "photoUrI";

    /** 当前照片URI，删除后为空串 */
    private String photoUri;

    private ImageView ivPhotoShow;
    private Button btnPhotoDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);

        ivPhotoShow = (ImageView) findViewById(R.id.ivPhotoShow);
        btnPhotoDelete = (Button) findViewById(R.id.btnPhotoDelete);
        btnPhotoDelete.setOnClickListener(this);

        photoUri = getIntent().getStringExtra(INTENT_PHOTO_URI);
        // Turning null into an empty string lets later code test only the length.
        if (photoUri == null)
            photoUri = "";
        if (photoUri.length() > 0)
            ivPhotoShow.setImageBitmap(GPhotoComm.decodeFile(Uri.parse(photoUri)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPhotoDelete) {
            deletePhoto();
            finish();
        }
    }

    /**
     * 删除照片文件，并清空当前照片
     */
    private void deletePhoto() {
        if (photoUri.length() > 0) {
            String path = Uri.parse(photoUri).getPath();
            // A URI with no path skips the file step, but photoUri is still cleared below.
            if (path != null) {
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }
        }
        // Cleared whether or not a file was deleted, so "" comes back after any delete tap.
        photoUri = "";
        ivPhotoShow.setImageBitmap(null);
    }

    @Override
    public void finish() {
        // 无论如何退出都带回照片URI，调用者据空串判断照片已删除
        Intent intent = new Intent();
        intent.putExtra(INTENT_PHOTO_URI, photoUri);
        // RESULT_OK is set on every exit, including the back key, which ends in finish by default.
        setResult(RESULT_OK, intent);
        super.finish();
    }
}

/*
 * Shows a picture in a zoomable image view under a fixed crop frame, then on confirm cuts the
 * framed band out of what the view currently draws and hands it to PersonInformationActivity. The
 * picture comes from the static photoBitmap, or is loaded from the static photoPath when no bitmap
 * was set, so callers set one of them before starting this screen.
 */
package com.velbevik.nanshaisland.ui.activity;

import Sword.tools.LoadBitmap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.kapp.nanshaisland.R;
import com.velbevik.nanshaisland.ui.base.BaseActivity;
import com.velbevik.nanshaisland.ui.view.TouchImageView;
import com.velbevik.nanshaisland.util.Utils;

/**
 * 图片裁剪界面
 */
public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are static, so a bitmap set for one launch is reused on the next unless setPhotoBitmap
     * replaces it, because onCreate loads from photoPath only when photoBitmap is null.
     */
    public static String photoPath = "";
    public static Bitmap photoBitmap = null;
    TouchImageView photo;
    View crop;
    View cancel;
    View ok;

    /**
     * 设置图片路径
     */
    public static void setPhotoPath(String path) {
        photoPath = path;
    }

    public static void setPhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        findView();
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        int w = Utils.getScreenWidth(this);
        ViewGroup.LayoutParams para = crop.getLayoutParams();
        // The frame's height becomes the screen width in pixels, and the crop below uses the
        // frame's measured size.
        para.height = w;
        if (photoBitmap == null) {
            photoBitmap = LoadBitmap.getBitmap(photoPath);
        }
        photo.setImageBitmap(photoBitmap);
    }

    private void findView() {
        photo = (TouchImageView) findViewById(R.id.photo);
        crop = findViewById(R.id.crop);
        cancel = findViewById(R.id.cancel);
        ok = findViewById(R.id.ok);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ok:
                //重新初始化一个缓冲图片
                Bitmap.createBitmap(photo.getWidth(), photo
                        .getHeight(), Bitmap.Config.ARGB_8888);
                // The drawing cache is a snapshot of the view as it is drawn, so the cut follows
                // the user's zoom and pan rather than the source bitmap.
                photo.setDrawingCacheEnabled(true);
                Bitmap Bmp = photo.getDrawingCache();
                // 截取裁剪框范围内的图片
                int x = 0;
                // The band is centered vertically: a 1200 px tall view with a 720 px frame gives y
                // = 240, while x stays 0 so the band starts at the left edge.
                int y = (photo.getHeight() - crop.getHeight()) / 2;
                int w = crop.getWidth();
                int h = crop.getHeight();
                if (Bmp != null) {
                    if (x < 0) {
                        x = 0;
                    }
                    if (y < 0) {
                        y = 0;
                    }
                    if (x + w > Bmp.getWidth()) {
                        w = Bmp.getWidth() + x;
                    }
                    // Shortens the band so it stops at the snapshot's bottom edge.
                    if (y + h > Bmp.getHeight()) {
                        h = Bmp.getHeight() - y;
                    }
                    Bmp = Bitmap.createBitmap(Bmp, x, y, w, h);
                }

                // When no snapshot could be made, Bmp is null and is passed on as null.
                PersonInformationActivity.sentPicToNext(Bmp);

                // The cache is released only after the cut has been taken from it.
                photo.setDrawingCacheEnabled(false);
                photo.destroyDrawingCache();
                onBackPressed();

                break;
            case R.id.cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}

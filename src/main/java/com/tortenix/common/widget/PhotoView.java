/*
 * A photo tile that sizes itself so three fit across the screen and shows an image from either a
 * local file or a remote file name. setImage stores the source kind and path, then loads the
 * picture. A tap on the picture reads the same two fields to open ShowBigImage, so setImage (or
 * the setters) must run before the first tap. The delete button only forwards to the registered
 * listener and does not remove anything itself.
 */
package com.tortenix.common.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.wutl.common.WBitmap;
import com.wutl.common.utils.DensityUtils;
import com.tortenix.common.R;
import com.tortenix.common.activity.ShowBigImage;

import java.io.File;

public class PhotoView extends RelativeLayout {

    /**
     * Kept so the click handlers can start activities and so remote loading can read the screen
     * width.
     */
    private Context ctx;
    private ImageButton imgbtn_del_photo;
    private ImageView imgeview_photo;
    private OnPhotoViewListener listener;
    private String imgPath;//图片路径
    private boolean isFilePath;//true:imgPath是本地文件路径  false:imgPath是url

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        ctx = context;

        // Inflated with no parent, so the layout's own size attributes are dropped and explicit
        // params are set below.
        View v = LayoutInflater.from(context).inflate(R.layout.view_photo, null);

        int margin = DensityUtils.dip2px(context, 3.0F);
        // Three tiles per row, each with a left and right margin, gives six margins. For example,
        // a 1080px screen with a 9px margin gives (1080 - 54) / 3 = 342px wide, and 342 * 1.4 =
        // 478.8, cast to 478px high.
        double width = (DensityUtils.getScreenW(context) - (2 * 3 * margin)) / 3.0;
        double height = width * 1.4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);

        addView(v);
        imgbtn_del_photo = (ImageButton) v.findViewById(R.id.imgbtn_del_photo);
        imgeview_photo = (ImageView) v.findViewById(R.id.imgeview_photo);

        // Runs after findViewById so both listeners attach to views that exist.
        registerEvent();
    }

    /**
     * 事件监听
     */
    private void registerEvent() {
        imgbtn_del_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a tap on delete does nothing.
                if (listener != null) {
                    listener.onPhotoDeleteListener();
                }
            }
        });

        imgeview_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, ShowBigImage.class);
                // The viewer receives a file Uri under "uri" or a full address under "urlPath", so
                // the receiving activity must read the key that matches the mode.
                if (isFilePath) {
                    intent.putExtra("uri", Uri.fromFile(new File(imgPath)));
                } else {
                    intent.putExtra("urlPath", "http://www.imagehost.example/ftproot/Diagnosehistory/" + imgPath);
                }

                ctx.startActivity(intent);
            }
        });
    }

    /**
     * 设置图片
     *
     * @param isFilePath 【true:imgPath是本地文件路径】； 【false:imgPath是url】
     * @param imgPath
     */
    public void setImage(boolean isFilePath, String imgPath) {
        // Both fields are saved before loading because the tap handler depends on them later.
        this.isFilePath = isFilePath;
        this.imgPath = imgPath;
        if (isFilePath) {
            setImageSrc(new File(imgPath));
        } else {
            setImageSrc(imgPath);
        }
    }

    private void setImageSrc(File file) {
        WBitmap bt = new WBitmap();
        // The same default image is used both while loading and on error.
        bt.displayLoadAndErrorBitmap(imgeview_photo, file.getAbsolutePath(), R.mipmap.default_image, R.mipmap.default_image);
    }

    private void setImageSrc(String fileName) {
        // The decode size is a plain third of the screen width, without margins. A 1080px screen
        // gives 360x504, which centerCrop then fills.
        int width = (int) (DensityUtils.getScreenW(ctx) / 3.0);
        int height = (int) (width * 1.4);
        String url = "http://www.imagehost.example/ftproot/Diagnosehistory/" + fileName;
        Picasso.with(ctx).load(url).resize(width, height).centerCrop()
                .placeholder(R.mipmap.default_image).into(imgeview_photo);
    }

    public String getImgPath() {
        return imgPath;
    }

    /**
     * Changing the path or the mode here does not reload the image; it only changes what a tap
     * opens.
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isFilePath() {
        return isFilePath;
    }

    public void setIsFilePath(boolean isFilePath) {
        this.isFilePath = isFilePath;
    }

    public void setOnPhotoViewListener(OnPhotoViewListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoViewListener {
        /**
         * 删除图片事件
         */
        void onPhotoDeleteListener();
    }

}

package com.calteMex.ntvuganda.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calteMex.ntvuganda.R;

/**
 * The thumbnail of one report attachment (layout thumbnail): the picture, a video or audio mark
 * drawn over it, and the deleteItem button in its corner. The media file's path is kept as the
 * view's tag.
 */
public class ThumbnailLayout extends FrameLayout {
    private ImageView image;
    private ImageView videoThumb;

    public ThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = (ImageView) findViewById(R.id.thumbImage);
        videoThumb = (ImageView) findViewById(R.id.thumbVideoMark);
    }

    /**
     * Sizes the picture and the mark over it, in pixels.
     */
    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = width;
        params.height = height;
        image.setLayoutParams(params);
        params = videoThumb.getLayoutParams();
        params.width = width;
        params.height = height;
        videoThumb.setLayoutParams(params);
    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setVideoThumb(Bitmap bitmap) {
        videoThumb.setImageBitmap(bitmap);
    }

    public void setPath(String path) {
        setTag(path);
    }
}

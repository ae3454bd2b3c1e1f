package kr.co.dalrotec.pdfviewer.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

/**
 * ImageView that shows a GIF resource. From Android 9 ImageDecoder decodes it, and an animated GIF
 * plays its frames; where that is not available or fails, the first frame shows as a still image.
 */
public class GIFView extends ImageView {

    public GIFView(Context context) {
        super(context);
    }

    public void loadGIFResource(Context context, int id) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(context.getResources(), id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (drawable == null) {
            drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id));
        }
        setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}

/*
 * Supplies drawables for img tags when Android's Html parser renders HTML into a TextView, loading
 * each image with Glide after getDrawable has returned. getDrawable hands back an empty
 * UrlDrawable at once and posts a Glide bitmap load that targets it. Placeholder, error and bitmap
 * results all pass through updateDrawable, which sizes them against the TextView's measured width,
 * sets bounds on both drawables and resets the text so layout uses the new size.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

/**
 * Parses HTML img tags and shows them in a TextView.
 *
 * @see android.text.Html.ImageGetter
 */
public class HtmlImageGetter implements Html.ImageGetter {

    /**
     * Held weakly so pending loads do not keep the TextView alive; the load and update paths
     * return early once it is cleared.
     */
    public WeakReference<TextView> textViewRef;
    /**
     * Stays 1 so intrinsic pixel sizes are used as they are; with densityAware it becomes the
     * display density, so a 2.0 density doubles each side.
     */
    public float density = 1;
    /**
     * When true, every image is scaled to the TextView width, small ones included.
     */
    public boolean matchParentWidth;
    /**
     * Optional; told each image source before its load starts.
     */
    public ImagesHandler imagesHandler;

    public HtmlImageGetter(TextView textView) {
        this(textView, false, false, null);
    }

    public HtmlImageGetter(TextView textView, boolean matchParentWidth, boolean densityAware, ImagesHandler imagesHandler) {
        this.textViewRef = new WeakReference<TextView>(textView);
        this.matchParentWidth = matchParentWidth;
        this.imagesHandler = imagesHandler;

        if (densityAware)
            this.density = textViewRef.get().getResources().getDisplayMetrics().density;
    }

    /**
     * Drawable shown in place of an image and replaced once the image is loaded.
     */
    public class UrlDrawable extends BitmapDrawable implements Target {

        public Drawable image;

        /**
         * A 1x1 bitmap satisfies the BitmapDrawable constructor; draw never paints it.
         */
        public UrlDrawable() {
            super(
                    textViewRef.get().getResources(),
                    Bitmap.createBitmap(
                            1,
                            1,
                            Bitmap.Config.ARGB_8888
                    )
            );
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until updateDrawable has set an image.
            if (image != null) {
                image.draw(canvas);
            }
        }

        public final void updateDrawable(Drawable drawable) {
            // A load that ends after the text view is gone has nothing left to update.
            TextView textView = textViewRef.get();
            if (textView == null) return;
            image = drawable;
            // Example: a 400x300 image at density 2 becomes 800x600.
            int drawableWidth  = (int) (drawable.getIntrinsicWidth() * density);
            int drawableHeight = (int) (drawable.getIntrinsicHeight() * density);

            int textViewWidth  = textView.getMeasuredWidth();

            // Kept at scaled size only if it fits and full width is not forced.
            if (drawableWidth <= textViewWidth && !matchParentWidth) {
                drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                setBounds(0, 0, drawableWidth, drawableHeight);
            } else {
                // calculate size to match parent width
                int newWidth = textViewWidth;
                // Height keeps the aspect ratio: 800x600 in a 720 wide view gives 720*600/800 =
                // 540.
                int newHeight = (newWidth * drawableHeight) / drawableWidth;

                drawable.setBounds(0, 0, newWidth, newHeight);
                setBounds(0, 0, newWidth, newHeight);
            }

            // Setting the same text again makes the TextView lay out anew with the new bounds.
            textView.setText(textView.getText());
        }

        @Override
        public void onResourceReady(Object bitmap, Transition transition) {
            // The load uses asBitmap, so the resource is always a Bitmap.
            onBitmapReady((Bitmap) bitmap);
        }

        @Override
        public void onLoadStarted(Drawable placeholderDrawable) {
            // A null drawable leaves the current image unchanged.
            if(placeholderDrawable != null)
                updateDrawable(placeholderDrawable);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if(errorDrawable != null)
                updateDrawable(errorDrawable);
        }

        public void onBitmapReady(Bitmap bitmap) {
            TextView textView = textViewRef.get();
            if (textView == null) return;
            updateDrawable(new BitmapDrawable(textView.getResources(), bitmap));
        }

        @Override
        public void onLoadCleared(Drawable placeholderDrawable) {
            if(placeholderDrawable != null)
                updateDrawable(placeholderDrawable);
        }

        @Override
        public void setRequest(Request request) {

        }

        @Override
        public void getSize(SizeReadyCallback cb) {
            // request the image at its original size
            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }

        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }


        @Override
        public void onDestroy() {

        }
    }

    @Override
    public Drawable getDrawable(String source) {
        if(imagesHandler != null){
            imagesHandler.onImageRequested(source);
        }
        UrlDrawable urlDrawable = new UrlDrawable();
        // Posting defers the load until the parser returns, so results arrive after the drawable
        // is in the text.
        textViewRef.get().post(() -> loadImage(source, urlDrawable));

        return urlDrawable;
    }

    private void loadImage(String source, UrlDrawable urlDrawable) {
        TextView textView = textViewRef.get();
        if (textView == null) return;
        Glide.with(textView.getContext())
                .asBitmap().load(source).into(urlDrawable);
    }

    public interface ImagesHandler{
        void onImageRequested(String source);
    }
}

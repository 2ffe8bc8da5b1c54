/*
 * The page size is copied from PdfRendererStandIn when the page is built, and getWidth and
 * getHeight return those copies.
 */
package standin.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the platform's PDF renderer page (android.graphics.pdf.PdfRenderer.Page) under
 * Robolectric, with PdfRendererStandIn: the page's size in points as its PDF gives it, and a
 * render that paints the destination (or its clip) plain white, the page's content left out.
 */
@Implements(PdfRenderer.Page.class)
public class PdfRendererPageStandIn {

    private int width;
    private int height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        PdfRendererStandIn document = Shadow.extract(renderer);
        int[] size = document.pageSize(index);
        width = size[0];
        height = size[1];
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    /** The page holds nothing of its own to release. */
    @Implementation
    protected void close() {
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        // The transform and renderMode arguments are ignored, and nothing checks the bitmap
        // config, unlike the platform, which requires ARGB_8888.
        if (destClip == null) {
            destination.eraseColor(Color.WHITE);
        } else {
            Canvas canvas = new Canvas(destination);
            canvas.clipRect(destClip);
            canvas.drawColor(Color.WHITE);
        }
    }
}

// Stand-in for GPUImage 1.x's GPUImageTwoInputFilter: each pixel is combined with the pixel of the second
// bitmap (given with setBitmap) at the same relative place.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    protected Bitmap mBitmap;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void filter(int[] pixels, int width, int height) {
        int[] second = new int[width * height];
        Bitmap.createScaledBitmap(mBitmap, width, height, false).getPixels(second, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = blend(pixels[i], second[i]);
        }
    }

    protected int blend(int color, int color2) {
        return color;
    }
}

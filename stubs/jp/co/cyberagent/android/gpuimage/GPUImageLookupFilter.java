// Stand-in for GPUImage 1.x's GPUImageLookupFilter: maps each colour through a lookup table of 8x8 tiles
// (blue picks the tile, red and green the place in it), read by relative coordinates, keeping alpha.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    @Override
    public void filter(int[] pixels, int width, int height) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] table = new int[w * h];
        mBitmap.getPixels(table, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float blue = Color.blue(c) / 255f * 63f;
            int c1 = lookup(table, w, h, (int) Math.floor(blue), c);
            int c2 = lookup(table, w, h, (int) Math.ceil(blue), c);
            float f = blue - (float) Math.floor(blue);
            pixels[i] = Color.argb(Color.alpha(c), mix(Color.red(c1), Color.red(c2), f),
                    mix(Color.green(c1), Color.green(c2), f), mix(Color.blue(c1), Color.blue(c2), f));
        }
    }

    private static int lookup(int[] table, int w, int h, int tile, int c) {
        float x = (tile % 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * Color.red(c) / 255f;
        float y = (tile / 8) * 0.125f + 0.5f / 512f + (0.125f - 1f / 512f) * Color.green(c) / 255f;
        return table[Math.min((int) (y * h), h - 1) * w + Math.min((int) (x * w), w - 1)];
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}

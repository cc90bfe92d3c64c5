package com.syratia.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

// Keeps the colours of the image it is applied to and takes the alpha (the shape) from the bitmap given with setBitmap.
public class GPUImageAddBlendFilterV2 extends GPUImageTwoInputFilter {

    @Override
    protected int blend(int color, int color2) {
        return (color2 & 0xFF000000) | (color & 0x00FFFFFF);
    }
}

// Stand-in for GPUImage 1.x's GPUImageFilter: a filter over a picture's ARGB pixels, worked out on the CPU.
package jp.co.cyberagent.android.gpuimage;

public abstract class GPUImageFilter {

    /**
     * The real GPUImageFilter has no such method; it filters with GL shaders.
     */
    public abstract void filter(int[] pixels, int width, int height);
}

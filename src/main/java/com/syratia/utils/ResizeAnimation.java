/*
 * Declares an Animation subclass that adds nothing to Animation.
 */
package com.syratia.utils;

import android.view.animation.Animation;

public class ResizeAnimation extends Animation {
}

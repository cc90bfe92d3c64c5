package com.syratia;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Arrays;

// Host repair: Robolectric lists a folder's files together with those of its subfolders ("Doodles" gives
// "X.imageset/X.png"), where Android lists the folder's own entries ("X.imageset"). Set in robolectric.properties.
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] list = ShadowArscAssetManager14.nativeList(ptr, path);
        // Keeps each name's first segment, then drops repeats: "X.imageset/X.png" and
        // "X.imageset/Y.png" both give "X.imageset". Null stays null.
        return list == null ? null : Arrays.stream(list).map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
    }
}

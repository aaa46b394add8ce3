/*
 * Looks up a drawable by resource name, caching found ids by the name's hash, and falls back to a
 * default card image when no drawable has that name.
 */
package com.belsabex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import java.nio.charset.Charset;
import java.text.Normalizer;

public class IdGrabber {

    /**
     * Keyed by String.hashCode of the name as given, before diacritics are stripped; -1 marks an
     * uncached name.
     */
    private static SparseIntArray cache = new SparseIntArray();

    public static Drawable getImage(Context context, String name) {
        String originalName = new String(name.getBytes(Charset.defaultCharset()));
        Integer id = cache.get(originalName.hashCode(), -1);
        if(id == -1) {
            // Strip diacritics so accented names map to plain resource names
            name = Normalizer.normalize(name, Normalizer.Form.NFD);
            name = name.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            id = getImageId(context, name);
            // getIdentifier returns 0 when no drawable matches; names containing "front" fall back
            // to the front image and all others to the back. Misses are not cached, so they are
            // looked up again on every call.
            if(id == 0) {
                if(name.contains("front"))
                    return getImage(context, "football__fortune_front");
                return getImage(context, "football__fortune_back");
            }
            cache.put(originalName.hashCode(), id);
        }
        return context.getResources().getDrawable(id);
    }
    
    public static int getImageId(Context context, String image) {
        return context.getResources().getIdentifier(image , "drawable", context.getPackageName());
    }
}

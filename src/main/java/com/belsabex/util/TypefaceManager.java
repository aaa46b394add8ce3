/*
 * Holds one shared map from short font names to typefaces loaded from app assets, and applies a
 * chosen typeface to views found by id under a parent view. init must run before set, or set
 * throws because the name resolves to null.
 */
package com.belsabex.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    /**
     * get() returns this one instance; its map is filled only by init.
     */
    private static final TypefaceManager INSTANCE = new TypefaceManager();
    private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public Typeface get(String name) {
        return typefaces.get(name);
    }

    /**
     * Each call reloads all three fonts and replaces the entries; the map keys, not the file
     * names, are what set and get expect, e.g. "agenda-med" for the medium font.
     */
    public void init(Context context) {
        Typeface light = Typeface.createFromAsset(context.getAssets(), "fonts/agenda-light.ttf");
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/agenda-bold.otf");
        Typeface med = Typeface.createFromAsset(context.getAssets(), "fonts/agenda-medium.otf");
        typefaces.put("agenda-light", light);
        typefaces.put("agenda-bold", bold);
        typefaces.put("agenda-med", med);
    }

    public void set(View v, String tf, int... components) {
        Typeface typeface = get(tf);
        // An unknown name, or a call before init, fails here instead of leaving the views
        // unchanged.
        if (typeface == null) {
            throw new RuntimeException("Typeface " + tf + " doesn't exist!");
        }
        // Ids not found under v are skipped silently; found views that are not TextViews are only
        // logged.
        for (int viewId : components) {
            View component = v.findViewById(viewId);
            if (component != null) {
                if (component instanceof TextView) {
                    TextView text = (TextView) component;
                    text.setTypeface(typeface);
                } else if (component instanceof Button) {
                    Button button = (Button) component;
                    button.setTypeface(typeface);
                } else {
                    System.out.println("Unknown component type ("+component.getClass().getName()+") for id " + viewId);
                }
            }
        }
    }

    public static TypefaceManager get() {
        return INSTANCE;
    }

}

/*
 * Team record that can also load shirt images. It builds a resource name from the logo plus _front
 * or _back and passes it to IdGrabber.
 */
package com.belsabex.api.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belsabex.util.ColourUtils;
import com.belsabex.util.IdGrabber;

import java.text.Normalizer;

public class Team {

	public int id;
	public String name;
	public String logo;
	public String prefix;
	public String img_url;
	
	public Drawable shirtFront(Context context) {
		// NFD splits each accented letter into a base letter followed by a combining mark.
		return IdGrabber.getImage(context,  Normalizer.normalize(logo,Normalizer.Form.NFD)+"_front");
	}

	public Drawable shirtBack(Context context) {
		return IdGrabber.getImage(context,  Normalizer.normalize(logo,Normalizer.Form.NFD)+"_back");
	}

	public Drawable shirtFrontGray(Context context) {
		// The cast requires the front image to be a BitmapDrawable, and this call passes the logo
		// without normalizing it.
		Bitmap bmp = ((BitmapDrawable)IdGrabber.getImage(context, this.logo+"_front")).getBitmap();
		return new BitmapDrawable(context.getResources(), ColourUtils.grayscale(bmp));
	}
}

/*
 * Gson maps this push notification payload from short JSON keys; the overview activity shows its
 * message.
 */
package com.belsabex;

import com.google.gson.annotations.SerializedName;

public class PushNotification
{
	@SerializedName("message")
	public String message;
	
	@SerializedName("s")
	public int screen;
	
	@SerializedName("t")
	public int type;
	
	@SerializedName("x")
	public int type_index;
	
	@SerializedName("z")
	public int sharable;
}

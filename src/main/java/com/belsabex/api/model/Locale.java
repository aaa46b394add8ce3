/*
 * Id, name and ISO code record. It shares its name with java.util.Locale, which Game therefore
 * writes out in full.
 */
package com.belsabex.api.model;

public class Locale {

	public int id;
	public String name;
	public String iso_code;
	
}

/*
 * A match between two teams, with scores and a start time kept as a raw string. resolve parses
 * that string into timestamp, and valid, getDay and compareTo all depend on that field, so resolve
 * must run first. dateTime, timestamp() and time() instead parse the string with Joda on each call
 * and print it in the device's default locale and zone.
 */
package com.belsabex.api.model;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Game implements Comparable<Game> {
	
	public static DateTimeFormatter PREDICTION_FORMAT = DateTimeFormat.forPattern("EEE d MMM '-' hh:mm aa");
	public static DateTimeFormatter FIXTURE_FORMAT = DateTimeFormat.forPattern("hh:mm aa");
	
	public int id;
	public int home_score;
	public int away_score;
	public League league;
	public Team home_team;
	public Team away_team;
	public int game_week;
	public int league_id = 0;
	public int game_state;
	public int confirmed;
	
	public Timestamp timestamp;
	private String time;
	
	public Game(){
		
	}

	public void resolve() {
		try{
    	// T becomes a space and Z is dropped so the text matches the SimpleDateFormat pattern. A
    	// time without milliseconds fails to parse: the stack trace is printed and timestamp stays
    	// null.
    	String testTime = time.replaceAll("T", " ").replaceAll("Z", "");
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	Date date = sdf.parse(testTime);
    	this.timestamp = new Timestamp(date.getTime());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

	public DateTime dateTime() {
		return DateTime.parse(time);
	}
	
	public String timestamp(){
		
		DateTime dt = this.dateTime();
		return PREDICTION_FORMAT.withLocale(java.util.Locale.getDefault()).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(dt);
	}
	
	public String time() {
		return FIXTURE_FORMAT.withLocale(java.util.Locale.getDefault()).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(dateTime());
	}
	
	public boolean valid(){
		try{
			
			//A game is valid if it is more than 10 mins away from starting
			final String ts = getUTCString();
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    Date parsedDate = sdf.parse(ts);
				    Timestamp currTimestamp = new Timestamp(parsedDate.getTime());
				    // The current UTC wall time is formatted and then parsed in the default zone,
				    // the same way resolve reads the game time, so the difference compares like
				    // with like. toMinutes truncates: 10 minutes 59 seconds gives 10, which is not
				    // valid.
				    long diff = timestamp.getTime() - currTimestamp.getTime();
				    return TimeUnit.MILLISECONDS.toMinutes(diff) > 10;
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// Any exception, including a null timestamp, ends up here and counts as valid.
		return true;
	}
	
	/**
	 * Day of the year in the default calendar. It throws if resolve has not set timestamp.
	 */
	public int getDay(){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp.getTime());
		
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	public static String getUTCString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	public boolean finished() {
		return game_state == 1;
	}

	/**
	 * Orders games by start time, so both games need timestamp set.
	 */
	@Override
	public int compareTo(Game another) {
		return this.timestamp.compareTo(another.timestamp);
	}
}

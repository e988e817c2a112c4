package com.runner;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * setid must run before any send, because v3EasyTracker stays null until then. The send methods
 * print and swallow exceptions; sendException does not.
 */
public class TrackerUtils { 

	public String idGoogleAnalytics; 
	public Tracker v3EasyTracker = null;
	  public TrackerUtils() {
	  }
	  
	  public void setid(String id) { 
		  idGoogleAnalytics = id;
		  v3EasyTracker = GoogleAnalytics.getInstance(app.contexto).getTracker(idGoogleAnalytics);
	  }
	  
	  public void sendView(String nomedajanela) {
	    try {
	    	 // The screen name set here stays on the tracker and applies to later hits as well.
	    	 v3EasyTracker.set("&cd", nomedajanela);
   			 v3EasyTracker.send(MapBuilder.createAppView().build());  
	    } catch (Exception e) {
	      System.out.print(e);
	    }
	  }
	  
	  public void sendEvent(String nomedoevento, String evento, String component) {
	    try {
	    	  v3EasyTracker.send(MapBuilder.createEvent(nomedoevento, evento ,component,null).build());
	    } catch (Exception e) {
	      System.out.print(e);
	    }
	  }  
	  
	  public void sendUser(String nomedoevento, String evento, String component) {
	    try {
	    	v3EasyTracker.send(MapBuilder.createEvent(nomedoevento, evento ,component,null).build());
	    } catch (Exception e) {
	      System.out.print(e);
	    }
	  }
	  public void sendException(String e) {
	   	v3EasyTracker.send(MapBuilder.createException( e, false).build());
	 }	  

	}

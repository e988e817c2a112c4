/*
 * Sends analytics hits through a tracker that setid creates from an id. execute maps an action
 * name and its JSON arguments onto one of the send methods. Until setid runs, the tracker is null.
 */
package com.runner;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackerUtils { 

	public String idGoogleAnalytics; 
	/**
	 * Null until setid; each later setid replaces it.
	 */
	public Tracker v3EasyTracker = null;
	  public TrackerUtils() {
	  }

	  /**
	   * setid [id], sendView [screen], sendEvent and sendUser [category, action, label],
	   * sendException [description]. Every action returns null.
	   */
	  public String execute(String action, JSONArray args) throws JSONException {
		  if (action.equals("setid")) {
			  setid(args.getString(0));
		  } else if (action.equals("sendView")) {
			  sendView(args.getString(0));
		  } else if (action.equals("sendEvent")) {
			  sendEvent(args.getString(0), args.getString(1), args.getString(2));
		  } else if (action.equals("sendUser")) {
			  sendUser(args.getString(0), args.getString(1), args.getString(2));
		  } else if (action.equals("sendException")) {
			  sendException(args.getString(0));
		  }
		  return null;
	  }
	  
	  public void setid(String id) { 
		  idGoogleAnalytics = id;
		  // Uses app.contexto to get the analytics instance, then the tracker for this id.
		  v3EasyTracker = GoogleAnalytics.getInstance(app.contexto).getTracker(idGoogleAnalytics);
	  }
	  
	  public void sendView(String nomedajanela) {
	    try {
	    	 // The screen name is set on the tracker itself, so later hits sent through it carry
	    	 // it too.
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
	   	// No try here, so a null tracker before setid throws out of execute, while the other send
	   	// methods only print the exception.
	   	v3EasyTracker.send(MapBuilder.createException( e, false).build());
	 }	  

	}

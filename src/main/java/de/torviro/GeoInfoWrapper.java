/*
 * Wraps a GeoInfo, built from a single string, so B4A code can read city, place flag, coordinates
 * and country fields. Each getter reads straight through to the wrapped object, so Initialize must
 * run first.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.obrivex.verso.model.GeoInfo;

@BA.ShortName("GeoInfo")
public class GeoInfoWrapper extends AbsObjectWrapper<GeoInfo> {
	private BA ba;
	private String eventName;
	
	/**
	 * The event name is lower-cased and kept along with ba, but no method here raises an event
	 * with them.
	 */
	public void Initialize(final BA ba, String eventName, String obj) {
		this.eventName = eventName.toLowerCase(BA.cul);
		this.ba = ba;
		setObject(new GeoInfo(obj));
	}
	
	public String getCityName(){
		return getObject().getCityName();
	}
	
	public boolean isMajorPlace(){
		return getObject().isMajorPlace();
	}
	
	public double getLatitude(){
		return getObject().getLatitude();
	}
	
	public double getLongitude(){
		return getObject().getLongitude();
	}
	
	public String getCountryCode(){
		return getObject().getCountryCode();
	}
	
	public String getCountryName(){
		return getObject().getCountryName();
	}
}

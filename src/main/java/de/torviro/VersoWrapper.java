/*
 * Gives B4A asynchronous reverse geocoding through the shared Verso instance. Initialize fetches
 * that instance and sets it up with the app context. getGeoInfo then looks up a position on a
 * background thread and raises the "<eventName>_geoinfo" event with a GeoInfoWrapper.
 */
package de.torviro;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.obrivex.verso.Verso;
import com.obrivex.verso.model.GeoInfo;

import java.util.concurrent.Callable;

@BA.Author("Sample Developer (wrapper)")
@BA.ShortName("Verso")
@BA.Version(1.00f)
public class VersoWrapper extends AbsObjectWrapper<Verso> {
	private BA ba;
	private String eventName;
	public void Initialize(final BA ba, String eventName) {
		// Lower-cased because the event name built from it in getGeoInfo must match the B4A sub
		// name in that form.
		this.eventName = eventName.toLowerCase(BA.cul);
		this.ba = ba;
		Verso verso = Verso.getInstance();
		setObject(verso);
		// Setup runs on every Initialize against the same shared instance, and it must come before
		// any lookup.
		getObject().setup(ba.context);
	}
	
	public void getGeoInfo(double latitude, double longitude){
        // The arguments are copied into final locals so the anonymous Callable below can capture
        // them.
        final double lati = latitude;
        final double longi = longitude;
	    // The result goes to the event as one argument. If the call throws, the event gets the
	    // fallback array instead, so the handler then receives null.
	    BA.runAsync(ba, null, eventName + "_geoinfo", new Object[]{null}, new Callable<Object[]>() {
	        @Override
	        public Object[] call() throws Exception {
	            GeoInfo geoInfo = getObject().getGeoInfo(lati,longi);
	            return new Object[]{GeoInfoWrapper.ConvertToWrapper(new GeoInfoWrapper(), geoInfo)};
	        }
	    });
	}
}

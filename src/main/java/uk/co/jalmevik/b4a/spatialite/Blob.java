package uk.co.jalmevik.b4a.spatialite;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

/**
 * This class wraps an incremental BLOB handle.
 */
@BA.ShortName("Spatialite_Blob")
public class Blob extends AbsObjectWrapper<jsqlite.Blob> {
	
	/**
	 * Leaves the wrapper empty; every method below needs an object set through the other
	 * constructor.
	 */
	public Blob() {
		//nothing to do here
	}
	
	/**
	 * Used by Database.OpenBlob to wrap the handle it opens.
	 */
	public Blob(jsqlite.Blob pBlob) {
		setObject(pBlob);
	}
	
	/**
	 * close all used system resources.
	 */
	public void Close() {
		// After closing, the streams returned by getInputStream and getOutputStream should not be
		// used.
		getObject().close();
	}
	
	/**
	 * get incremental BLOB input stream.
	 */
	public synchronized File.InputStreamWrapper getInputStream() {
		File.InputStreamWrapper lInputStreamWrapper = new File.InputStreamWrapper();
		// Each call wraps a new stream from the handle, so callers own and close each returned
		// wrapper.
		lInputStreamWrapper.setObject(getObject().getInputStream());
		return lInputStreamWrapper;
	}
	
	/**
	 * get incremental BLOB output stream.
	 */
	public synchronized File.OutputStreamWrapper getOutputStream() {
		File.OutputStreamWrapper lOutputStreamWrapper = new File.OutputStreamWrapper();
		lOutputStreamWrapper.setObject(getObject().getOutputStream());
		return lOutputStreamWrapper;
	}
}

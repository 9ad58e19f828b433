/*
 * Holds the report-preview protection flag for a group. Instances come from a shared factory whose
 * create method builds one per group. A lazily built inner wrapper serves the flag through the
 * Preferences interface, taking the inherited lock around each read and write.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Group;
import com.quavivan.util.PreferencesBase;
import com.quavivan.util.PreferencesFactory;

/**
 * preferences related to report previews
 */
public class ReportPreferences extends PreferencesBase {	
	

	private boolean reportPreviewProtected =false;
	
	public boolean isPreviewProtected() {
		return reportPreviewProtected;
	}
	
	public void setPreviewProtected( boolean reportPreviewProtected) {
		this.reportPreviewProtected = reportPreviewProtected;
	}
	

	private static PreferencesFactory factory = new PreferencesFactory() {
		protected Object create(Group group) {
			return new ReportPreferences(group);
		}
	};
    
    	
	private ReportPreferences( Group group ) {
		super( group );
	}
	
	/**
	 * A null group is rejected with IllegalArgumentException before the factory is asked.
	 */
	public static ReportPreferences getInstance( Group group ) {
		if( group == null ) {
			throw new IllegalArgumentException();
		}

		return ( ReportPreferences ) factory.get( group );
	}
	
	private LockedPreferences preferences;
	
	/**
	 * Creates the wrapper on first call and returns the same one afterwards.
	 */
	protected Preferences getPreferences() {
		if( preferences == null ) {
			preferences = new LockedPreferences();
		}
		return preferences;
	}
	
	/**
	 * Each accessor calls releaseLock in finally, so the lock is freed even when the delegated
	 * call throws.
	 */
	private class LockedPreferences extends Locking implements Preferences {
		public boolean isReportPreviewProtected() {
			getLock();
			try {
				return ReportPreferences.this.isPreviewProtected();
			} finally {
				releaseLock();
			}
		}
		public void setReportPreviewProtected(boolean reportPreviewProtected) {
			getLock();
			try {
				ReportPreferences.this.setPreviewProtected(reportPreviewProtected);
			} finally {
				releaseLock();
			}
		}
		
	}
	
}

/*
 * Stand-in for ACRA's crash-reporting Application (reports go to a form server, not rebuilt here):
 * a plain Application that asks its subclass for the form id and sends nothing.
 */
package org.acra;

import android.app.Application;

public abstract class CrashReportingApplication extends Application {
	public abstract String getFormId();
}

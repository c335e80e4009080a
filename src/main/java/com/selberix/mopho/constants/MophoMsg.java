/*
 * Integer codes for the what field of Handler messages, shared so that senders and handlers agree
 * on each code.
 */
package com.selberix.mopho.constants;

/**
 * Statically shared keys for the Handler. 
 */
public class MophoMsg {
	public final static int SHOWLOGIN=1;
	public final static int DIDLOGIN=2;
	public final static int DONE=3;
	public final static int PERMISSIONASK=4;
	public final static int DOCHECKIN=5;
	public final static int ACTIVITY_CAMERA=6;
	public final static int ACTIVITY_ADDPLACE=7;
	/**
	 * Codes are listed by name, not value; ADDPLACE is 40 although it sits among the single-digit
	 * codes.
	 */
	public final static int ADDPLACE=40;
	public final static int FINISHEDLOADING=13;
	public final static int ERRORLOADING=14;
	public final static int ERRORDISMISS=15;
	public final static int TRANSFORMED=16;
	public final static int PLACECLICKED=17;
	public final static int PLACEADDED=19;
	public final static int PIC=20;
	public final static int CANCEL=21;
	public final static int SNAP=22;
	public final static int ACTIVITYCLICKED=23;
	public final static int NAMECLICKED=24;
	public final static int THINGCLICKED=25;
	public final static int LOADED=26;
	public final static int CLEAR=27;
	public final static int PLACEADDCLICKED=28;
	public final static int START=29;
	public final static int POST=30;
	public final static int ERROR=31;
	public final static int POSTED=32;
	public final static int STARTING=33;
	public final static int SHOWCURRENT=34;
	public final static int SETLIKE=35;
	public final static int LOADDETAILS=36;
	public final static int LOADBIG=37;
	public final static int SPINHIDE=38;
	public final static int LOADPLACEDETAIL=39;
	/**
	 * Codes 0 and 8 through 12 are declared here, filling the gap between 7 and 13; 18 is never
	 * assigned. A new code must differ from every value in this class, or one handler branch would
	 * take another's messages.
	 */
	public final static int BEGIN=0;
	public final static int GOTPICS=11;
	public final static int PLACESELECTED=10;
	public final static int FINISHED=8;
	public final static int FINISHEDERROR=9;
	public final static int STARTLOADING=12;
	public final static int USERCLICKED=41;
}

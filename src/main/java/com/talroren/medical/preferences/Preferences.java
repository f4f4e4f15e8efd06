/*
 * Groups string key constants, each named after the value it labels, with a null name constant,
 * two boolean flags and a mutable DEBUG switch.
 */
package com.talroren.medical.preferences;

public class Preferences {

	/**
	 * Holds null, so any code that reads this name gets null rather than a string.
	 */
	public static final String SHAREDPREFERENCDSNAME = null;
	public static final boolean isAddseft = false;
	public static final String isEnclosed = "isEnclosed";
	public static final String MERCHANTUSERNAME = "merchantUserName";
	public static final String MERCHANTUSERICON = "merchantUserIcon";
	public static final String MERCHANTUSERPHONE= "merchantUserPhone";
	public static final String MERCHANTROLENAME = "merchantRoleName";
	public static final String MERCHANTISLOGIN= "merchantIslogin";
	public static final String MERCHANTUSERID= "merchantuserId";
	public static final String PLATFORMID="platformId";
	
	public static final String PASSWORD = "password";
	public static final String DICT="dict";
	public static final String HOSDICT="hosdict";
	public static final String OFFICEDICT="officedict";
	//isFirstRun
	public static final String ISFIRSTRUN = "isfirstrun";	
	public static final String TOKEN="token";
	//islogin
	public static final String ISLOGIN="islogin";
	
	public static final String USERPHONE="userphone";
	public static final String USERHEADER="userheader";
	public static final String CARDTYPENO="cardtypeno";
	public static final String CARDNAME="cardname";
	public static final String USERNAME="username";
	public static final String USERID="userid";
	
	/**
	 * Not final, unlike the rest, so any code can switch it at run time; it starts true.
	 */
	public static boolean DEBUG = true;
}

/*
 * Holds shared string constants. Several serve as keys for Common.savePref and loadPref, such as
 * the saved music position, the volume level and the music-on flag. Others are fixed texts, such
 * as the message shown in Common's offline toast. Changing a key's value means loadPref returns
 * the default instead of what earlier runs stored under the old value.
 */
package com.zensatro.util;

public class Constants {

	public static final String Getmore ="Coins package is in progress";
	
	public static final String DeviceID = "DeviceID";

	public static final String Id = "Id";
	public static final String UserName = "UserName";
	public static final String FirstName = "FirstName";
	public static final String LastName = "LastName";
	public static final String FaceBookID = "FaceBookID";
	public static final String AvatarId = "avatarId";
	public static final String userId = "userId";
	public static final String appVersion = "1.0";
	public static final String internetConnectionRequired = "Internet Connection Required";
	public static final String awaitingResponse = "Awaiting Response";
	public static final String notYetReplied = "Not yet replied";
	public static final String currentProgressLevel ="currentProgressLevel";
	public static final String currentVolumeLevel ="currentVolumeLevel";
	public static final String isMusicplayerOn ="isMusicplayerOn";
	public static final String musicPosition ="musicPosition";
	public static final String isNotAnFbUser ="isNotAnFbUser";
	public static final String UserAliasName ="userAliasName";
	public static final String avatarCount ="avatarCount";
	
}

/*
 * Carries login and session details as a Parcelable across process boundaries: msisdn and token
 * strings, proxy host and port, content version numbers and upgrade texts. A new instance fills
 * pitid, commVer and appName from MobileAdapter. The version fields start at -1 and most strings
 * start empty. writeToParcel and readFromParcel move the fields in one fixed order, and both must
 * stay in step because a parcel holds no field names. commVer is neither written nor read, so it
 * does not cross the parcel.
 */
package com.zentezo.bracket.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentezo.util.MobileAdapter;

public class TokenInfo implements Parcelable
{
    public int loginState;
    public String msisdn = "";
    public String token = "";
    public String homePageUrl = "";
    public String apnHost = "";
    public int apnPort = 0;
    public String userAgent;
    public int sessionId = -1;
    public int pitid;
    public String failReason = "";
    public String appName = "";
    public int pluginListVersion = -1;
    public int homePageDataVersion = -1;
    public int configDataVersion = -1;
    public int themeVersion = -1;
    public int logoVersion = -1;
    public int searchKeywordVersion = -1;
    public String mmUpgradeUrl = "";
    public String mmUpgradeDesc = "";
    public String mmUpgradeNotice = "";
    public String mmUpgradeNewVersion = ""; 
    public String upgradePrompt = "";
    public int loginReturnCode;
    public int commVer;
    public String midToken = "";   //MID令牌
    public String midTimeLimit = ""; //MID时间限制
    public boolean isRelogin = false;
    public String extraText1 = ""; 
    public String extraText2 = "";
    
    public static final Parcelable.Creator CREATOR = new TokenInfoCreator();

    public TokenInfo()
    {
    	// Device fields are loaded on every construction, with both flags set to true.
    	loadDeviceInfo(true, true);
    }
    
    public void readFromParcel(Parcel in)
    {
    	// Each read must match writeToParcel one for one, because a field added on one side only
    	// shifts every later value.
    	loginState = in.readInt();
        msisdn = in.readString();
        token = in.readString();
        homePageUrl = in.readString();
        apnHost = in.readString();
        apnPort = in.readInt();
        userAgent = in.readString();
        sessionId = in.readInt();
        pitid = in.readInt();
        failReason = in.readString();
        appName = in.readString();
        pluginListVersion = in.readInt();
        homePageDataVersion = in.readInt();
        configDataVersion = in.readInt();
        themeVersion = in.readInt();
        logoVersion = in.readInt();
        searchKeywordVersion = in.readInt();
        mmUpgradeUrl = in.readString();
        mmUpgradeDesc = in.readString();
        mmUpgradeNotice = in.readString();
        mmUpgradeNewVersion = in.readString();
        upgradePrompt = in.readString();
        loginReturnCode = in.readInt();
        midToken = in.readString();
        midTimeLimit = in.readString();
        // Any value other than 1 reads back as false.
        isRelogin = (in.readInt() == 1);
        // These two can read back as null, because writeToParcel writes them without the
        // empty-string substitution.
        extraText1 = in.readString();
        extraText2 = in.readString();
    }
    
    public void loadDeviceInfo(boolean bForce, boolean bLoad)
    {
		// bForce and bLoad are passed unchanged to both MobileAdapter lookups.
		pitid = MobileAdapter.getInstance().getPitid(bForce, bLoad);
		commVer = MobileAdapter.getInstance().getCommVer(bForce, bLoad);
		appName = MobileAdapter.getMMVersion();
    }
    
    public int describeContents()
    {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}
    
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	// Some fields appear twice, once under a short label and once under a prefixed one, while
    	// commVer, extraText1 and extraText2 are left out.
    	sb.append("{proxy=" + apnHost).append(",port=" + apnPort)
    		.append(",SessionID=" + sessionId)
    		.append(",state=" + loginState)
    		.append(",mUpgrade_prompt=" + upgradePrompt
    		+",mLoginState ="+loginState
			+",mMSISDN = "+ msisdn +",mToken = "+ token
			+",mHomePageUrl = "+ homePageUrl +",mAPNHost = "+ apnHost
			+",mAPNPort = "+ apnPort +",mUA = "+ userAgent
			+",mSessionID = "+ sessionId +",mPitid = "+ pitid +",mFailReason ="+ failReason 
			+",mAppName ="+ appName  +",mPluginlist_ver = "+ pluginListVersion +",mHomepagedata_ver ="+ homePageDataVersion +",mCfgdata_ver =" + configDataVersion 
			+",mTheme_ver ="+ themeVersion +",mLogo_ver = "+ logoVersion +",mSearchKeyword_ver =" + searchKeywordVersion 
			+",mm_upgrade_url ="+ mmUpgradeUrl+",mm_upgrade_des =" + mmUpgradeDesc
			+",mm_upgrade_notice = "+ mmUpgradeNotice +",mm_upgrade_newver ="+ mmUpgradeNewVersion 
			+",loginReturnCode = "+ loginReturnCode +",mid_token = "+midToken +",mid_timelimit ="+midTimeLimit
			+",mUpgrade_prompt="+upgradePrompt + ",misRelogin = "+isRelogin
			);
    	return sb.toString();
    }
    
    public void writeToParcel(Parcel out, int flags)
    {
    	out.writeInt(loginState);
        // Null strings are written as empty strings, so after a round trip these fields hold ""
        // and never null.
        out.writeString(msisdn == null ? "" : msisdn);
        out.writeString(token == null ? "" : token);
        out.writeString(homePageUrl == null ? "" : homePageUrl);
        out.writeString(apnHost == null ? "" : apnHost);
        out.writeInt(apnPort);
        out.writeString(userAgent == null ? "" : userAgent);
        out.writeInt(sessionId);
        out.writeInt(pitid);
        out.writeString(failReason == null ? "" : failReason);
        out.writeString(appName == null ? "" : appName);
        out.writeInt(pluginListVersion);
        out.writeInt(homePageDataVersion);
        out.writeInt(configDataVersion);
        out.writeInt(themeVersion);
        out.writeInt(logoVersion);
        out.writeInt(searchKeywordVersion);
        out.writeString(mmUpgradeUrl == null ? "" : mmUpgradeUrl);
        out.writeString(mmUpgradeDesc == null ? "" : mmUpgradeDesc);
        out.writeString(mmUpgradeNotice == null ? "" : mmUpgradeNotice);
        out.writeString(mmUpgradeNewVersion == null ? "" : mmUpgradeNewVersion);
        out.writeString(upgradePrompt == null ? "" : upgradePrompt);
        out.writeInt(loginReturnCode);
        out.writeString(midToken == null ? "" : midToken);
        out.writeString(midTimeLimit == null ? "" : midTimeLimit);
        // The boolean travels as an int, 1 for true and 0 for false.
        out.writeInt(isRelogin ? 1 : 0);
        out.writeString(extraText1);
        out.writeString(extraText2);
    }
}

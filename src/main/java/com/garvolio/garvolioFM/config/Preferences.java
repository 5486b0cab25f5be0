/*
 * Gathers application-wide constants and a few mutable globals: module indices paired with their
 * name array, transfer-path indices paired with a URL prefix array, device metrics, debug
 * switches, storage paths and public-key strings. Storage paths are built once at class load from
 * a base directory and SystemConfig.custom.
 */
package com.garvolio.garvolioFM.config;

/**
 * @Function 	配置参数
 *
 * */

public class Preferences {
	
    /**--定义模块名称--*/
    public static final int GarvolioMUSIC = 0;
    /**
     * These indices must match the positions in MODLES, e.g. GarvolioRadioList = 19 maps to
     * "GarvolioRADIOLIST"; add new modules to both in the same order.
     */
    public static final int  GarvolioSearch = 1;
    public static final int  GarvolioLyric = 2;
    public static final int  GarvolioSYNC = 3;
    public static final int  GarvolioRADIO = 4;
    public static final int  GarvolioUSER = 5;
    public static final int  GarvolioREPORT = 6;
    public static final int  GarvolioDATASEND = 7;
    public static final int  GarvolioBLOG = 8;
    public static final int  GarvolioRTL = 9;

    public static final int  GarvolioNRTL = 10;
    public static final int  IPX = 11;
    public static final int  MUP = 12;
    public static final int  DMUP = 13;
    public static final int  UPL = 14;
    public static final int  DSC = 15;
    public static final int  DSL = 16;
    public static final int  ESU = 17;
    public static final int  GarvolioCOLLECT = 18;
    public static final int  GarvolioRadioList = 19;

    /**--配置模块名称数组--*/
    public static final String[]    MODLES ={"GarvolioMUSIC","GarvolioSearch","GarvolioLyric","GarvolioSYNC",
            "GarvolioRADIO","GarvolioUSER","GarvolioREPORT","GarvolioDATASEND","GarvolioBLOG","GarvolioRTL","GarvolioNRTL",
            "IPX","MUP","DMUP","UPL","DSC","DSL","ESU","GarvolioCOLLECT","GarvolioRADIOLIST"};

    /**--定义模块对应的改path--*/
    public static final int TRANS_MODLES_IPX = 0;  // ip
    /**
     * TRANS_MODLES values 0 to 5 index the six slots of TARANMODLE_PREURL, so its length must stay
     * at six. Neither that field nor its elements are final, so other code can fill each prefix by
     * index at run time.
     */
    public static final int TRANS_MODLES_MUP = 1;  // 电台
    public static final int TRANS_MODLES_UPL = 2;  // search等
    public static final int TRANS_MODLES_DSC = 3;  // 下载歌曲
    public static final int TRANS_MODLES_DSL = 4;  // 下载歌词
    public static final int TRANS_MODLES_ESU = 5;  // 换肤
    /**--定义模块对应的path--*/
    public static String[] TARANMODLE_PREURL ={"","","","","",""};

    /**
     * isArizona and isTesting are compile-time constants, so branches on them are fixed when the
     * code is built.
     */
    public static final boolean isArizona=true;

    public static final boolean isTesting = false;
    /**
     * Device metrics start at zero and are plain mutable statics for other code to assign.
     */
    public static int DeviceWidth = 0;
    public static int DeviceHeight = 0;
    public static float DeviceDensity = 0F;
    /**
     * DEBUG and WRITELOG are not final, unlike isTesting, so they can be switched at run time.
     */
    public static boolean DEBUG = false;
    public static boolean WRITELOG = false;

    /**
     * Changing mLocalExternalPath later has no effect on the paths below, because their final
     * values are computed once during class initialization.
     */
    public static String mLocalExternalPath = "/sdcard";
    /**
     * With the default base, this is "/sdcard" followed by the fixed folder name and then
     * SystemConfig.custom. Every save path below extends it, e.g. radiolistIconPath adds
     * "/radio/icon" to the end.
     */
    public  static final String defaultSavePath = mLocalExternalPath+"/DUOMIFM"+ SystemConfig.custom;
    public static final String radiolistIconPath=defaultSavePath+"/radio/icon";
    public static final String downLoadAlbumPath=defaultSavePath+"/album";
    //xml cache path
    public static final String xmlCachePath=defaultSavePath+"/xml";
    //download path
    public static final String downloadPath=defaultSavePath+"/download";

    public static final String ReflectImage=".reflect";

    public static final String DEFAULTLOGINIPADR = "";
    //公钥的 exponent
    public static final String PUBLIC_KEY_E = "10001";

    //公钥的 modulus
    public static final String PUBLIC_KEY_N = "00d7270c21797b13108f3d78799fb21dc23326e5f39dfaead49c9e77d9341bde050c8eb66595c0b92e5495c640935325697c3c263b25037f783613dbbd4445d20657c334d07d2828987d018ac13e13a7d91395b3400794a0fae3516828e105c151b963e058c7eedba8c50245456a309a6129b5563e9d68d5a30e938e35c840a425";


}

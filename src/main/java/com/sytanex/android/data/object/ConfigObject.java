/*
 * Holds the app's locally saved settings as public fields; ManagePreference saves and loads each
 * of them by name in the file configobject. ManageData.initData builds one instance and calls
 * loadData, which replaces the initializer values below with stored ones. A field with no stored
 * key keeps its initializer.
 */
package com.sytanex.android.data.object;

import android.content.Context;

import com.sytanex.android.data.data.ManagePreference;

/**
 * @description 记录本地数据
 */
public class ConfigObject extends ManagePreference {
    /**
     * Field names are the preference keys, so renaming a field drops its stored value on the next
     * load.
     */
    public int bStartGuideNum = 0;
    public boolean txjyGuide = true;
    /**
     * Only String, Character, Charset, int/Integer, boolean/Boolean, Long and Float fields
     * persist; a field of another type added here is silently skipped.
     */
    public String VERSION_CODE = "";	//APP版本号
    /***************************************
     * 客户端配置数据
     ***************************************/
    public String CLIENT_NAME = "&client=android"; //客户端标志
    public String sCity = null; //当前城市
    public String sCityId = null;
    public String gpsCity = "";
    public String gpsCityId = "";
    public String myLongitude = "0"; //软件记录的当前地址经度
    public String myLatitude = "0"; //软件记录的当前地址纬度
    public String myHead = ""; //用户头像
    public String myNickname = ""; //用户昵称
    public String myXq_cover = ""; //记录当前小区
    public boolean bBuilderDataBase = true;    //第一次是否初始化数据库（Sqlite）
    public boolean bIsLogin = false;
    /**
     * Starts at -1 so it can be told apart from any login type stored as 0 or above.
     */
    public int iLoginType = -1;
    public int sLoginId = -1;    //登陆方式ID
    public String sSendMesName = ""; //上次登陆成功的名字
    public String sSendMesNameLoginKey = ""; //对应上次登陆名字的加密KEY（与sSendMesName成对）
    public String sLoginKey = ""; //登陆用KEY
    public String sLoginAccountUser = ""; //登陆个人用KEY
    public String sLoginAccountBus = ""; //登陆商户用KEY
    public int mLastLoginType = 0; //最后的使用的登陆方式（点击切换）
    public boolean bBrowserJsEnable = true;
    //打开时默认可使用FLash
    public boolean bBrowserFlashEnable = true;
    //打开时默认自动显示图片
    public boolean bBrowserAutoImageEnable = true;
    //设置默认打开网页时，支持多点触控
    public boolean bBrowserMultiPointTouchEnable = true;
    //是否开启音乐
    public boolean bIsVoice = false;
    //当前切换的小区
    public String sCommunity = null;
    public String sCommunityId = null;
    public String sLongitude = null; //当前的经纬度
    public String sLatitude = null;
    public String sXq_cover = "";
    public String myCommunity = null;
    public String myCommunityId = null;
    public String myCity = null;
    public String myCityId = null;
    public String myMoblie = "";
    public String SLastStartTime = "";
    public String mLastMsgTime = ""; //最后消息传递时间
    /**
     * Kept as text; any code that needs a number has to parse it.
     */
    public String mScore_to_lottery = "10";
    //消息
    public String mUnreadManagementMsgIdMapString = null;
    public String mUnreadJuWeiHuiMsgIdMapString = null;
    public String mNeighborhoodMsgIdMapString = null;	//邻里空间
    //消息声提示 --WIFI
    public boolean mNoticeWifi = true;
    /******************************************************************
     * 构造方法
     *****************************************************************/
    public ConfigObject(Context context) {
        // The context has to reach ManagePreference, which uses it to open the preference file.
        super(context);
    }
}

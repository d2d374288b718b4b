/*
 * Collects the server endpoint addresses that the app's HTTP layer calls. Each one is built when
 * the class loads by appending a page path to the shared HOST prefix, so changing HOST moves every
 * endpoint at once. HttpConnectionUtil extends this class, so its subclasses can name these
 * constants without a class prefix.
 */
package com.elmevia.hxzts.net.http;

/**
 * Holds only public static final String constants and no behaviour. Each constant concatenates
 * compile-time constants, so the values are inlined into calling classes when they compile;
 * changing HOST means recompiling the code that uses these constants, not just this class.
 */
public class HttpConnCmd {
    /**
     * Base address ending in a slash. Every endpoint below appends a relative path with no leading
     * slash, and a few, such as the payment ones, add a subfolder segment before the page name.
     */
    public static final String HOST = "http://if.service.example/";
    //登录接口
    public static final String CONN_LOGINCLINET = HttpConnCmd.HOST + "LoginClient.aspx";
    //栏目
    public static final String CONN_CHANNELCLASS = HttpConnCmd.HOST + "TypeClass.aspx";
    //节目接口
    public static final String CONN_PROGRAM = HttpConnCmd.HOST + "ProgramList.aspx";
    //主题链接
    public static final String CONN_TOPIC = HttpConnCmd.HOST + "TopicList.aspx";
    //节目信息接口
    public static final String CONN_PRODUCTINFO = HttpConnCmd.HOST + "ProductInfo.aspx";
    //版本检查接口
    public static final String CONN_VERSIONCHECK = HttpConnCmd.HOST + "Versioncheck.aspx";
    //播放接口
    public static final String CONN_PLAYAUDIO = HttpConnCmd.HOST + "PlayDownAudio.aspx";
    //评论列表接口
    public static final String CONN_COMMEND = HttpConnCmd.HOST + "CommentsList.aspx";
    //电台接口
    public static final String CONN_RADIONOTE = HttpConnCmd.HOST + "zhitiao.aspx";
    //用户注册接口
    public static final String CONN_USERREGISTER = HttpConnCmd.HOST + "UserRegister.aspx";
    //意见反馈接口
    public static final String CONN_FEEDBACK = HttpConnCmd.HOST + "Feedback.aspx";
    //推荐下载接口
    public static final String CONN_SHARE = HttpConnCmd.HOST + "Share.aspx";
    //日志接口
    public static final String CONN_REPORT = HttpConnCmd.HOST + "ReportLog.aspx";
    //积分余额查询
    public static final String CONN_FINDINTEGRAL = HttpConnCmd.HOST + "FindIntegral.aspx";
    //冲值成功反馈积分
    public static final String CONN_FEERESULT = HttpConnCmd.HOST + "Fee_Success.aspx";
    //分享积分接口
    public static final String CONN_SHAREINTEGRAL = HttpConnCmd.HOST + "Alipay/ShareIntegral.aspx";
    //我的购买记录
    public static final String CONN_MYBUYLIST = HttpConnCmd.HOST + "MyBuy.aspx";
    //产品列表
    public static final String CONN_PRODUCTLIST = HttpConnCmd.HOST +"Productlist.aspx";
    //产品列表
    public static final String CONN_MAINCLASSLIST = HttpConnCmd.HOST + "ProductList_zq.aspx";
    //节目音频列表
    public static final String CONN_PRODUCTAUDIOLIST = HttpConnCmd.HOST + "ProductAudioList.aspx";
    //搜索结果接口
    public static final String CONN_SEARCH = HttpConnCmd.HOST + "Search.aspx";
    //猜你喜欢信息接口
    public static final String CONN_GUESSLIKE = HttpConnCmd.HOST + "Guessyoulike.aspx";
    //重置密码接口
    public static final String CONN_REPASSWORD = HttpConnCmd.HOST + "GetBackPassWord.aspx";
    //播放次数接口
    public static final String CONN_PLAYREPORT = HttpConnCmd.HOST + "PlayReport.aspx";
    //系列软件接口
    public static final String CONN_SOFTLIST = HttpConnCmd.HOST + "SoftList.aspx";
    //购买产品接口
    public static final String CONN_BUYPRODUCT = HttpConnCmd.HOST + "Alipay/BuyProduct.aspx";
    //查找各大支付宝
    public static final String CONN_SELECTALIPAY = HttpConnCmd.HOST + "Alipay/SelectAlipay.aspx";
    
}

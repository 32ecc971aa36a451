/*
 * Process-wide static holder for XMPP settings: server host and port, resource name, account
 * credentials, security, compression and debug flags, ping bookkeeping, and the current presence
 * status. Every field is static and many are mutable, so a change made by one component is seen by
 * all of them, with no synchronization.
 */
package com.garlero.xmpp;

/**
 * 保存XMPP账号信息、配置信息
 */
public class XMPPConfiguration
{
	// server
	public static String XMPP_HOST = "im.chat-host.example";
	/**
	 * Kept separate from XMPP_HOST for user search.
	 */
	public static String SEARCH_XMPP_HOST = "vjud.im.chat-host.example";
	public static int XMPP_PORT = 5222;
	public static String XMPP_RESOURCE_NAME = "CloudCC For Android";
	
	/**
	 * Default values; setUserName and setPsd replace them for the rest of the process.
	 */
	public static String XMPP_USERNAME = "100003";//用户名
	public static String XMPP_PASSWORD = "YOUR_XMPP_PASSWORD";
	// 是否开起安全模式
	public static boolean useSecurityMode = false;
	// 传输是否压缩
	public static boolean useCompression = false;
	// 是否开起debug模式
	public static boolean debuggerEnabled  = false;
    
    /**
     * These accessors read and write the same public fields, so direct writes and setter calls
     * behave the same.
     */
    public static String getUserName()
    {
        return XMPP_USERNAME;
    }
    
    public static String getPassWord()
    {
        return XMPP_PASSWORD;
    }
    
    public static void setUserName(String username)
    {
        XMPP_USERNAME = username;
    }
    
    public static void setPsd(String psd)
    {
        XMPP_PASSWORD = psd;
    }
    
    // 发ping包后一定要收到包
    public static String pingMsgId = "";
    // 一定间隔内未收到ping包的个数
    public static int lostPingPackegcount = 0;
	public static final int XMPP_STATUS_REG = 1;
	public static final int XMPP_STATUS_AVAILABLE = 0;
	public static final int XMPP_STATUS_AWAY = 2;
	public static final int MAX_LOST_PACKAGE_COUNT = 3;
	public static final int PING_PERIOD = 40;// 心跳时间设置为40s
	
	/**
	 * Starts as XMPP_STATUS_AWAY until setXMPPStatus is called.
	 */
	private static int mXMPPStatus = XMPP_STATUS_AWAY;

	public static int getXMPPStatus()
	{
		return mXMPPStatus;
	}

	/**
	 * Not checked against the three status constants, so any int is stored.
	 */
	public static void setXMPPStatus(int xmppStatus)
	{
		mXMPPStatus = xmppStatus;
	}
}

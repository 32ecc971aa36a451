/*
 * Describes the device's data connection as a two-character code and maps such codes to status
 * icons. getNetworkType(Context) reads the active connection from ConnectivityManager and picks
 * one of the NETWORK_TYPE_ strings, which are TelephonyManager subtype numbers formatted with
 * "%02d". The String overloads split a combined value whose first two characters are that code and
 * whose rest is a mood text, and getNetworkImage turns a code back into a drawable resource id.
 * All members are static and share only the code constants.
 */
package com.garlero.xmpp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.garlero.yh95013.R;

public class NetworkType
{

    /**
     * Formatted with "%02d", -1 becomes "-1" and 0 becomes "00", so these codes are two characters
     * long and can be cut off with substring(0, 2).
     */
    public static String NETWORK_TYPE_UNKNOWN = String.format("%02d", -1);
    public static String NETWORK_TYPE_WIFI = String.format("%02d", 0);

    // 2G
    public static String NETWORK_TYPE_GPRS = String.format("%02d", TelephonyManager.NETWORK_TYPE_GPRS);
    public static String NETWORK_TYPE_EDGE = String.format("%02d", TelephonyManager.NETWORK_TYPE_EDGE);

    /**
     * A one-digit subtype such as 5 is padded to "05"; these mobile codes are what
     * getNetworkType(Context) returns and getNetworkImage matches.
     */
    public static String NETWORK_TYPE_UMTS = String.format("%02d", TelephonyManager.NETWORK_TYPE_UMTS);
    public static String NETWORK_TYPE_CDMA = String.format("%02d", TelephonyManager.NETWORK_TYPE_CDMA);
    public static String NETWORK_TYPE_EVDO_0 = String.format("%02d", TelephonyManager.NETWORK_TYPE_EVDO_0);
    public static String NETWORK_TYPE_EVDO_A = String.format("%02d", TelephonyManager.NETWORK_TYPE_EVDO_A);
    public static String NETWORK_TYPE_1xRTT = String.format("%02d", TelephonyManager.NETWORK_TYPE_1xRTT);

    public static String NETWORK_TYPE_HSDPA = String.format("%02d", TelephonyManager.NETWORK_TYPE_HSDPA);
    public static String NETWORK_TYPE_HSUPA = String.format("%02d", TelephonyManager.NETWORK_TYPE_HSUPA);
    public static String NETWORK_TYPE_HSPA = String.format("%02d", TelephonyManager.NETWORK_TYPE_HSPA);

    public static String NETWORK_TYPE_IDEN = String.format("%02d", TelephonyManager.NETWORK_TYPE_IDEN);


    /**
     * Takes the first two characters of a combined value as the network code, so "03busy" gives
     * "03"; null or anything shorter than two characters gives null.
     */
    public static String getNetworkType(String networkType)
    {
        if (networkType != null && networkType.length() >= 2)
        {
            return networkType.substring(0, 2);
        }
        else
        {
            return null;
        }

    }

    /**
     * Returns everything after the two-character code, so "03busy" gives "busy" and exactly "03"
     * gives an empty string; null or shorter input gives null.
     */
    public static String getMood(String networkType)
    {
        if (networkType != null && networkType.length() >= 2)
        {
            return networkType.substring(2);
        }
        else
        {
            return null;
        }
    }


    /**
     * 获取网络连接的TYPE
     *
     * @return 返回网络类型
     */
    public static String getNetworkType(Context context)
    {
        // Starts as unknown so that a missing ConnectivityManager leaves the result at "-1" rather
        // than null.
        String netType = NETWORK_TYPE_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Having no active network also reports unknown; the else branch below sets the same
            // value explicitly.
            if (netInfo != null)
            {
                // Wi-Fi
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    // Any Wi-Fi connection yields "00" without looking at the subtype; only
                    // non-Wi-Fi connections are classified by subtype.
                    netType = NETWORK_TYPE_WIFI;
                }
                else
                {
                    // Each listed TelephonyManager subtype maps to its own formatted constant; any
                    // subtype not listed falls to the default and reports unknown.
                    switch (netInfo.getSubtype())
                    {
                        // 2G
                        case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                        {
                            netType = NETWORK_TYPE_GPRS;

                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                        {
                            netType = NETWORK_TYPE_EDGE;
                            break;
                        }
                        // 3G
                        case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                        {
                            netType = NETWORK_TYPE_UMTS;

                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                        {
                            netType = NETWORK_TYPE_CDMA;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                        {
                            netType = NETWORK_TYPE_EVDO_0;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                        {
                            netType = NETWORK_TYPE_EVDO_A;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                        {
                            netType = NETWORK_TYPE_1xRTT;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                        {
                            netType = NETWORK_TYPE_HSDPA;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                        {
                            netType = NETWORK_TYPE_HSUPA;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                        {
                            netType = NETWORK_TYPE_HSPA;
                            break;
                        }
                        case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                        {
                            netType = NETWORK_TYPE_IDEN;
                            break;
                        }
                        default:
                        {
                            netType = NETWORK_TYPE_UNKNOWN;
                            break;
                        }
                    }
                }
            }
            else
            {
                netType = NETWORK_TYPE_UNKNOWN;
            }

        }
        return netType;
    }

    public static int getNetworkImage(String networkType)
    {
        // Defaults to the unknown icon, so any string that matches none of the branches below,
        // such as "-1" or a value like "03busy" that was not cut down to its two-character code,
        // also gets network_unknow.
        int res = R.drawable.network_unknow;
        if (networkType == null || networkType == NetworkType.NETWORK_TYPE_UNKNOWN)
        {
            // 无网络
            res = R.drawable.network_unknow;
        }
        else
        {
            // Wi-Fi gets its own icon; GPRS and EDGE share network_edge, and the remaining listed
            // mobile codes all get network_3g.
            if (networkType.equals(NetworkType.NETWORK_TYPE_WIFI))
            {
                res = R.drawable.network_wifi;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_GPRS))
            {
                res = R.drawable.network_edge;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_EDGE))
            {
                res = R.drawable.network_edge;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_UMTS))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_CDMA))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_EVDO_0))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_EVDO_A))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_1xRTT))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_HSDPA))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_HSUPA))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_HSPA))
            {
                res = R.drawable.network_3g;
            }
            else if (networkType.equals(NetworkType.NETWORK_TYPE_IDEN))
            {
                res = R.drawable.network_3g;
            }

            else if (networkType.equals(NetworkType.NETWORK_TYPE_HSUPA))
            {
                res = R.drawable.network_3g;
            }
        }
        return res;
    }


}

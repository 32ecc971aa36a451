/*
 * Turns response strings from the XMPP web service into result objects: each method pulls named
 * values out of the raw text with the inherited getRegexParameter and copies them into a
 * ResponseResult, a list of ContactEntity, or a VCardItem. The methods share no state and can be
 * called in any order; getMatchedContacts is the only one that decodes and splits a packed payload
 * before building objects.
 */
package com.garlero.xmpp.http;

import android.text.TextUtils;
import android.util.Log;

import com.garlero.common.EncryptUtil;
import com.garlero.common.Util;
import com.garlero.xmpp.XMPPConfiguration;
import com.garlero.xmpp.user.VCardItem;
import com.garlero.yunhao.entity.ContactEntity;
import com.garlero.yunhao.xml.GeneralParseXml;

import java.util.ArrayList;

public class ParseXmppWebservice extends GeneralParseXml
{
    // 上传通讯录后的解析
    public ResponseResult getUploadContactsResult(String resultStr)
    {

        ResponseResult responseResult = new ResponseResult();

        // The code field goes through strToInt and status stays as the raw extracted string;
        // getSetVcardResult below reads the same two fields the same way.
        responseResult.setCode(strToInt(getRegexParameter(resultStr, "code")));
        responseResult.setStatus(getRegexParameter(resultStr, "status"));
        return responseResult;
    }

    // 上传Vcard后的解析
    public ResponseResult getSetVcardResult(String resultStr)
    {
        ResponseResult responseResult = new ResponseResult();
        responseResult.setCode(strToInt(getRegexParameter(resultStr, "code")));
        responseResult.setStatus(getRegexParameter(resultStr, "status"));
        return responseResult;
    }


    // 获取匹配好友
    public ArrayList<ContactEntity> getMatchedContacts(String resultStr)
    {
        ArrayList<ContactEntity> presentFriends = new ArrayList<ContactEntity>(2);

        // The matched friends arrive packed and encoded in one friendsvalue field, so it must be
        // decoded before it can be split.
        String contencts = getRegexParameter(resultStr, "friendsvalue");

        try
        {
            contencts = EncryptUtil.desDecode(contencts);

        } catch (Exception e)
        {
            e.printStackTrace();
            // A decoding failure yields an empty list rather than an exception, so callers cannot
            // tell a failure from having no matches.
            return presentFriends;
        }

        if (XMPPConfiguration.debuggerEnabled == true)
        {
            Log.v("getFriendsResult",
                    new StringBuilder().append("getFriendsResult:").append(contencts).toString());
        }

        // Records are separated by '|' and fields within a record by '$', so "a$b$3|c$d$1" gives
        // two records of three fields each.
        String[] contenctIterms = contencts.split("\\|");



        for (String contact : contenctIterms)
        {

            if (contact == null)
            {
                continue;
            }


            String[] iterms = contact.split("\\$");
            // Records with fewer than three fields are dropped; any fields after the third are
            // ignored.
            if (iterms.length < 3)
            {
                continue;
            }

            String uNumber = iterms[0];
            String pNumber = iterms[1];
            String status = iterms[2];
            // A non-numeric status counts as 0, so such a record is never kept.
            int userStatus = 0;
            if (Util.isNumeric(status))
            {
                userStatus = Integer.parseInt(status);
            }

            if (!TextUtils.isEmpty(uNumber) && !TextUtils.isEmpty(pNumber))
            {


                // Only status 3 with both numbers non-empty becomes a contact; in the example
                // above only the first record, a and b, is added.
                if (userStatus == 3)
                {
                    ContactEntity userInformation = new ContactEntity(ContactEntity.TYPE_XMPP);
                    userInformation.setUNumber(uNumber);
                    userInformation.setPNumber(pNumber);
                    presentFriends.add(userInformation);
                }

            }
        }


        return presentFriends;
    }

    // 获取Vcard
    public VCardItem getVcardResult(String resultStr)
    {
        VCardItem vCardItem = new VCardItem();

        // Each vCard field is extracted independently; autoroster is the only one converted to an
        // int.
        vCardItem.setAutoroster(strToInt(getRegexParameter(resultStr, "autoroster")));
        vCardItem.setNickname(getRegexParameter(resultStr, "nickname"));
        vCardItem.setPhoto(getRegexParameter(resultStr, "photo"));
        vCardItem.setEmail(getRegexParameter(resultStr, "email"));
        vCardItem.setMood(getRegexParameter(resultStr, "mood"));
        vCardItem.setRegphone(getRegexParameter(resultStr, "regphone"));

        return vCardItem;
    }
}

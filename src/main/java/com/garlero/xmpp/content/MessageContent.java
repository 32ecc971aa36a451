/*
 * Holds one message in the cvttmessage XML layout and serializes it with toCvttXml. The output has
 * the type, sender name and uid, one to element per recipient, then content, attachment, remark,
 * status and audio time. Every text field starts as an empty string, so an unset field yields an
 * empty element. ParseMessageContentXmlHandler fills an instance from received XML.
 */
package com.garlero.xmpp.content;

import com.garlero.xmpp.XMPPConfiguration;

import java.util.Vector;

public class MessageContent {

    public static final String MSG_TYPE_NORMAL = "MSG_NORMAL";
    public static final String MSG_TYPE_AUDIO = "MSG_AUDIO";
    public static final String MSG_TYPE_IMAGE = "MSG_IMAGE";
    public static final String MSG_TYPE_SMS = "MSG_SMS";
    public static final String MSG_TYPE_SMS_REPORT = "MSG_SMS_REPORT";



    /**
     * Fixed addresses on the configured XMPP host, built once when the class loads.
     */
    public static final String SMS_CENTER = "95013013900000001@"+XMPPConfiguration.XMPP_HOST;
    public static final String SMS_TO_IVR = "95013013900000011@"+XMPPConfiguration.XMPP_HOST;

    /**
     * Placeholders in order: type, from name, from uid, the joined to elements, content,
     * attachment, remark, status, audio time.
     */
    private String contentXml = "<cvttmessage version=\"1.0\"><type>%s</type>" +
            "<from name=\"%s\" uid=\"%s\" />" +
            "%s" +
            "<content><![CDATA[%s]]></content>" +
            "<attachment><![CDATA[%s]]></attachment>" +
            "<remark><![CDATA[%s]]></remark>" +
            "<status>%s</status>" +
            "<audiotime><![CDATA[%s]]></audiotime>" +
            "</cvttmessage>";

    private String toNodeXml = "<to name=\"%s\" uid=\"%s\" />";

    private String type ="";
    private String fromName="";
    private String fromUid="";
    private Vector<UserNode> toList;

    private String content="";
    private String attachment ="";
    private String remark = "";

    private String status = "";

    private String audioTime = "";


    /**
     * Values are inserted as given. A field set to null prints as the word null, because
     * String.format renders null that way. Example: recipients (a, 1) and (b, 2) produce <to
     * name="a" uid="1" /><to name="b" uid="2" /> between the from element and the content element.
     */
    public String toCvttXml(){
        StringBuilder  sbToList = new StringBuilder("");
        // A null or empty list contributes no to elements.
        if(toList != null)
        {
            if(toList.size() > 0)
            {
                for(int i=0; i<toList.size(); i++)
                {
                    String toNode = String.format(toNodeXml, toList.get(i).getToname(), toList.get(i).getUid());
                    sbToList.append(toNode);
                }

            }
        }


        String  toXml = String.format(contentXml, type, fromName, fromUid, sbToList.toString(), content, attachment, remark, status, audioTime);

        return toXml;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public Vector<UserNode> getToList()
    {
        return toList;
    }

    public void setToList(Vector<UserNode> toList)
    {
        this.toList = toList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

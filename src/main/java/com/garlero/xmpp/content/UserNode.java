package com.garlero.xmpp.content;

/**
 * cvttmessage中的一个接收者：&lt;to name="" uid="" /&gt;
 */
public class UserNode
{
    private String toname = "";
    private String uid = "";

    public String getToname()
    {
        return toname;
    }

    public void setToname(String toname)
    {
        this.toname = toname;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }
}

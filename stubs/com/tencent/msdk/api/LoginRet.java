package com.tencent.msdk.api;

import com.tencent.msdk.consts.EPlatform;

import java.util.Vector;

/**
 * Stand-in for the Tencent MSDK sign-in service's login record. A fresh one is not logged in.
 */
public class LoginRet {
    public int flag = -1;
    public String desc = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public int platform = EPlatform.ePlatform_None.val();
    public Vector<TokenRet> token = new Vector<TokenRet>();

    /**
     * The QQ (type 1) or WeChat (type 3) access token.
     */
    public String getAccessToken() {
        for (TokenRet tr : token) {
            if (tr.type == 1 || tr.type == 3) {
                return tr.value;
            }
        }
        return "";
    }

    void copyTo(LoginRet out) {
        out.flag = flag;
        out.desc = desc;
        out.open_id = open_id;
        out.pf = pf;
        out.pf_key = pf_key;
        out.platform = platform;
        out.token = new Vector<TokenRet>(token);
    }
}

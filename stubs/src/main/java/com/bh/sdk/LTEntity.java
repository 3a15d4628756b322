/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project: the signed-in account.
 */
package com.bh.sdk;

public class LTEntity {
    private final String uid, token, gameid, channelid;

    public LTEntity(String uid, String token, String gameid, String channelid) {
        this.uid = uid;
        this.token = token;
        this.gameid = gameid;
        this.channelid = channelid;
    }

    public String getUid() { return uid; }

    public String getToken() { return token; }

    public String getGameid() { return gameid; }

    public String getChannelid() { return channelid; }
}

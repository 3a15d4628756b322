/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project: a role report.
 */
package com.bh.sdk;

public class RoleInfo {
    String sendtype, playerid, rolename, rolelevel, viplevel, serverid, servername, laborunion,
            roleCreateTime, roleLevelMTime, extension;

    public void setSendtype(String v) { sendtype = v; }

    public void setPlayerid(String v) { playerid = v; }

    public void setRolename(String v) { rolename = v; }

    public void setRolelevel(String v) { rolelevel = v; }

    public void setViplevel(String v) { viplevel = v; }

    public void setServerid(String v) { serverid = v; }

    public void setServername(String v) { servername = v; }

    public void setLaborunion(String v) { laborunion = v; }

    public void setRoleCreateTime(String v) { roleCreateTime = v; }

    public void setRoleLevelMTime(String v) { roleLevelMTime = v; }

    public void setExtension(String v) { extension = v; }

    @Override
    public String toString() {
        return "sendtype=" + sendtype + " playerid=" + playerid + " rolename=" + rolename + " rolelevel=" + rolelevel
                + " viplevel=" + viplevel + " serverid=" + serverid + " servername=" + servername
                + " laborunion=" + laborunion + " roleCreateTime=" + roleCreateTime
                + " roleLevelMTime=" + roleLevelMTime + " extension=" + extension;
    }
}

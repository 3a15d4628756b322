// Stand-in for the operator SDK's game role record, with the fields the game fills.
package com.joypie.operators;

public class GameRole {
    public String id;
    public int level;
    public String name;
    public int serverId;
    public String serverName;
    public int vip;
    public int yuanbao;
    public String guildName;
}

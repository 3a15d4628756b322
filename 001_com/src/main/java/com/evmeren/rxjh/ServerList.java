package com.evmeren.rxjh;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The server list from the cfg server, as JSON:
 * {"versionMajor":"1.0","versionInner":"100","servers":[{"id":1,"name":"..","ip":"..","port":"..",
 * "group":1,"state":1}]}. An empty "servers" array parses as an empty list.
 */
public class ServerList {
	public static class ServerInfo {
		public String m_name;
		public String m_ip;
		public String m_port;
		public int m_id;
		public int m_group;
		public int m_state;
	}

	public ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
	public String versionMajor = "";
	public String versionInner = "";

	/** Fills the list from the text; false, with the list left as it was, when the text is not a list. */
	public boolean parse(String text) {
		try {
			JSONObject root = new JSONObject(text);
			JSONArray servers = root.getJSONArray("servers");
			ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
			for (int i = 0; i < servers.length(); i++) {
				JSONObject o = servers.getJSONObject(i);
				ServerInfo info = new ServerInfo();
				info.m_id = o.getInt("id");
				info.m_name = o.getString("name");
				info.m_ip = o.getString("ip");
				info.m_port = o.getString("port");
				info.m_group = o.optInt("group");
				info.m_state = o.optInt("state");
				list.add(info);
			}
			versionMajor = root.optString("versionMajor");
			versionInner = root.optString("versionInner");
			serverList = list;
			return true;
		} catch (Exception e) {
			Log.i(GameView.TAG, "ServerList.parse failed. " + e.toString());
			return false;
		}
	}

	/** Adds the other list's servers after these. */
	public void merge(ServerList other) {
		serverList.addAll(other.serverList);
	}

	public void dump() {
		Log.i(GameView.TAG, "ServerList version " + versionMajor + "(" + versionInner + ")");
		for (ServerInfo info : serverList) {
			Log.i(GameView.TAG, "  " + info.m_id + " " + info.m_name + " " + info.m_ip + ":" + info.m_port
					+ " group " + info.m_group + " state " + info.m_state);
		}
	}
}

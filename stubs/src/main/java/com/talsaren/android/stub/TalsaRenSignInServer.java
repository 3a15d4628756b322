/*
 * Stand-in for the account SDK's sign-in server, which is not part of this project. An in-process
 * account registry: the first sign-in of an account registers it with its password, later ones must
 * give the same password. Answers as the server's JSON: code 0 with user_id and token, else an error.
 */
package com.talsaren.android.stub;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class TalsaRenSignInServer {

    private static final HashMap<String, String[]> sAccounts = new HashMap<String, String[]>(); // account -> {password, user id}

    public static synchronized String login(String account, String password) {
        String[] entry = sAccounts.get(account);
        if (entry == null) {
            entry = new String[] {password, String.valueOf(100001 + sAccounts.size())};
            sAccounts.put(account, entry);
        }
        try {
            JSONObject answer = new JSONObject();
            if (!entry[0].equals(password)) {
                return answer.put("code", -2).put("message", "Wrong password").toString();
            }
            return answer.put("code", 0).put("message", "Login success").put("user_id", entry[1])
                    .put("user_name", account).put("token", UUID.randomUUID().toString()).toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

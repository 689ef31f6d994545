package cz.eldelor;

import com.google.gson.JsonParser;

/**
 * Test helper, not part of the app: what happens on the provider's side outside this app (the
 * registration web page, another device of the account), done through the replacement server's
 * own API as such a client would.
 */
final class AccountWeb {

    private final String sessionKey;

    /** A client with the serial number sn, signed in to the demo account. */
    AccountWeb(String sn) throws Exception {
        this(sn, "demo@example.com", "demo1234");
    }

    AccountWeb(String sn, String username, String password) throws Exception {
        sessionKey = new JsonParser().parse(AppTestBase.call(null, "POST", "/register", "sn=" + sn + "&device_type=web")).getAsJsonObject()
                .get("session_key").getAsString();
        AppTestBase.call(sessionKey, "POST", "/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}");
    }

    /** Attaches this client's device to a contract, as the registration page does for a phone. */
    AccountWeb attachTo(String contractCode) throws Exception {
        AppTestBase.call(sessionKey, "POST", "/devices", "{\"contract_code\":\"" + contractCode + "\"}");
        return this;
    }

    /** Removes a device of the account, as its owner does from another device. */
    void removeDevice(long id) throws Exception {
        AppTestBase.call(sessionKey, "DELETE", "/devices/" + id, null);
    }
}

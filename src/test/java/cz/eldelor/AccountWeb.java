package cz.eldelor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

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
        sessionKey = call("POST", "/register", "sn=" + sn + "&device_type=web", null).getAsJsonObject()
                .get("session_key").getAsString();
        call("POST", "/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}", sessionKey);
    }

    /** Attaches this client's device to a contract, as the registration page does for a phone. */
    AccountWeb attachTo(String contractCode) throws Exception {
        call("POST", "/devices", "{\"contract_code\":\"" + contractCode + "\"}", sessionKey);
        return this;
    }

    /** Removes a device of the account, as its owner does from another device. */
    void removeDevice(long id) throws Exception {
        call("DELETE", "/devices/" + id, null, sessionKey);
    }

    private static JsonElement call(String method, String path, String body, String key) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection();
        c.setRequestMethod(method);
        if (key != null) {
            c.setRequestProperty("X-SessionKey", key);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            return new JsonParser().parse(data.toString("UTF-8"));
        }
    }
}

package net.evberen.app.reggiotv.entity;

/**
 * Body that registers the device's push token with the backend.
 */
public class TokenForm {

    private final String token;

    public TokenForm(String token) {
        this.token = token;
    }
}

/*
 * Login and password of the player, sent with every remote call as HTTP Basic credentials.
 */
package com.jalrero.race2d.core.player;

public class Credentials {

    private final String login;
    private final String password;

    public Credentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Empty means that the login or the password is an empty string, as saved after a logout.
     */
    public boolean isEmpty() {
        return login.isEmpty() || password.isEmpty();
    }
}

/*
 * Account that the server answers to an authentication request; JSON binds it through the getters
 * and setters below.
 */
package com.jalrero.race2d.core.player;

public class User {

    private String login;
    private String city;
    /**
     * False until the account is confirmed by email.
     */
    private boolean valid;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}

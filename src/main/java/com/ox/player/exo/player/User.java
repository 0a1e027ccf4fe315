/*
 * Holds one user's id, name and avatar as given to the constructor; with no setters, these values
 * never change afterwards.
 */
package com.ox.player.exo.player;

/** A user of the title bar's user list. */
public class User {
    private String userId;
    private String name;
    private String avatar;

    public User(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}

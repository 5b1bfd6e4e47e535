/*
 * Holds one profile's name and numeric ID as a plain pair. The no-argument constructor leaves the
 * name null and the ID zero.
 */
package com.sylavel.xsel.settings;

public class ProfileListItem {

    private String profileName = null;
    private long profileID = 0;


    public ProfileListItem() {
    }

    public ProfileListItem(String name, long id) {
        profileName = name;
        profileID = id;
    }


    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String name) {
        profileName = name;
    }

    public long getProfileID() {
        return profileID;
    }

    public void setProfileID(long id) {
        profileID = id;
    }
}

/*
 * Models a group by id, name and email, with a flag for whether the current signer is a member. It
 * also keeps a static list of the user's groups that every caller shares. getUserGroups and
 * getGroupForId return null until setUserGroups has been called.
 */
package com.renbedex.sdk.preparation;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class Group {

    public static final String SELECTED_GROUP_ID_KEY = "selectedGroupId";

    private String id;
    private String email;
    private String name;
    private boolean isCurrentSignerMember;
    /**
     * Static, so a single list is shared by all callers; it is null until setUserGroups sets it.
     */
    private static java.util.List<Group> userGroups;

    public Group() {

    }

    public Group(String id, String name, String email, boolean isCurrentSignerMember) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.isCurrentSignerMember = isCurrentSignerMember;
    }

    @Nullable
    public static java.util.List<Group> getUserGroups() {
        return userGroups;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public boolean isCurrentSignerMember() {
        return isCurrentSignerMember;
    }


    /**
     * Linear search that returns the first group whose id matches, so with duplicate ids the later
     * groups are never returned.
     */
    @Nullable
    public static Group getGroupForId(String id) {
        if (userGroups == null) {
            return null;
        }
        for (Group group : userGroups) {
            if (group.id.equals(id)) {
                return group;
            }
        }
        return null;
    }

    public static void setUserGroups(java.util.List<Group> userGroups) {
        Group.userGroups = userGroups;
    }

}

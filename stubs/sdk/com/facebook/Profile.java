// Stand-in for the Facebook SDK's com.facebook.Profile: the logged-in user's public profile and the
// process-wide "current" profile. Setting it notifies every ProfileTracker.
package com.facebook;

import java.util.Objects;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    /** Also a test hook: a profile that arrives after login (the device fetches it later). */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (!Objects.equals(old, profile)) {
            ProfileTracker.dispatch(old, profile);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile p = (Profile) o;
        return Objects.equals(id, p.id) && Objects.equals(name, p.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}

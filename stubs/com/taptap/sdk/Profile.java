// Stand-in for the TapTap SDK's Profile (not the real TapTap SDK): the signed-in user's name.
package com.taptap.sdk;

public class Profile {
    private final String name;

    Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

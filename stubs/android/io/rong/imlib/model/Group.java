/*
 * Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.Group (RongCloud's SDK is not served).
 * A group as the chat kit shows it: id, name and avatar.
 */
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Only the id is readable in this stub; the SDK's Group also gives the name and avatar.
 */
public class Group {

    private final String id;
    private final String name;
    private final Uri portraitUri;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }
}

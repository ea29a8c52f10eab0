/*
 * Stand-in for RongCloud IMLib 2.x io.rong.imlib.model.MessageContent (RongCloud's SDK is not served).
 * Base of every message body. Bodies are Parcelable: each subclass writes its own fields and has a CREATOR.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}

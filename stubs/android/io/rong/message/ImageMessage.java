/*
 * Stand-in for RongCloud IMLib 2.x io.rong.message.ImageMessage (RongCloud's SDK is not served).
 * An image body: thumbnail and local image URIs, full-size flag and a free extra string.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * Only extra is readable in this stub; the SDK also exposes the thumbnail, local and remote URIs.
 */
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private boolean full;
    private String extra;

    private ImageMessage(Uri thumUri, Uri localUri, boolean full) {
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.full = full;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        return new ImageMessage(thumUri, localUri, isFull);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumUri, flags);
        dest.writeParcelable(localUri, flags);
        dest.writeInt(full ? 1 : 0);
        dest.writeString(extra);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage message = new ImageMessage(in.<Uri>readParcelable(Uri.class.getClassLoader()),
                    in.<Uri>readParcelable(Uri.class.getClassLoader()), in.readInt() == 1);
            message.extra = in.readString();
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}

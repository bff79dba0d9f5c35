/*
 * Carries no data: writeToParcel writes nothing and describeContents reports no special contents,
 * so instances are told apart only by object identity.
 */
package net.mivorio.dev710226.app829095;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that the audio player sends with its Paused broadcast; the player is not part of this
 * app.
 */
public class AudioItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

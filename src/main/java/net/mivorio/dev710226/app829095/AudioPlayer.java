/*
 * A holder for the State enum; the class itself has no fields or behaviour of its own.
 */
package net.mivorio.dev710226.app829095;

/**
 * The states that the audio player broadcasts; InterstitialHelperBase.AudioServiceReceiver reads
 * them. The player itself is not part of this app.
 */
public class AudioPlayer {

    public enum State {
        Preparing, Playing, Paused, Stopped
    }
}

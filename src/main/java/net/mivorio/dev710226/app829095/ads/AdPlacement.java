/*
 * A single-value enum, so CONTENT is the only placement a caller can name.
 */
package net.mivorio.dev710226.app829095.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
    CONTENT
}

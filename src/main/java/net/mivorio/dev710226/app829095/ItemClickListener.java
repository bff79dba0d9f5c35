/*
 * A single-method callback; position is the adapter position at the moment of the tap.
 */
package net.mivorio.dev710226.app829095;

/**
 * Receives a tap on an index screen's thumbnail, with its adapter position.
 */
public interface ItemClickListener {

    void onItemClick(int position);
}

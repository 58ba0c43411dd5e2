/*
 * Lets a drag callback ask whether an item may move from one adapter position to another.
 */
package com.galtenor.kxqp.community.listerner;

public interface ItemMoveListener {

    boolean canMove(int fromPosition, int toPosition);
}

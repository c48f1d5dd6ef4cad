/*
 * Describes one index entry by its display text and whether it is first.
 */
package com.quatezo.powerupfpv.stickyindex;

public interface Initial {

    boolean isFirst();

    String getText();
}

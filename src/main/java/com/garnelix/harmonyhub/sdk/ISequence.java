/*
 * A read-only view of a sequence: its name and id.
 */
package com.garnelix.harmonyhub.sdk;

public interface ISequence {
    String getName();

    String getId();
}

/*
 * Empty marker interface with no members, so it imposes no contract.
 */
package com.garnelix.harmonyhub.sdk.core.config;

public interface Sensor {
}

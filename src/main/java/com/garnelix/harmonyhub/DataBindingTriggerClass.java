/*
 * Declares an empty public class with no fields or methods.
 */
package com.garnelix.harmonyhub;

public class DataBindingTriggerClass {
}

/*
 * Stand-in for the maker's sign-in library (not served): the base of its social-client listeners;
 * nothing calls a member of it.
 */
package com.garnelix.lip.ui.social.listeners;

public interface SocialClientListener {
}

/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists: the delegate
 * that the app may hand to OpenFeint.initialize. The app calls none of its members.
 */
package com.openfeint.api;

public abstract class OpenFeintDelegate {
}

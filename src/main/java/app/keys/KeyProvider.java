/*
 * Extends KeyMatcher with a getter that supplies this object's own key string.
 */
package app.keys;

public interface KeyProvider extends KeyMatcher {
    String getKey();
}

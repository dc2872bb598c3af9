/*
 * Single-method contract that decides whether two key strings count as a match.
 */
package app.keys;

public interface KeyMatcher {
    boolean matches(String key1, String key2);
}

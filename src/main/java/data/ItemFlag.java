/*
 * Two marks, favourite and lock, with no data or behaviour of their own.
 */
package data;

/** The marks a user can set on a channel or category. */
public enum ItemFlag {
    FAVORITE,
    LOCK
}

/* The ad SDK's load result (not served), as BitmapSource names it: only a type argument, whose
 * members nothing calls. */
package app.services;

public class LoadResult<T> {
}

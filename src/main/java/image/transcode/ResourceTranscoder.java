package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

/**
 * Converts resources of one type to resources of another type.
 *
 * @param <Z> The type of resource that will be transcoded from.
 * @param <R> The type of resource that will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {

  /**
   * Transcodes the given resource and returns a transcoded resource of the given type, or null if
   * the input type is not supported.
   *
   * @param toTranscode The resource to transcode.
   * @param options Options to load/read image.
   */
  @Nullable Resource<R> transcode(@NonNull Resource<Z> toTranscode,
      @NonNull Options options);
}

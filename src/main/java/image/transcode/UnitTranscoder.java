/*
 * Identity transcoder that returns its input resource unchanged; one shared instance serves every
 * type through get.
 */
package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;

/** An {@link ResourceTranscoder} that simply returns the input resource. */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  private static final UnitTranscoder<?> instance = new UnitTranscoder<>();

  public static <Z> ResourceTranscoder<Z, Z> get() {
    // The unchecked cast is harmless because transcode never inspects or converts Z.
    return (ResourceTranscoder<Z, Z>) instance;
  }

  @Nullable
  @Override
  public Resource<Z> transcode(@NonNull Resource<Z> toTranscode,
      @NonNull Options options) {
    return toTranscode;
  }
}

package android.common.integration;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * A simple model loader for fetching images from the app's assets.
 */
public class AssestModelLoader implements ModelLoader<String, InputStream> {

  private Context mContext;
  /**
   * Static, so each constructor call overwrites the id for all loaders and for the factory.
   */
  private static String sId;
  public AssestModelLoader(Context context, String id) {
    mContext = context;
    sId = id;
  }
  @Override
  public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
    // Width and height are ignored; the model is the asset id.
    return new AssestDatafetcher(mContext, model);
  }

  /**
   * The default factory for {@link AssestModelLoader}s.
   */
  public static class AssestFactory implements ModelLoaderFactory<String, InputStream> {
    @Override
    public void teardown() {
      // Do nothing.
    }

    @Override
    public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory factories) {
      // Passes the shared static id, not anything derived from the request.
      return new AssestModelLoader(context, sId);
    }
  }
}

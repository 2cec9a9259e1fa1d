/*
 * Glide data fetcher that opens the bundled asset named by the id plus .jpg and returns its
 * stream. The stream is kept in a field so that cleanup, which Glide calls after decoding, can
 * close it. The asset id is also what getId returns, and Glide uses that value as the cache key.
 */
package android.common.integration;

import android.content.Context;
import android.content.res.AssetManager;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Retrieves the {@link InputStream} of the ".jpg" asset with the given id.
 */
public class AssestDatafetcher implements DataFetcher<InputStream> {
    protected static final String ANDROID_ASSET = "android_asset";
    private Context mContext;
    private String assestId;
    private final AssetManager assetManager;
    private InputStream is;

    public AssestDatafetcher(Context mContext, String assestId){
        this.mContext = mContext;
        this.assestId = assestId;
        assetManager = this.mContext.getAssets();
    }
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        is = assetManager.open(assestId + ".jpg");
        return is;
    }

    @Override
    public void cleanup() {
        // Null when loadData never ran or failed to open the asset.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getId() {
        return assestId;
    }

    @Override
    public void cancel() {
        // Do nothing.
    }
}

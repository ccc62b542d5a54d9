package base;

import androidx.annotation.NonNull;

import adapter.AdnAdapter;
import init.InitCallback;
import init.InitError;

/**
 * One ad network as the SDK registers it: its id, its SDK init and the class of its AdnAdapter.
 */
public abstract class AdPlatform {
    private volatile boolean initSucceed;

    public abstract void initPlatform(@NonNull InitCallback callback);

    public abstract int getAdPlatformId();

    public abstract Class<? extends AdnAdapter> getShowAdapterClass();

    /**
     * Starts the network's SDK; once it has succeeded, later calls answer success at once.
     */
    public void init(final InitCallback callback) {
        if (initSucceed) {
            callback.onInitSuccess(getAdPlatformId());
            return;
        }
        initPlatform(new InitCallback() {
            @Override
            public void onInitSuccess(int platformId) {
                initSucceed = true;
                callback.onInitSuccess(platformId);
            }

            @Override
            public void onInitFailure(int platformId, @NonNull InitError error) {
                callback.onInitFailure(platformId, error);
            }
        });
    }

    public boolean isInitSucceed() {
        return initSucceed;
    }
}

package init;

import androidx.annotation.NonNull;

/**
 * Hears how a network's SDK init ended.
 */
public interface InitCallback {
    void onInitSuccess(int platformId);

    void onInitFailure(int platformId, @NonNull InitError error);
}

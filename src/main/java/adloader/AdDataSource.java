package adloader;

/**
 * Where a MIX loader pushes the price of its best ad for the TopOn custom adapter's C2S bid.
 */
public interface AdDataSource {
    void onSuccess(double usdPrice);

    void onFailed();

    void onUnReady();
}

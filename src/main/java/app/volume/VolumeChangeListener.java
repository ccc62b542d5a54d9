package app.volume;

/**
 * Told by VolumeObserver when the volume ratio changes.
 */
public interface VolumeChangeListener {
    void onVolumeChanged(float volumeRatio);
}

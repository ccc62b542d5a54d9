package app.volume;

/**
 * Turns the music stream's volume and its maximum into the ratio that VolumeObserver reports.
 */
public interface VolumeRatioProvider {
    float computeRatio(int volume, int maxVolume);
}

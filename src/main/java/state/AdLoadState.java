package state;

/**
 * Where an ActualAd's load stands.
 */
public enum AdLoadState {
    NOT_LOAD, LOAD_PENDING, LOAD_SUCCESS, LOAD_FAILED
}

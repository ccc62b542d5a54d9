package adapter;

/**
 * A further ad format a network may offer; none of the networks here creates one.
 */
public abstract class ExtraAdAdapter<T> extends NetworkAd<T> {

    public ExtraAdAdapter(AdConfig2 config) {
        super(config);
    }
}

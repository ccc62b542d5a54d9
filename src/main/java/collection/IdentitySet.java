package collection;

import java.util.HashSet;

/**
 * The set of synthetic platform keys a MIX round has covered.
 */
public class IdentitySet<E> extends HashSet<E> {
}

/*
 * Holds the bidding networks in one process-wide instance that init replaces whole; getInstance
 * returns null until init has run, and the volatile field lets other threads see a new manager at
 * once.
 */
package manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import registry.AdnEntry;

/**
 * The bidding networks of the mediation; none until the mediation is set up (init).
 */
public class MediationManager {

    private static volatile MediationManager instance;

    private final List<AdnEntry> adnEntries = new CopyOnWriteArrayList<>();

    public static MediationManager getInstance() {
        return instance;
    }

    public static synchronized MediationManager init(List<AdnEntry> entries) {
        MediationManager manager = new MediationManager();
        manager.adnEntries.addAll(entries);
        instance = manager;
        return manager;
    }

    public List<AdnEntry> getAdnEntries() {
        return adnEntries;
    }
}

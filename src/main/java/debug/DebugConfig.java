package debug;

/**
 * The analytics debug switch (extra logging); off unless set.
 */
public class DebugConfig {
    public static boolean enabled;
}

package ecpm;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EcpmUtils {

    /**
     * An eCPM to the cent (half up), the precision floors are sent with, so a paid value can be
     * compared with the floor it was loaded at.
     */
    public static double normalize(double ecpm) {
        return BigDecimal.valueOf(ecpm).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}

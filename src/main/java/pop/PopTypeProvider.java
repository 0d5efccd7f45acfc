/*
 * Picks the type from the device's local hour. 20:00 to 22:59 gives double coin, and at 23:00 it
 * is the default again.
 */
package pop;

import java.util.Calendar;

/**
 * Which pop bubble a task badge shows: double coins in the evening listening hours, the default otherwise.
 */
public class PopTypeProvider {
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_DOUBLE_COIN = 2;

    public static int getDefaultPopType() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 20 && hour < 23 ? TYPE_DOUBLE_COIN : TYPE_DEFAULT;
    }
}

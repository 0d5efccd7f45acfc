/*
 * getMaxCoin reads read_reward_max_coin through SPHelper, with 0 as the default.
 */
package sudu.reward;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reading reward: the most coins a reading session can still earn today.
 */
public class ReadRewardManager {
    public static int getMaxCoin() {
        return SPHelper.getInstance().getInt("read_reward_max_coin", 0);
    }
}

package app.reward;

/**
 * One day of the daily login reward: its coins and its row state (2 = today, unclaimed; 3 =
 * claimed).
 */
public class RewardItem {
    private int coins;
    /**
     * 0 until it is set; only 2 and 3 are given a meaning.
     */
    private int state;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

/*
 * Holds fixed tip and subscription product ID strings and maps between an ID and its array
 * position.
 */
package app.puzzle;

public class ProductIds {
    public static final String[] TIP_IDS = {"jigsaw.tip"};
    public static final String[] SUBSCRIPTION_IDS = {"weekly_a", "monthly_a", "yearly_a"};

    /**
     * Returns the ID's position in SUBSCRIPTION_IDS, e.g. "monthly_a" gives 1; an unknown or null
     * ID gives -1.
     */
    public static int indexOfSubscription(String productId){
        int index = 0;
        for (String id:SUBSCRIPTION_IDS){
            if(id.equals(productId)){
                return index;
            }else{
                index++;
            }
        }
        return -1;
    }

    public static String getTipId(int index){
        return TIP_IDS[index];
    }
    public static String getSubscriptionId(int index){
        return SUBSCRIPTION_IDS[index];
    }
}

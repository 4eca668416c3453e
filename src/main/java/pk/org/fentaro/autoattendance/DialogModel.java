package pk.org.fentaro.autoattendance;

/**
 * A teacher found while discovering for chat: the endpoint id to connect to and the advertised
 * name.
 */
public class DialogModel {
    /**
     * Both values are fixed at construction. The id is what a connection targets, and the name is
     * what gets shown.
     */
    private final String advertiserId, advertiserName;

    public DialogModel(String advertiserId, String advertiserName) {
        this.advertiserId = advertiserId;
        this.advertiserName = advertiserName;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }
}

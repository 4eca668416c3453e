package pk.org.fentaro.autoattendance;

/**
 * One chat message: the sender's name, the text, and whether this device sent it.
 */
public class ChatTeacherSideModel {
    /**
     * Both fields are final, so a message cannot change once built; make a new instance instead.
     */
    private final String name, message;
    private final boolean isMe;

    /**
     * isMe is true only for messages this device sent; the name is kept for either kind.
     */
    public ChatTeacherSideModel(String name, String message, boolean isMe) {
        this.name = name;
        this.message = message;
        this.isMe = isMe;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public boolean isMe() {
        return isMe;
    }
}

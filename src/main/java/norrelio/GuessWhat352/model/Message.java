/*
 * Holds a summary of one conversation with a friend: who it is with, their picture, the latest
 * text, when it was sent and how many messages are unread. All values are text that defaults to
 * the empty string.
 */
package norrelio.GuessWhat352.model;

/** The latest message of a conversation with a friend. */
public class Message {
    private String date_time = "";
    private String friend_id = "";
    private String friend_name = "";
    private String friend_pic = "";
    private String last_msg = "";
    /**
     * A count kept as text; Integer.parseInt on the default "" throws NumberFormatException, so
     * check for empty before parsing.
     */
    private String unread_count = "";
    private String player_id = "";

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriend_pic() {
        return friend_pic;
    }

    public void setFriend_pic(String friend_pic) {
        this.friend_pic = friend_pic;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public String getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }
}

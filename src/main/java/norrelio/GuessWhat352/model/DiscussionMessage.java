/*
 * Holds one message posted under a discussion topic, all as text defaulting to the empty string.
 * Unlike ChatMessage, it names its author by player_display_name and points to a topic through
 * discussion_topic_id rather than to a friend.
 */
package norrelio.GuessWhat352.model;

/** One message of a topic discussion. */
public class DiscussionMessage {
    private String player_id = "";
    private String player_display_name = "";
    private String player_profile_pic = "";
    /**
     * Time is kept as text and is not parsed or compared here.
     */
    private String date_time = "";
    private String msg = "";
    private String id = "";
    /**
     * Ties the message to its topic; RecentDiscussion uses the same field name for its topic id.
     */
    private String discussion_topic_id = "";

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getPlayer_display_name() {
        return player_display_name;
    }

    public void setPlayer_display_name(String player_display_name) {
        this.player_display_name = player_display_name;
    }

    public String getPlayer_profile_pic() {
        return player_profile_pic;
    }

    public void setPlayer_profile_pic(String player_profile_pic) {
        this.player_profile_pic = player_profile_pic;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDiscussion_topic_id(String discussion_topic_id) {
        this.discussion_topic_id = discussion_topic_id;
    }
}

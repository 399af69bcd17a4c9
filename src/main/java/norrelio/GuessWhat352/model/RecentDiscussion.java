/*
 * Holds one recent message together with the topic it belongs to: the topic's id and title, the
 * message text, its author's name, picture and id, and the send time. Every field is text
 * defaulting to the empty string, and getters return stored values unchanged.
 */
package norrelio.GuessWhat352.model;

/** A recent message of a topic discussion. */
public class RecentDiscussion {
    private String discussion_topic_id = "";
    private String discussion_topic_title = "";
    private String msg = "";
    private String player_display_name = "";
    private String player_profile_pic = "";
    /**
     * Time is text; it is not parsed or compared here.
     */
    private String date_time = "";
    private String player_id = "";
    /**
     * topic_id and discussion_topic_id are separate fields; setting one leaves the other
     * unchanged.
     */
    private String topic_id = "";

    public String getDiscussion_topic_id() {
        return discussion_topic_id;
    }

    public void setDiscussion_topic_id(String discussion_topic_id) {
        this.discussion_topic_id = discussion_topic_id;
    }

    public String getDiscussion_topic_title() {
        return discussion_topic_title;
    }

    public void setDiscussion_topic_title(String discussion_topic_title) {
        this.discussion_topic_title = discussion_topic_title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }
}

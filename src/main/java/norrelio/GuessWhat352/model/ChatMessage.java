/*
 * Holds one chat message as plain text fields, each starting as the empty string, so a getter
 * returns "" rather than null until a setter stores something else. The class has no logic: values
 * go in through setters and come out through getters unchanged.
 */
package norrelio.GuessWhat352.model;

/** One message of a chat with a friend. */
public class ChatMessage {
    /**
     * The player_ fields and the friend_ fields each hold an id, a name and a picture, one set for
     * each of the two parties.
     */
    private String id = "";
    private String player_id = "";
    private String player_name = "";
    private String player_profile_pic = "";
    /**
     * Kept as text in whatever form it was set; nothing here parses it, so ordering by time needs
     * parsing first.
     */
    private String date_time = "";
    private String msg = "";
    private String friend_id = "";
    private String friend_name = "";
    private String friend_profile_pic = "";
    /**
     * Stored as text rather than a boolean, so callers must compare its exact string value.
     */
    private String readed = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlayer_id() {
        return player_id;
    }

    public void setPlayer_id(String player_id) {
        this.player_id = player_id;
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name) {
        this.player_name = player_name;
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

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public void setFriend_profile_pic(String friend_profile_pic) {
        this.friend_profile_pic = friend_profile_pic;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }
}

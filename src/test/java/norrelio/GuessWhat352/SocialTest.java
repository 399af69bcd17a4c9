package norrelio.GuessWhat352;

import static java.util.Arrays.asList;
import static norrelio.GuessWhat352.QuizHubTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.fragments.Chating;
import norrelio.GuessWhat352.fragments.RecentTopicDiscussion;
import norrelio.GuessWhat352.fragments.TopicDiscussion;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

/** Friends, Messages with Chat, and topic discussions in Quiz, against the server stand-in, with player 1 signed in. */
@Config(qualifiers = "h1000dp")
public class SocialTest extends ServerTest {

    /**
     * Plus and LoginManager take their accounts through static setters, so clearing both after
     * each test means the next test starts with no Google or Facebook account unless it sets one.
     */
    @After
    public void signOut() {
        Plus.setAccount(null, null);
        LoginManager.setAccount(null, null);
    }

    /**
     * The action names the class whose receiver should react, and details is the message as a JSON
     * string. Idling the main looper afterwards delivers the broadcast and runs whatever the
     * receivers post, so the caller can check the screen straight away.
     */
    static void push(String action, String details) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("action", action).putExtra("message_details", details));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(Quiz quiz) {
        return column(view(quiz, R.id.friendListView), R.id.friendNameTxt);
    }

    /**
     * row is an index among the list's current child views, so the Button must be looked up again
     * after every refresh. That is why the tests call this again instead of holding on to one
     * Button.
     */
    static Button addBtn(Quiz quiz, int row) {
        return ((ViewGroup) view(quiz, R.id.friendListView)).getChildAt(row).findViewById(R.id.addBtn);
    }

    /** Expands a Home popular-topic row and opens its discussions. */
    static void discussions(Quiz quiz, int row) throws Exception {
        // The first click expands the row, which is needed before its discussion button can be
        // clicked.
        View topic = ((ViewGroup) view(quiz, R.id.popularTopicsList)).getChildAt(row);
        topic.performClick();
        topic.findViewById(R.id.discussionBtn).performClick();
        settle();
        assertSame(RecentTopicDiscussion.class, top(quiz).getClass());
    }

    /**
     * Gives null when the view is not shown. A check against a player bubble therefore fails if
     * the row shows the message in the friend bubble instead, and the reverse.
     */
    static String shown(View row, int id) {
        TextView t = row.findViewById(id);
        return t.isShown() ? t.getText().toString() : null;
    }

    static void send(Quiz quiz, int edt, int btn, String text) {
        ((EditText) view(quiz, edt)).setText(text);
        view(quiz, btn).performClick();
    }

    @Test
    public void friendsListSearchRequestsFacebookAndGoogle() throws Exception {
        // The Google account lists two more people besides the signed-in player. The Facebook
        // account lists two friend ids. The later checks expect only Dana Stranger from each of
        // these.
        Person me = new Person("g1", "Alex Player", "", 0, null);
        Plus.setAccount("player@example.com", me, new Person("g4", "Dana Stranger", "", 1, null), new Person("g9", "Nobody", "", 0, null));
        LoginManager.setAccount(new JSONObject("{id:'fb1',email:'player@example.com',name:'Alex Player'}"), new JSONArray("[{id:'fb4'},{id:'fb9'}]"));
        Quiz quiz = startQuiz(SHARED_PREFERENCE.LOGIN_WITH, SHARED_PREFERENCE.GOOGLE);
        select(quiz, R.id.menuFriendLayout);
        assertEquals("QUIZ APP FRIENDS", ((TextView) view(quiz, R.id.friendSearchTxt)).getText().toString());
        // The Quiz app tab lists only existing friends. Bea's row offers a challenge and no add
        // button.
        waitFor(() -> names(quiz).equals(asList("Bea Friend")));
        View bea = ((ViewGroup) view(quiz, R.id.friendListView)).getChildAt(0);
        assertTrue(bea.findViewById(R.id.challangeLayout).isShown());
        assertFalse(bea.findViewById(R.id.addLayout).isShown());

        view(quiz, R.id.friendSearchTxt).performClick();
        search(view(quiz, R.id.friendSearchEdt), "dana");
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));
        assertEquals("ADD", addBtn(quiz, 0).getText().toString());
        addBtn(quiz, 0).performClick();
        waitFor(() -> addBtn(quiz, 0).getText().toString().equals("CANCEL\nREQUEST"));
        assertEquals("{\"player_id\":\"1\",\"friend_id\":\"4\",\"status\":\"0\"}", server.data().getJSONArray("friendships").get(2).toString());
        addBtn(quiz, 0).performClick();
        waitFor(() -> addBtn(quiz, 0).getText().toString().equals("ADD"));
        assertEquals(2, server.data().getJSONArray("friendships").length());

        // Before Connect is clicked, the Facebook tab shows the connect layout and an empty list.
        // Once connected, returning to the tab keeps that layout hidden and shows Dana straight
        // away.
        view(quiz, R.id.facebookFriendImageView).performClick();
        assertTrue(view(quiz, R.id.connectToFacebookLayout).isShown());
        waitFor(() -> names(quiz).isEmpty());
        view(quiz, R.id.connectToFacebookBtn).performClick();
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));
        assertFalse(view(quiz, R.id.connectToFacebookLayout).isShown());
        view(quiz, R.id.quizAppFriendImageView).performClick();
        waitFor(() -> names(quiz).equals(asList("Bea Friend")));
        view(quiz, R.id.facebookFriendImageView).performClick();
        assertFalse(view(quiz, R.id.connectToFacebookLayout).isShown());
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));

        view(quiz, R.id.quizAppFriendImageView).performClick();
        waitFor(() -> names(quiz).equals(asList("Bea Friend")));
        // The player signed in with Google, so the Google tab needs no connect step and lists Dana
        // directly.
        view(quiz, R.id.googleFriendImageView).performClick();
        assertFalse(view(quiz, R.id.connectToGoogleLayout).isShown());
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));
        settle();
    }

    @Test
    public void friendRequestRefusedAndNoInternet() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuFriendLayout);
        view(quiz, R.id.friendSearchTxt).performClick();
        search(view(quiz, R.id.friendSearchEdt), "dana");
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));
        server.data().getJSONArray("players").remove(3);
        addBtn(quiz, 0).performClick();
        waitFor(() -> dialogText().contains("No such player"));
        assertEquals("ADD", addBtn(quiz, 0).getText().toString());

        server.stop();
        search(view(quiz, R.id.friendSearchEdt), "bea");
        waitFor(() -> dialogText().contains("No Internet Connection"));
    }

    @Test
    public void messagesSearchChatSendAndPush() throws Exception {
        // Seeds a read message from player 1 to Dana before Quiz starts, so the list gains a
        // second conversation whose last message is the player's own.
        server.data().getJSONArray("messages").put(new JSONObject("{id:'4',player_id:'1',friend_id:'4',msg:'Hello Dana',date_time:'2024-01-12 08:00:00',readed:'1'}"));
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuMessageLayout);
        ViewGroup list = view(quiz, R.id.messsgeListView);
        waitFor(() -> column(list, R.id.messageListFriendNameTxt).equals(asList("Bea Friend", "Dana Stranger")));
        // Only Bea's conversation has an unread count. The arrow is shown on Dana's row only, the
        // conversation whose last message came from the player.
        assertEquals(asList("Space?", "Hello Dana"), column(list, R.id.messageListLastMsgTxt));
        assertEquals(asList("1"), column(list, R.id.messageListUnreadedCountTxt));
        assertFalse(list.getChildAt(0).findViewById(R.id.arrow).isShown());
        assertTrue(list.getChildAt(1).findViewById(R.id.arrow).isShown());

        view(quiz, R.id.messageSearchTxt).performClick();
        EditText search = view(quiz, R.id.messageSearchEdt);
        // Upper-case "DAN" still matches "Dana Stranger", so the filter ignores case. Clearing the
        // text brings both conversations back.
        search.setText("DAN");
        waitFor(() -> column(list, R.id.messageListFriendNameTxt).equals(asList("Dana Stranger")));
        search.setText("");
        waitFor(() -> column(list, R.id.messageListFriendNameTxt).equals(asList("Bea Friend", "Dana Stranger")));

        list.getChildAt(0).performClick();
        settle();
        assertSame(Chating.class, top(quiz).getClass());
        assertEquals("Bea Friend", ((TextView) view(quiz, R.id.friendNameTxt)).getText().toString());
        ViewGroup chat = view(quiz, R.id.chatingListView);
        waitFor(() -> chat.getChildCount() == 3 && server.data().getJSONArray("messages").getJSONObject(2).getString("readed").equals("1"));
        assertEquals(asList("Hi Bea, want to play?"), column(chat, R.id.playerMessageTextView));
        assertEquals(asList("Sure, pick a topic", "Space?"), column(chat, R.id.friendMessageTextView));

        send(quiz, R.id.msgEdt, R.id.sendBtn, "");
        send(quiz, R.id.msgEdt, R.id.sendBtn, "Let's go");
        waitFor(() -> chat.getChildCount() == 4);
        assertEquals("Let's go", shown(chat.getChildAt(3), R.id.playerMessageTextView));
        assertEquals("", ((TextView) view(quiz, R.id.msgEdt)).getText().toString());
        assertEquals(5, server.data().getJSONArray("messages").length());

        // Bea (player 2) writes to player 1. Because her chat is open, the message is appended as
        // a friend bubble at position 4.
        push("norrelio.GuessWhat101.adapter.FriendsMessage", "{id:'6',date_time:'2024-01-12 09:00:00',friend_id:'1',friend_profile_pic:'',"
                + "friend_name:'Alex Player',player_id:'2',player_name:'Bea Friend',player_profile_pic:'',msg:'Ready?',readed:'0'}");
        waitFor(() -> chat.getChildCount() == 5);
        assertEquals("Ready?", shown(chat.getChildAt(4), R.id.friendMessageTextView));
    }

    @Test
    public void topicDiscussionsCreatePostAndPush() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuTopicLayout);
        view(quiz, R.id.newContentImageView).performClick();
        ViewGroup topics = view(quiz, R.id.topicListView);
        waitFor(() -> column(topics, R.id.topicTextView).equals(asList("Space", "Football")));
        topics.getChildAt(0).performClick();
        topics.getChildAt(0).findViewById(R.id.discussionBtn).performClick();
        settle();
        ViewGroup recent = view(quiz, R.id.recentTopicDiscussionListView);
        waitFor(() -> recent.getChildCount() == 1);
        // The row holds the discussion title, the last message, its author and its time.
        assertEquals("Is Pluto a planet?|It is a dwarf planet now.|Alex Player|2024-01-11 09:05:00|", text(recent.getChildAt(0)));

        recent.getChildAt(0).performClick();
        settle();
        assertSame(TopicDiscussion.class, top(quiz).getClass());
        assertEquals("DISCUSSION CHAT", title(quiz));
        assertEquals("Is Pluto a planet?", ((TextView) view(quiz, R.id.discussionTitleTxt)).getText().toString());
        ViewGroup chat = view(quiz, R.id.topicDiscussionListView);
        waitFor(() -> chat.getChildCount() == 2);
        assertEquals(asList("I still count it."), column(chat, R.id.topicDiscussionFriendMessageTextView));
        assertEquals(asList("It is a dwarf planet now."), column(chat, R.id.topicDiscussionPlayerMessageTextView));
        send(quiz, R.id.topicDiscussionMsgEdt, R.id.topicDiscussionSendBtn, "Pluto rocks");
        waitFor(() -> chat.getChildCount() == 3);
        assertEquals("Pluto rocks", shown(chat.getChildAt(2), R.id.topicDiscussionPlayerMessageTextView));
        assertEquals("Pluto rocks", server.data().getJSONArray("discussion_messages").getJSONObject(2).getString("msg"));
        // The pushed message carries discussion_topic_id 1, the discussion open here, so it shows
        // as a friend bubble.
        push("norrelio.GuessWhat101.fragments.TopicDiscussionMessage", "{id:'9',date_time:'2024-01-12 09:00:00',discussion_topic_id:'1',"
                + "msg:'Agreed',player_display_name:'Bea Friend',player_id:'2',player_profile_pic:''}");
        waitFor(() -> chat.getChildCount() == 4);
        assertEquals("Agreed", shown(chat.getChildAt(3), R.id.topicDiscussionFriendMessageTextView));

        quiz.onBackPressed();
        assertEquals("DISCUSSIONS", title(quiz));
        view(quiz, R.id.newDiscussionBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.textEdt)).setText("Best mission?");
        dialog.findViewWithTag("positive").performClick();
        waitFor(() -> top(quiz) instanceof TopicDiscussion);
        settle();
        assertEquals("Best mission?", ((TextView) view(quiz, R.id.discussionTitleTxt)).getText().toString());
        assertEquals(0, ((ViewGroup) view(quiz, R.id.topicDiscussionListView)).getChildCount());
        assertEquals("{\"topic_id\":\"1\",\"title\":\"Best mission?\",\"player_id\":\"1\",\"id\":\"2\"}", server.data().getJSONArray("discussions").get(1).toString());

        quiz.onBackPressed();
        quiz.onBackPressed();
        topics.getChildAt(1).performClick();
        topics.getChildAt(1).findViewById(R.id.discussionBtn).performClick();
        settle();
        // The second topic, Football, has no discussions, so a dialog appears instead of a list.
        assertTrue(dialogText().contains("No discussion on this topic yet. Start one!"));
    }

    @Test
    public void chatAndDiscussionRefusalsAndNoInternet() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuMessageLayout);
        // Without the extra seeded message, the conversation list has one row here.
        waitFor(() -> ((ViewGroup) view(quiz, R.id.messsgeListView)).getChildCount() == 1);
        ((ViewGroup) view(quiz, R.id.messsgeListView)).getChildAt(0).performClick();
        settle();
        // The player removed here makes the send refused. The typed text stays in the box so that
        // nothing written is lost.
        server.data().getJSONArray("players").remove(1);
        send(quiz, R.id.msgEdt, R.id.sendBtn, "Hi");
        waitFor(() -> dialogText().contains("No such player"));
        assertEquals("Hi", ((TextView) view(quiz, R.id.msgEdt)).getText().toString());

        quiz.onBackPressed();
        quiz.onBackPressed();
        // Two back presses leave the chat and the Messages section, so the Home topic list is back
        // for discussions().
        discussions(quiz, 1);
        server.data().getJSONArray("topics").remove(1);
        view(quiz, R.id.newDiscussionBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.textEdt)).setText("Cats or dogs?");
        dialog.findViewWithTag("positive").performClick();
        waitFor(() -> dialogText().contains("No such topic"));
        // A refused creation leaves the player on the recent-discussions screen.
        assertSame(RecentTopicDiscussion.class, top(quiz).getClass());

        quiz.onBackPressed();
        discussions(quiz, 0);
        ViewGroup recent = view(quiz, R.id.recentTopicDiscussionListView);
        waitFor(() -> recent.getChildCount() == 1);
        recent.getChildAt(0).performClick();
        settle();
        // The open discussion is removed, so posting to it is refused with "No such discussion".
        server.data().getJSONArray("discussions").remove(0);
        send(quiz, R.id.topicDiscussionMsgEdt, R.id.topicDiscussionSendBtn, "Still there?");
        waitFor(() -> dialogText().contains("No such discussion"));

        server.stop();
        send(quiz, R.id.topicDiscussionMsgEdt, R.id.topicDiscussionSendBtn, "Still there?");
        waitFor(() -> dialogText().contains("No Internet Connection"));
    }

    @Test
    public void friendTabsWithNoFocusAndAnAddAnsweredAfterTheListChanged() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuFriendLayout);
        // With no focused view, the tab switches must still work.
        shadowOf(quiz).setCurrentFocus(null);
        view(quiz, R.id.facebookFriendImageView).performClick();
        frames(quiz, 500);
        view(quiz, R.id.googleFriendImageView).performClick();
        frames(quiz, 500);
        assertTrue(view(quiz, R.id.connectToGoogleLayout).isShown());

        view(quiz, R.id.quizAppFriendImageView).performClick();
        view(quiz, R.id.friendSearchTxt).performClick();
        search(view(quiz, R.id.friendSearchEdt), "dana");
        waitFor(() -> names(quiz).equals(asList("Dana Stranger")));
        addBtn(quiz, 0).performClick();
        view(quiz, R.id.quizAppFriendImageView).performClick();
        waitFor(() -> names(quiz).equals(asList("Bea Friend")));
        assertTrue(((ViewGroup) view(quiz, R.id.friendListView)).getChildAt(0).findViewById(R.id.challangeLayout).isShown());
        assertEquals(3, server.data().getJSONArray("friendships").length());
    }

    @Test
    public void googleAccountOfAnotherEmailOrWithNoPersonEndsTheWait() throws Exception {
        // The Google account's email differs from the player's here, and the second account below
        // has no person. Either case has to end the wait for Google+ instead of leaving it
        // pending.
        Plus.setAccount("other@example.com", new Person("g1", "Alex Player", "", 0, null));
        Quiz quiz = startQuiz(SHARED_PREFERENCE.LOGIN_WITH, SHARED_PREFERENCE.GOOGLE);
        select(quiz, R.id.menuFriendLayout);
        view(quiz, R.id.googleFriendImageView).performClick();
        settle();
        Plus.setAccount("player@example.com", null);
        view(quiz, R.id.googleFriendImageView).performClick();
        settle();
        assertEquals("Unable to connect to Google+!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discussionRepliesWithAnEntryLackingAKey() throws Exception {
        Quiz quiz = startQuiz();
        // serverAnswers makes every request get this same body. Its second entry holds only an id,
        // so the recent list and the chat must both skip that entry and show the first one alone.
        serverAnswers("[{id:'1',date_time:'2024-01-11 09:00:00',discussion_topic_id:'1',discussion_topic_title:'Is Pluto a planet?',"
                + "msg:'Yes',player_display_name:'Bea Friend',player_id:'2',player_profile_pic:'',topic_id:'1'},{id:'2'}]");
        discussions(quiz, 0);
        ViewGroup recent = view(quiz, R.id.recentTopicDiscussionListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Is Pluto a planet?"), column(recent, R.id.recentDiscussionTopicTitleTxt));
        recent.getChildAt(0).performClick();
        settle();
        ViewGroup chat = view(quiz, R.id.topicDiscussionListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Yes"), column(chat, R.id.topicDiscussionFriendMessageTextView));
    }
}

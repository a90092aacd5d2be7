/*
 * Immutable holder for a support ticket or one message in its thread, built from nine constructor
 * strings of which six are kept and exposed through getters. Values are stored as given and
 * nothing is derived, so checks such as whether a ticket is closed compare the raw strings.
 */
package app.models;

/**
 * A ticket, or one message of a ticket's conversation. The state, child id and answer state
 * constructor arguments are not kept.
 */
public class Ticket {

    private String id;
    private String sender;
    private String title;
    private String description;
    private String time;
    private String stateOpen;

    /**
     * Kept arguments by position are 1, 2, 3, 4, 5 and 8; the sixth, seventh and ninth are
     * ignored.
     */
    public Ticket(String id, String sender, String title, String description, String time,
                  String state, String childId, String stateOpen, String stateAnswer) {
        this.id = id;
        this.sender = sender;
        this.title = title;
        this.description = description;
        this.time = time;
        this.stateOpen = stateOpen;
    }

    public String getId() {
        return id;
    }

    /**
     * The sender's user name; "Admin" for support.
     */
    public String getSender() {
        return sender;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    /**
     * "F" for a closed ticket.
     */
    public String getStateOpen() {
        return stateOpen;
    }
}

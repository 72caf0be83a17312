package tm.alashow.ctkm.model;

/**
 * One row of the "user_log" table in main.db: when (a formatted date), what kind, from where, a
 * comment, and a state that is 0 for new rows.
 */
public class UserLog {
    private long id;
    private String date;
    private String type;
    private String source;
    private String comment;
    private int state;

    public UserLog(long id, String date, String type, String source, String comment, int state) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.source = source;
        this.comment = comment;
        this.state = state;
    }
}

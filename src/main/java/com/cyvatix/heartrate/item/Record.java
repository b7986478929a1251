package com.cyvatix.heartrate.item;

/**
 * One measurement row of the history list: the database id, the state's icon and title
 * (resource ids), the time as "yyyy-MM-dd HH:mm", the rate, the note and the curve points.
 */
public class Record {
    /**
     * Links the list row back to its Heart row for deleting or editing.
     */
    private Long id;
    private int icon;
    private int title;
    private String time;
    /**
     * The rate as saved; RecordDataModel.calculateAvarage parses it as a whole number.
     */
    private String num;
    private String text;
    private String line;

    public Record(Long id, int icon, int title, String time, String num, String text, String line) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.time = time;
        this.num = num;
        this.text = text;
        this.line = line;
    }

    public Long getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getNum() {
        return num;
    }

    public String getText() {
        return text;
    }

    /**
     * The only mutable field, so an edited note can be shown without rebuilding the row.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getLine() {
        return line;
    }
}

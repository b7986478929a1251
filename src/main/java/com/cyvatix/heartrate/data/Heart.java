package com.cyvatix.heartrate.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One saved measurement: when it was taken (ms), the state page it was saved from (0 normal,
 * 1 resting, 2 walking, 3 sport), the rate as shown, the user's note, and the curve points joined
 * by "##".
 */
@Entity
public class Heart {
    /**
     * Null until the row is inserted; greenDAO then writes the assigned row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private Long time;
    /**
     * A primitive, so it is never null and is stored in a NOT NULL column; an unset state saves as
     * 0 (normal).
     */
    private int state;
    private String rate;
    private String text;
    private String line;

    /**
     * HeartDao.readEntity calls this with the columns in table order.
     */
    public Heart(Long id, Long time, int state, String rate, String text, String line) {
        this.id = id;
        this.time = time;
        this.state = state;
        this.rate = rate;
        this.text = text;
        this.line = line;
    }

    public Heart() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRate() {
        return this.rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLine() {
        return this.line;
    }

    public void setLine(String line) {
        this.line = line;
    }
}

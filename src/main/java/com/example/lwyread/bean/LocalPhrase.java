package com.example.lwyread.bean;

/**
 * One phrase of a downloaded course (read from the course folder, e.g. with fastjson, which needs
 * the setters). audio is a file name without extension under the course's audio folder.
 */
public class LocalPhrase {
    private int id;
    private String chinese;
    private String foreign;
    private String chinese_say;
    private String audio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getForeign() {
        return foreign;
    }

    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public String getChinese_say() {
        return chinese_say;
    }

    public void setChinese_say(String chinese_say) {
        this.chinese_say = chinese_say;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}

package com.calteMex.ntvuganda.model;

/**
 * One programme of the TV lineup: the day it runs on, its name, its start time ("HH:mm" or
 * "HH:mm:ss") and a description.
 */
public class Program {
    private int programID;
    private int dayID;
    private String program;
    private String time;
    private String description;

    public int getProgramID() {
        return programID;
    }

    public void setProgramID(int programID) {
        this.programID = programID;
    }

    public int getDayID() {
        return dayID;
    }

    public void setDayID(int dayID) {
        this.dayID = dayID;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

/*
 * Base for per-user event holders: it records the user id, the creation time, and that time as a
 * yyyy-MM-dd string in the default time zone, which callers send as the day key.
 */
package com.dalrovo.english.event;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {

    private final String userId;
    private Date logDate;
    private String logDateInDay;

    public Event(String userId) {
        this.userId = userId;
        this.logDate = new Date();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        logDateInDay = df.format(logDate);
    }

    public String getUserId() {
        return userId;
    }

    public Date getLogDate() {
        return logDate;
    }

    public String getLogDateInDay() {
        return logDateInDay;
    }


    /**
     * Shared pretty-printing Gson serialiser used for every uploaded payload.
     */
    public static String getJsonString(Object obj) {
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        String jsonData = gson.toJson(obj);
        return jsonData;
    }
}

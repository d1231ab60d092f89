/*
 * Serializable lets a whole Picture travel as an Intent extra, which the tests read back under
 * "picture".
 */
package net.dormevia.nasaapod.models;

import java.io.Serializable;

/**
 * One Astronomy Picture of the Day. The fields carry the names of the API's JSON, so Gson fills
 * them as they are.
 */
public class Picture implements Serializable {

    public String title;
    public String date;
    public String copyright;
    public String explanation;
    public String url;
}

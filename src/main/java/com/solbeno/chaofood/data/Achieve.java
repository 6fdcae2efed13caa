/*
 * Public-field record holding a name, two icon URLs, ids and a flag.
 */
package com.solbeno.chaofood.data;

public class Achieve {
    public String name;
    public String iconUrl;
    public String iconUrlGrey;
    public int id;
    public boolean getYes;
    public int testId;
}

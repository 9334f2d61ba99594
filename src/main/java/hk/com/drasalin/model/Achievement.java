/*
 * Holds one achievement: a level, two names, a description and the list of Condition objects that
 * define it. The constructor keeps the given list reference, and getConditions returns that same
 * list, so a change made through either holder shows in both.
 */
package hk.com.drasalin.model;

import java.util.ArrayList;

public class Achievement {
    private String description;
    private String name1;
    private String name2;
    private int level;
    private ArrayList<Condition> conditions;

    public Achievement(int level, String name1, String name2, String description, ArrayList<Condition> conditions) {
        this.level = level;
        this.description = description;
        this.name1 = name1;
        this.name2 = name2;
        this.conditions = conditions;
    }

    public ArrayList<Condition> getConditions() {
        return conditions;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Builds a new two-element array on each call, with name1 first and name2 second; toString
     * prints only name1.
     */
    public String[] getNames() {
        return new String[]{name1, name2};
    }

    @Override
    public String toString() {
        return "Achievement{" +
                "description='" + description + '\'' +
                ", name='" + name1 + '\'' +
                ", level=" + level +
                '}';
    }
}

package com.velbevex.model;

/**
 * A device attribute the user chose to see in labels: its name and the value of the label entry.
 */
public class AttributeLabel {
    public String name;
    public String value;

    public AttributeLabel(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

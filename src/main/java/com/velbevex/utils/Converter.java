package com.velbevex.utils;

import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a JSON value into the Java type of a property type code: 2 String, 3 Integer, 4 Double,
 * 5 Boolean, 6 Date (yyyyMMddHHmmss), 7 Long. Numbers may come as JSON strings, such as "12.5".
 * A value that does not convert gives null.
 */
public class Converter {
    private static final Converter mInstance = new Converter();

    private Converter() {
    }

    public static Converter Instance() {
        return mInstance;
    }

    public Object Convert(Object value, int propertyType) {
        if (!(value instanceof JsonElement) || !((JsonElement) value).isJsonPrimitive()) return null;
        String text = ((JsonElement) value).getAsString().trim();
        try {
            switch (propertyType) {
                case 2:
                    return text;
                case 3:
                    return (int) Double.parseDouble(text);
                case 4:
                    return Double.parseDouble(text);
                case 5:
                    return Boolean.parseBoolean(text);
                case 6:
                    // SimpleDateFormat keeps state, so each conversion has its own.
                    return new SimpleDateFormat("yyyyMMddHHmmss").parse(text);
                case 7:
                    return (long) Double.parseDouble(text);
                default:
                    return null;
            }
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}

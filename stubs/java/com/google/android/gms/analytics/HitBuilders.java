// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics-impl): the builders
// collect a hit's fields into a map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> mFields = new HashMap<>();

        protected HitBuilder(String hitType) {
            // Keys here are plain names such as "type" and "category", unlike the library, whose
            // built maps use Measurement Protocol keys such as "&t" and "&ec".
            mFields.put("type", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T put(String key, String value) {
            mFields.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mFields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return put("category", category);
        }

        public EventBuilder setAction(String action) {
            return put("action", action);
        }

        public EventBuilder setLabel(String label) {
            return put("label", label);
        }

        public EventBuilder setValue(long value) {
            return put("value", String.valueOf(value));
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return put("description", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return put("fatal", String.valueOf(fatal));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return put("category", category);
        }

        public TimingBuilder setVariable(String variable) {
            return put("variable", variable);
        }

        public TimingBuilder setLabel(String label) {
            return put("label", label);
        }

        public TimingBuilder setValue(long value) {
            return put("value", String.valueOf(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}

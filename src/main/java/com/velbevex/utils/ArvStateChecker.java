package com.velbevex.utils;

import java.util.Date;

/**
 * Works out a device's state from its last package and how old that package is. States: 1 moving,
 * 2 engine off, 3 idling, 4 idling violation, 5 short, 6 long communication failure, 7 no
 * communication (disappeared), 12 no GPS fix. Limits are in seconds.
 */
public class ArvStateChecker {
    private static final int MOVING = 1;
    private static final int ENGINE_OFF = 2;
    private static final int IDLING = 3;
    private static final int IDLING_VIOLATION = 4;
    private static final int COMM_ERROR_SHORT = 5;
    private static final int COMM_ERROR_LONG = 6;
    private static final int COMM_ERROR_DISAPPEARED = 7;
    private static final int UNDEFINED_GPS = 12;

    private final int mIdlingViolationLimit;
    private final int mCommErrorShortLimit;
    private final int mCommErrorLongLimit;
    private final int mCommErrorDisappearLimit;

    public ArvStateChecker(int idlingViolationLimit, int commErrorShortLimit, int commErrorLongLimit, int commErrorDisappearLimit) {
        mIdlingViolationLimit = idlingViolationLimit;
        mCommErrorShortLimit = commErrorShortLimit;
        mCommErrorLongLimit = commErrorLongLimit;
        mCommErrorDisappearLimit = commErrorDisappearLimit;
    }

    /**
     * The state a new package gives: a communication failure when it is already old, else from
     * its package type, speed, engine and satellites (an "IDLE" package is an idling violation).
     */
    public int check(String lpck, double speed, int engineStatus, int satelliteCount, Date date) {
        int ageState = ageState(ageSeconds(date));
        if (ageState != 0) return ageState;
        if (satelliteCount == 0) return UNDEFINED_GPS;
        if (speed > 0) return MOVING;
        if (engineStatus == 0) return ENGINE_OFF;
        return "IDLE".equals(lpck) ? IDLING_VIOLATION : IDLING;
    }

    /**
     * Re-checks a known state as time passes: an old last package turns it into a communication
     * failure, and idling past the idling limit into an idling violation. A null date keeps it.
     */
    public int check(int currentState, Date date) {
        if (date == null) return currentState;
        long age = ageSeconds(date);
        int ageState = ageState(age);
        if (ageState != 0) return ageState;
        if (currentState == IDLING && age > mIdlingViolationLimit) return IDLING_VIOLATION;
        return currentState;
    }

    private int ageState(long ageSeconds) {
        if (ageSeconds > mCommErrorDisappearLimit) return COMM_ERROR_DISAPPEARED;
        if (ageSeconds > mCommErrorLongLimit) return COMM_ERROR_LONG;
        if (ageSeconds > mCommErrorShortLimit) return COMM_ERROR_SHORT;
        return 0;
    }

    private static long ageSeconds(Date date) {
        return date == null ? 0 : (System.currentTimeMillis() - date.getTime()) / 1000;
    }
}

package com.Teldetec.ricardo.teldetec_scores;

public final class Manifest {
    /**
     * Its prefix is com.Teldetec.Scores, not this class's package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.Teldetec.Scores.permission.C2D_MESSAGE";
    }
}

package fr.ralrilix.alertescitoyens;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission scoped to this package so that only this app receives its C2DM messages.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="fr.ralrilix.alertescitoyens.permission.C2D_MESSAGE";
    }
}

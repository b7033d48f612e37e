package com.ixdelin.mobile.module.common.models;

/**
 * The app's EventBus events.
 */
public class AMEvent {

    /** A community order's pick-up code was checked off. */
    public static class CommunityOrderVerified {
    }

    /** The user signed in. */
    public static class Logined {
    }
}

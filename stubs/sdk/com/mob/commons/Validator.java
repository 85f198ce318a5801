// Stand-in for the Mob commons library's Validator (com.mob.commons), written for this build:
// device options need no checking here.
package com.mob.commons;

public class Validator {
    public static void validate(DeviceOptions options) {
    }
}

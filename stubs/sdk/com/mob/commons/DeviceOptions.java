// Stand-in for the Mob commons library's DeviceOptions (com.mob.commons), written for this build:
// the options the bundled IdProvider passes on; it carries none.
package com.mob.commons;

public class DeviceOptions {
}

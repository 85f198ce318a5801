// Stand-in for the Mob commons library's IdGenerator (com.mob.commons.identity), written for this
// build: a random identity, made once per process, as a fresh install with no vendor account gets.
package com.mob.commons.identity;

import android.content.Context;

import com.mob.commons.DeviceOptions;

import java.util.UUID;

class IdGenerator {
    private static String identity;

    String generate(Context context) {
        synchronized (IdGenerator.class) {
            if (identity == null) {
                identity = UUID.randomUUID().toString();
            }
            return identity;
        }
    }

    String generate(Context context, DeviceOptions options) {
        return generate(context);
    }
}

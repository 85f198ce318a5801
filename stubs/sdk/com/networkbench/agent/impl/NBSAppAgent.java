// Stand-in for the NetworkBench (Tingyun) performance agent's NBSAppAgent, written for this build:
// the licence key call accepts nothing and changes nothing, and start() monitors nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private static final NBSAppAgent AGENT = new NBSAppAgent();

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String key) {
        return AGENT;
    }

    public void start(Context context) {
    }
}

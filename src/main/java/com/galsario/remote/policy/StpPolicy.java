/*
 * STP edition, which keeps every default of ProductPolicy.
 */
package com.galsario.remote.policy;

public class StpPolicy extends ProductPolicy {

    protected StpPolicy() {}
}

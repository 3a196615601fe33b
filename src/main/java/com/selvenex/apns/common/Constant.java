/*
 * Holds no members, and the private constructor prevents creating instances.
 */
package com.selvenex.apns.common;

public class Constant {
    private Constant() {}
}

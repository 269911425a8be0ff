package com.ey.sdk.base.model;

/**
 * The signed-in user that a pay plug-in hands back on login. The SDK passes it to the app as it
 * is; without a pay plug-in the app gets an empty one.
 */
public class UserInfo {
}

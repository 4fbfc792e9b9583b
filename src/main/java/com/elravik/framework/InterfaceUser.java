/*
 * A user plug-in's account actions: starting a login and logging out.
 */
package com.elravik.framework;

public interface InterfaceUser {
    void login();

    void logout();
}

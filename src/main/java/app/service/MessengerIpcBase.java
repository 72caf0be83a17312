/*
 * Empty abstract base class with only a package-private no-argument constructor.
 */
package app.service;

abstract class MessengerIpcBase {
    MessengerIpcBase() {
    }
}

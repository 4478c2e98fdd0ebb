/*
 * Empty package-private interface with no methods.
 */
package app.ui;

interface ConnectCallback {
}

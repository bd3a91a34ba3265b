/*
 * Operating modes held by TerminalState, whose setMode maps null to MODE_UNKNOWN.
 */
package app.device;

public enum OperatingMode
{
    MODE_UNKNOWN,
    MODE_PORTI_MCR,
    MODE_APP_PAYMENT,
}

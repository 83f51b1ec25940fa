/*
 * Holds one process-wide init state; volatile makes each write visible across threads.
 */
package sdk.core.config;

public class SdkStatus {
    public static volatile int initState;
}

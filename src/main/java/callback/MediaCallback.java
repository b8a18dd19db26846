/*
 * A marker interface with no methods, so implementing it requires nothing.
 */
package callback;

public interface MediaCallback {
}

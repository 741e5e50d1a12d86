/*
 * Stand-in for the maker's sign-in library (not served): what a CustomToast shows (its text and
 * how long).
 */
package y3;

public final class ToastHolder {
    public final String message;
    public final int duration;

    public ToastHolder(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }
}

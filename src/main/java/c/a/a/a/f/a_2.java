/*
 * Argument checks that either return the checked value or throw IllegalArgumentException with a
 * message built from the given name. For example, name "port" with -1 yields "port may not be
 * negative", and 0 passes.
 */
package c.a.a.a.f;

public class a_2 {
	public static void a(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	public static <T> T a(T value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " may not be null");
		} else {
			return value;
		}
	}

	/**
	 * When the argument's static type is a CharSequence, Java picks this more specific overload. A
	 * null is rejected first as null, and "   " is rejected as blank.
	 */
	public static <T extends CharSequence> T a(T value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " may not be null");
		} else if (org.apache.http.util.TextUtils.isBlank(value)) {
			throw new IllegalArgumentException(name + " may not be blank");
		} else {
			return value;
		}
	}

	public static int a(int value, String name) {
		if (value < 0) {
			throw new IllegalArgumentException(name + " may not be negative");
		} else {
			return value;
		}
	}

}

/*
 * Null-safe helpers for building hash codes and comparing fields. For example, a(17, 5) gives
 * 37*17+5 = 634, and a null object counts as 0.
 */
package c.a.a.a.f;

public final class c_2 {

	public static int a(int seed, int val) {
		return 37 * seed + val;
	}

	public static int a(int seed, Object o) {
		return a(seed, null != o ? o.hashCode() : 0);
	}

	public static boolean a(Object a, Object b) {
		if (null == a)
			return null == b;
		else
			return a.equals(b);
	}

}

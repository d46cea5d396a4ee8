package c.a.a.a.e;

import java.nio.charset.Charset;

/**
 * Re-exports two charsets; a takes field c and b takes field b, in that crossed order.
 */
public final class a_2 {

	public static final Charset a = c.a.a.a.a_2.c;
	public static final Charset b = c.a.a.a.a_2.b;

}

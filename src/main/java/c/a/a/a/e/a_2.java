/*
 * Exposes HttpCore's ISO-8859-1 and ASCII charset constants under short static names.
 */
package c.a.a.a.e;

import java.nio.charset.Charset;

public final class a_2 {

	public static final Charset a = org.apache.http.Consts.ISO_8859_1;
	public static final Charset b = org.apache.http.Consts.ASCII;

}

/*
 * Static helpers compute two bitwise checksums, percent-encode and decode query strings in
 * Shift_JIS, and compare two timestamps, while each instance holds a three-step idle-timeout
 * state. The query decoder first passes its input through getValidQueryString, which uses the
 * static encode map to re-escape the characters that follow each percent escape. The timeout state
 * moves forward only through timerExpired and returns to normal through handleKeyEvent or
 * timeOutStart, so the caller drives it from its own timer and key events.
 */
package ValroVel;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BsOnlineUtil {
	/**
	 * Maps each printable ASCII character from the double quote through the tilde to its %XX
	 * escape; the exclamation mark and the space have no entry, so getValidQueryString leaves them
	 * as they are.
	 */
	private static final Map<String, String> queryStringURLEncodeMapping;

	/**
	 * Timeout states in the order timerExpired moves through them; a new instance starts at 0, the
	 * int default, which is NORMAL.
	 */
	public final static int	TIMEOUTSTATUS_NORMAL			= 0;
	public final static int	TIMEOUTSTATUS_WARNING		= 1;
	public final static int	TIMEOUTSTATUS_DISCONNECT	= 2;

	private int	m_nTimeOutStatus;

	/**
	 * Returns true exactly when lStart is greater than lEnd: with start 5000 and end 3000 the
	 * first test holds and so does the second, which adds a constant to lStart; with start 3000
	 * and end 5000 the first test fails and the result is false.
	 */
	public static boolean checkLocalTimeOut( long lStart, long lEnd ){
		boolean	bTimeout	= false;

		if ( ( lStart > lEnd ) && ( 86400000 - 1 + lStart > lEnd ) )	{
			bTimeout	= true;
		}

		return bTimeout;
	}

	/**
	 * Bitwise CRC-16 over the first size bytes of adj, shifting right with the reflected
	 * polynomial 0x8408, starting from 0xFFFF and with no final inversion. size is a short, so at
	 * most 32767 bytes are covered, and it must not exceed adj.length or the read throws. With
	 * size 0 the loop never runs and the result is 0xFFFF (65535).
	 */
	public static int getCrc16( byte[] adj , short size ){

		int crc	= 0x0000FFFF;

		for ( short i = 0; i < size; ++i ){
			// Masking with 0xFF turns the signed byte into 0..255, so a negative byte does not set
			// the high bits of crc.
			crc ^= ( adj[i] & 0xFF );
			for ( short cnt = 0; cnt < 8; ++cnt ){
				if ( ( crc & 0x0001 ) == 1 ){
					crc = ( crc >> 1 ) ^ 0x8408;
				} else {
					crc = crc >> 1;
				}
			}
		}

		// crc starts at 16 bits and only shifts right and XORs 16-bit values, so the mask simply
		// keeps the result in 0..65535.
		return ( crc & 0xFFFF );
	}
	
	/**
	 * Bitwise CRC-32 with the reflected polynomial 0xEDB88320 and start value 0xFFFFFFFF, but
	 * without a final inversion, so the result is the bitwise complement of what
	 * java.util.zip.CRC32 reports for the same bytes. The value comes back as a signed int; with
	 * size 0 it is -1.
	 */
	public static int getCrc32( byte[] adj , int size ){
		int crc	= 0xFFFFFFFF;
		
		for ( int i = 0; i < size; i++ ){
			crc	= crc ^ ( adj[ i ] & 0xFF ) ;
			for ( int ns = 0; ns < 8; ns++ ){
				if ( ( crc & 0x00000001 ) == 1 ){
					// The unsigned shift is needed because crc uses all 32 bits; a signed shift
					// would copy the sign bit back in.
					crc	= ( crc >>> 1 ) ^ 0xedb88320 ;
				}else{
					crc >>>= 1;
				}
			}
		}
		
		return	( crc );	
		
	}

	static {
		// Filled once when the class loads and only read afterwards.
		queryStringURLEncodeMapping = new HashMap<String, String>();
		queryStringURLEncodeMapping.put("\"", "%22");
		queryStringURLEncodeMapping.put("#", "%23");
		queryStringURLEncodeMapping.put("$", "%24");
		queryStringURLEncodeMapping.put("%", "%25");
		queryStringURLEncodeMapping.put("&", "%26");
		queryStringURLEncodeMapping.put("'", "%27");
		queryStringURLEncodeMapping.put("(", "%28");
		queryStringURLEncodeMapping.put(")", "%29");
		queryStringURLEncodeMapping.put("*", "%2A");
		queryStringURLEncodeMapping.put("+", "%2B");
		queryStringURLEncodeMapping.put(",", "%2C");
		queryStringURLEncodeMapping.put("-", "%2D");
		queryStringURLEncodeMapping.put(".", "%2E");
		queryStringURLEncodeMapping.put("/", "%2F");
		queryStringURLEncodeMapping.put("0", "%30");
		queryStringURLEncodeMapping.put("1", "%31");
		queryStringURLEncodeMapping.put("2", "%32");
		queryStringURLEncodeMapping.put("3", "%33");
		queryStringURLEncodeMapping.put("4", "%34");
		queryStringURLEncodeMapping.put("5", "%35");
		queryStringURLEncodeMapping.put("6", "%36");
		queryStringURLEncodeMapping.put("7", "%37");
		queryStringURLEncodeMapping.put("8", "%38");
		queryStringURLEncodeMapping.put("9", "%39");
		queryStringURLEncodeMapping.put(":", "%3A");
		queryStringURLEncodeMapping.put(";", "%3B");
		queryStringURLEncodeMapping.put("<", "%3C");
		queryStringURLEncodeMapping.put("=", "%3D");
		queryStringURLEncodeMapping.put(">", "%3E");
		queryStringURLEncodeMapping.put("?", "%3F");
		queryStringURLEncodeMapping.put("@", "%40");
		queryStringURLEncodeMapping.put("A", "%41");
		queryStringURLEncodeMapping.put("B", "%42");
		queryStringURLEncodeMapping.put("C", "%43");
		queryStringURLEncodeMapping.put("D", "%44");
		queryStringURLEncodeMapping.put("E", "%45");
		queryStringURLEncodeMapping.put("F", "%46");
		queryStringURLEncodeMapping.put("G", "%47");
		queryStringURLEncodeMapping.put("H", "%48");
		queryStringURLEncodeMapping.put("I", "%49");
		queryStringURLEncodeMapping.put("J", "%4A");
		queryStringURLEncodeMapping.put("K", "%4B");
		queryStringURLEncodeMapping.put("L", "%4C");
		queryStringURLEncodeMapping.put("M", "%4D");
		queryStringURLEncodeMapping.put("N", "%4E");
		queryStringURLEncodeMapping.put("O", "%4F");
		queryStringURLEncodeMapping.put("P", "%50");
		queryStringURLEncodeMapping.put("Q", "%51");
		queryStringURLEncodeMapping.put("R", "%52");
		queryStringURLEncodeMapping.put("S", "%53");
		queryStringURLEncodeMapping.put("T", "%54");
		queryStringURLEncodeMapping.put("U", "%55");
		queryStringURLEncodeMapping.put("V", "%56");
		queryStringURLEncodeMapping.put("W", "%57");
		queryStringURLEncodeMapping.put("X", "%58");
		queryStringURLEncodeMapping.put("Y", "%59");
		queryStringURLEncodeMapping.put("Z", "%5A");
		queryStringURLEncodeMapping.put("[", "%5B");
		queryStringURLEncodeMapping.put("\\", "%5C");
		queryStringURLEncodeMapping.put("]", "%5D");
		queryStringURLEncodeMapping.put("^", "%5E");
		queryStringURLEncodeMapping.put("_", "%5F");
		queryStringURLEncodeMapping.put("`", "%60");
		queryStringURLEncodeMapping.put("a", "%61");
		queryStringURLEncodeMapping.put("b", "%62");
		queryStringURLEncodeMapping.put("c", "%63");
		queryStringURLEncodeMapping.put("d", "%64");
		queryStringURLEncodeMapping.put("e", "%65");
		queryStringURLEncodeMapping.put("f", "%66");
		queryStringURLEncodeMapping.put("g", "%67");
		queryStringURLEncodeMapping.put("h", "%68");
		queryStringURLEncodeMapping.put("i", "%69");
		queryStringURLEncodeMapping.put("j", "%6A");
		queryStringURLEncodeMapping.put("k", "%6B");
		queryStringURLEncodeMapping.put("l", "%6C");
		queryStringURLEncodeMapping.put("m", "%6D");
		queryStringURLEncodeMapping.put("n", "%6E");
		queryStringURLEncodeMapping.put("o", "%6F");
		queryStringURLEncodeMapping.put("p", "%70");
		queryStringURLEncodeMapping.put("q", "%71");
		queryStringURLEncodeMapping.put("r", "%72");
		queryStringURLEncodeMapping.put("s", "%73");
		queryStringURLEncodeMapping.put("t", "%74");
		queryStringURLEncodeMapping.put("u", "%75");
		queryStringURLEncodeMapping.put("v", "%76");
		queryStringURLEncodeMapping.put("w", "%77");
		queryStringURLEncodeMapping.put("x", "%78");
		queryStringURLEncodeMapping.put("y", "%79");
		queryStringURLEncodeMapping.put("z", "%7A");
		queryStringURLEncodeMapping.put("{", "%7B");
		queryStringURLEncodeMapping.put("|", "%7C");
		queryStringURLEncodeMapping.put("}", "%7D");
		queryStringURLEncodeMapping.put("~", "%7E");
	}

	/**
	 * Rebuilds the string so that after each percent sign exactly two characters stay as the
	 * escape, and every later character up to the next percent sign is escaped through the map so
	 * it decodes back to itself. Text before the first percent sign is kept unchanged. Example:
	 * "a+%41b+c" splits into "a+" and "41b+c" and becomes "a+%41%62%2B%63", which decodes to "a
	 * Ab+c"; only the first plus becomes a space.
	 */
	private static String getValidQueryString(String pQueryString) {
		String[] lpList = pQueryString.split("%");
		StringBuffer lpStrBuffer = new StringBuffer();
		lpStrBuffer.append(lpList[0]);
		for (int i = 1; i < lpList.length; i++){
			// An empty piece comes from two percent signs in a row, and that percent sign is
			// dropped; split also drops empty pieces at the end, so a trailing percent sign
			// disappears as well.
			if (lpList[i].length() > 0){
				if (lpList[i].length() > 2){
					lpStrBuffer.append("%" + lpList[i].substring(0, 2));
					// split("") yields one-character pieces; the empty-string check below skips
					// any empty piece it produces.
					String[] lpSubList = lpList[i].substring(2).split("");
					for (String aString : lpSubList){
						if ((aString != null) && (!aString.equals(""))){
							lpStrBuffer.append(queryStringURLEncodeMapping.containsKey(aString) ? queryStringURLEncodeMapping.get(aString) : aString);
						}
					}
				}
				else{
					// One or two characters are kept as written; if they do not form a valid
					// escape, URLDecoder throws and urlDecode returns an empty string.
					lpStrBuffer.append("%" + lpList[i]);
				}
			}
		}
		return lpStrBuffer.toString();
	}

	public static String urlDecode(String pQueryString) {
		return urlDecode(pQueryString, true);
	}

	/**
	 * Returns null for null input and an empty string when decoding throws, for example on a
	 * malformed escape such as "%zz". With pValidateURL the text is rebuilt by getValidQueryString
	 * and decoded as Shift_JIS; otherwise the one-argument URLDecoder.decode is used, which
	 * decodes with the platform default charset and skips the rebuilding.
	 */
	public static String urlDecode(String pQueryString, boolean pValidateURL) {
		String lpReturn = null;
		if (pQueryString != null){
			lpReturn = "";
			try {
				if (pValidateURL){
					lpReturn = URLDecoder.decode(getValidQueryString(pQueryString),"Shift_JIS");
				}
				else{
					lpReturn = URLDecoder.decode(pQueryString);
				}
			}
			catch (Exception e){
			}
		}
		return lpReturn;
	}

	/**
	 * Encodes as Shift_JIS, with URLEncoder turning spaces into plus signs; null gives null and an
	 * exception gives an empty string.
	 */
	public static String urlEncode(String pQueryString) {
		String lpReturn = null;
		if (pQueryString != null){
			lpReturn = "";
			try {
				lpReturn = URLEncoder.encode(pQueryString,"Shift_JIS");
			}
			catch (Exception e){
			}
		}
		return lpReturn;
	}

	public int getTimeOutStatus(){
		return m_nTimeOutStatus;
	}

	/**
	 * A key code of 0 does nothing, and once the state is DISCONNECT no key brings it back; any
	 * other key resets the state to NORMAL.
	 */
	public void handleKeyEvent( int nKey ){
		if ( nKey != 0 && m_nTimeOutStatus != TIMEOUTSTATUS_DISCONNECT ){
			m_nTimeOutStatus	= TIMEOUTSTATUS_NORMAL;
			timeOutStart();
		}
	}

	public void timeOutClose(){
	}

	/**
	 * Only resets the state to NORMAL; nothing is scheduled here.
	 */
	public void timeOutStart(){
		m_nTimeOutStatus	= TIMEOUTSTATUS_NORMAL;
	}

	/**
	 * Each call moves one step, NORMAL to WARNING and WARNING to DISCONNECT, and DISCONNECT stays
	 * put, so two expiries with no key in between lead from NORMAL to DISCONNECT.
	 */
	public void timerExpired( Timer timer ){
		if ( m_nTimeOutStatus == TIMEOUTSTATUS_WARNING ){
			m_nTimeOutStatus	= TIMEOUTSTATUS_DISCONNECT;
		}
		else if ( m_nTimeOutStatus == TIMEOUTSTATUS_NORMAL ){
			m_nTimeOutStatus	= TIMEOUTSTATUS_WARNING;
		}
	}
}

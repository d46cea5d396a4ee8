package com.galsario.logger;

import android.support.annotation.Keep;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps numeric log levels 2..6 to trace, debug, info, warn and error; other levels are dropped.
 */
public class StLogger2 {
	/**
	 * Uses the same ST-Main logger name as the other classes.
	 */
	private static final Logger logger = LoggerFactory.getLogger("ST-Main");

	@Keep
	public static void logWrite(int level, String msg) {
		// A level outside 2..6 matches no case and logs nothing.
		switch (level) {
		case 2:
			logger.trace(msg);
			break;

		case 3:
			logger.debug(msg);
			break;

		case 4:
			logger.info(msg);
			break;

		case 5:
			logger.warn(msg);
			break;

		case 6:
			logger.error(msg);
			break;
		}
	}
}

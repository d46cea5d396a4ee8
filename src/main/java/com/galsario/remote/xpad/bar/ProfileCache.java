/*
 * Static helpers that push profile files and their thumbnails to the remote session through
 * JNILib, or ask it to delete them. Files are found through profileDir and thumbDir, which
 * ProfileManager's constructor fills in, so they must be set before any read. An XML profile and
 * its PNG thumbnail share a base name, and each operation handles the pair by swapping the
 * extension.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionDataBean;

import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileCache {
	// set by ProfileManager's constructor
	static String profileDir;
	static String thumbDir;
	
	private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
	private static boolean enabled = true;
    
    private final static String tag = SessionDataBean.buildKey(0, 252);
    private static boolean  sendDisabled=false;
    
    public static void setEnabled(boolean enabled){
    	ProfileCache.enabled = enabled;
    }
    
    /**
     * Sends two delete commands, one for the XML name and one for the same name with .png, e.g.
     * "42.xml" and then "42.png".
     */
    public static void deleteCache( String filename )
    {
    	if(true==sendDisabled)
    		return;
    	sendDeleteCommand(filename);
    	sendDeleteCommand(filename.replace(".xml", ".png"));
    }
    
    /**
     * Returns the whole file as bytes. Returns null when the extension is neither .xml nor .png
     * (checked case-insensitively), when the file can't be opened, or when the stream ends before
     * the length measured up front.
     */
    public static byte[] readCacheFile(String filename)
    {
    	File profile;
    	try {
    		if (filename.toLowerCase().endsWith(".xml")) {
    			profile = new File(profileDir + File.separator + filename);
    		} else if (filename.toLowerCase().endsWith(".png")) {
    			profile = new File(thumbDir + File.separator + filename);
    		} else {
    			profile = null;
    		}
    		if (profile == null)
    			return null;

    		final int fileSize = (int) profile.length();
    		if (fileSize > Integer.MAX_VALUE)
    			return null;
    		byte[] content = new byte[fileSize];
    		FileInputStream fis = new FileInputStream(profile);
    		int offset = 0;
    		try {
    			// read may return fewer bytes than asked for, so the loop keeps filling from
    			// offset until the buffer is full or the stream ends.
    			while (offset < content.length) {
    				int n = fis.read(content, offset, content.length - offset);
    				if (n < 0) break;
    				offset += n;
    			}
    		} finally {
    			fis.close();
    		}

    		if (offset < content.length)
    			return null;
    		
    		return content;

    	} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * The message type and both request codes are enum ordinals, so reordering those enum
     * constants changes the values sent to the native side. The file name is encoded with the
     * platform default charset.
     */
    public static void sendDeleteCommand(String filename){
    	SessionCmdBean bean=new SessionCmdBean();
    	bean.setPluginId((short)0);
    	bean.setMsgType((short)DesktopCommandType.CMD_DESKTOP_TYPE_CLIENT_REQUEST.ordinal());
    	bean.setWparam(ClientRequestType.CLIENT_REQ_TYPE_PROFILE.ordinal());
    	bean.setLparam(ClientProfileRequest.CLIENT_REQ_PROFILE_DELETE.ordinal());
    	bean.setRes(filename.getBytes());
    	JNILib.nativeSessionCmdSend( bean );
    }
    
    /**
     * Each file of the pair is sent only if it reads in full, so a missing thumbnail does not stop
     * the profile itself from being sent.
     */
    public static void sendProfile( String filename ) {
    	if(true==sendDisabled)
    		return;
    	
    	// send the file
        byte[] fileByte = readCacheFile(filename);
        if (fileByte != null)
        {
        	JNILib.nativeSendProfileData(filename, fileByte.length, fileByte);
        }
        
        // send the thumbnail
        String thumbfile = filename.replace(".xml", ".png");
        byte[] thumbByte = readCacheFile( thumbfile );
        if (thumbByte != null)
        {
        	JNILib.nativeSendProfileData(thumbfile, thumbByte.length, thumbByte);
        }
    }
}

/*
 * Stores and lists gamepad profiles: user profiles are XML files in a per-build directory on app
 * storage, and built-in ones are read-only assets. ProfileItem is the light handle the rest of the
 * code passes around; its getData calls back into the owning manager's loadProfile, which reads
 * through a ProfileSerializer. The constructor publishes the profile and thumbnail paths to static
 * fields here and in ProfileCache, so it must run before any user ProfileItem is created or any
 * cache file is read. The static upgrade methods copy profiles from older app-private folders into
 * the new root once, guarded by an "upgraded" marker file.
 */
package com.galsario.remote.xpad.bar;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.galsario.remote.crypto.HashUtil;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.BuildTagParser;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.upgrade.ProfileConverter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileManager {
	private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
	/**
	 * Static, so the last ProfileManager constructed decides these paths for every instance and
	 * every ProfileItem.
	 */
	private static String profilesPath,thumbDir;
	private final File profilesDir;
	private final AssetManager assets;
	/**
	 * Seeded by loadExternal and incremented by nextProfileName.
	 */
	private int profileCount = 0;
	private ProfileSerializer serializer = new SimpleXmlProfileMapper();
	/**
	 * Replaced by each loadBuiltins call and holds only the built-ins that call listed.
	 */
	static ArrayList<ProfileItem> builtinItems=null;
	
    public interface ProfileSerializer {
    	ProfileInfo read(InputStream inputStream);
    	boolean write(ProfileInfo data, OutputStream outputStream);
    }
    
	public ProfileManager(Context context) {
        File dir = getProfileRoot(context);
        String dirStr = dir.getAbsolutePath();
        profilesDir=new File(dirStr + File.separator + "profiles");
        profilesPath=profilesDir.getAbsolutePath();
        File thumbdir=new File(dirStr+File.separator+"thumbs");
        thumbDir=thumbdir.getAbsolutePath();
        ProfileCache.profileDir = profilesPath;
        ProfileCache.thumbDir = thumbDir;
        this.assets = context.getAssets();
        }
	
	public static ArrayList<ProfileItem> getBuiltinItems()
	{
		return builtinItems;
	}
	
	/**
	 * Built-ins are opened by their asset path and user profiles by name inside profilesDir.
	 * Returns null if the stream can't be opened; otherwise returns whatever the serializer
	 * produced.
	 */
	protected ProfileInfo loadProfile(final ProfileItem item) {
		ProfileInfo data = null;

		logger.trace("ProfileManager::load+ item:" + item.fileName);

		InputStream is = null;
		if (item.builtin) {
			try {
				is = assets.open(item.fileName);
			} catch (IOException e1) {
				return null;
			}
		} else {
			try {
				is = new FileInputStream(new File(profilesDir, item.fileName));
			} catch (IOException e) {
				return null;
			}
		}
		data = serializer.read(is);
		try {
			is.close();
		} catch (IOException e) {
			// ignored
		}

		logger.trace("ProfileManager::load- item:" + item.fileName + " info:" + data);
		return data;
	}
	
	/**
	 * Throws for built-ins. Delete results are ignored, so a file that is already gone raises no
	 * error.
	 */
	public void deleteProfile(final ProfileItem item) {
		logger.trace("ProfileManager::delete item:" + item.fileName);
		if (item.builtin)
			throw new IllegalArgumentException("cannot delete builtin profilre");
		
		//delete xml
		File file = new File(profilesDir, item.fileName);			
		file.delete();
		
		//delete thumbs
		file=new File(item.thumbPath);
		file.delete();
	}

	public ProfileItem addProfile(final ProfileInfo data) {
		logger.trace("ProfileManager::add name:" + data.getName() + " title:" + data.getTitle());
		File file = null;
		String name;

		// Names are millisecond timestamps. On a clash the loop sleeps 1 ms so the next name
		// differs; it never sleeps on the first try because file is still null then.
		do {
			if (file != null)
				SystemClock.sleep(1);

			name = generateFileName();
			file = new File(profilesDir, name);

		} while (file.exists());

		return storeProfile(new ProfileItem(name, false, this), data);
	}
	
	/**
	 * Overwrites the item's file. If the serializer or the close reports failure, the partly
	 * written file is deleted and null is returned; on success the same item comes back.
	 */
	public ProfileItem storeProfile(ProfileItem item, final ProfileInfo data) {
		boolean result;
		logger.trace("ProfileManager::store+ name:" + data.getName() + " title:" + data.getTitle());
		File file = new File(profilesDir, item.fileName);		
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		result = serializer.write(data, os);
		try {
			os.close();
		} catch (IOException e) {
			result = false;
		}
		if (!result) {
			file.delete();
			return null;
		}
		
		logger.trace("ProfileManager::store- name:" + data.getName() + " title:" + data.getTitle());
		return item;
	}

	/**
	 * Adds one item per plain file in profilesDir, skipping subfolders, then sorts the whole list
	 * newest first. A missing directory gives 0 and leaves the list unsorted. The count also
	 * resets profileCount, so names from nextProfileName continue after the existing profiles.
	 */
	public int loadExternal(List<ProfileItem> itemList) {
		logger.trace("ProfileManager::getExternal");

		int num = 0;
		File contents[] = profilesDir.listFiles();
		if (contents != null) {
			for (File f : contents) {
				if (f.isDirectory() == false) {
					itemList.add(new ProfileItem(f.getName(), false, this));
					++num;
				}
			}
			Collections.sort(itemList, Collections.reverseOrder(new ItemComparator()));
		}
		profileCount = num;

		return num;
	}
	
	/**
	 * Compares by the part after the last underscore with ".xml" removed: numerically when both
	 * parts parse as longs, as strings otherwise. For "a_20.xml" and "b_3.xml" the keys 20 and 3
	 * give 20 > 3, where string order would put "3" last. Generated names like "42.xml" have no
	 * underscore, so the whole name is used.
	 */
	public class ItemComparator implements Comparator<ProfileItem> {
		@Override
		public int compare(ProfileItem arg0, ProfileItem arg1) {
			String fname0=arg0.fileName;
			String fname1=arg1.fileName;
			String[] token0 = fname0.split("_");
	        String[] token1 = fname1.split("_");
	        String keyname0=token0[token0.length-1];
	        String keyname1=token1[token1.length-1];
	        keyname0=keyname0.replace(".xml", "");
	        keyname1=keyname1.replace(".xml", "");
			Long lname0,lname1;
			try {
	        	lname0=Long.parseLong(keyname0);
	        	lname1=Long.parseLong(keyname1);
			} catch (Exception e) {
	        	 return (keyname0.compareTo(keyname1));
			}
	        return Long.compare(lname0, lname1);
        }
	}
	
	/**
	 * Adds every asset under path as a built-in named "path/name", e.g. "profiles/win" and "X.xml"
	 * give "profiles/win/X.xml". Returns the number added, or -1 if the asset list can't be read,
	 * in which case builtinItems is left empty.
	 */
	public int loadBuiltins(List<ProfileItem> itemList,String path) {
		logger.trace("ProfileManager::getBuiltins");
		
		builtinItems= new ArrayList<ProfileItem>(); 
		String[] names=null;
		int num = 0;

		try {
	        names = assets.list(path);
        } catch (IOException e) {
	        e.printStackTrace();
	        return -1;
        }
		
		for (String res: names) {
			// on enterprise builds blocked profiles are skipped
			if (isBlockedProfile(res) && AppConfig.isEnterprise())
				continue;
			ProfileItem profile=new ProfileItem(path+File.separator+res, true, this);
			itemList.add(profile);
			builtinItems.add(profile);
			++num;
		}
		
		return num;
	}
	
	/**
	 * Case-insensitive match against three fixed substrings; any name containing one of them
	 * counts as blocked.
	 */
	public boolean isBlockedProfile(String name) {
		return name.toLowerCase().contains("Diablo".toLowerCase()) ||
		       name.toLowerCase().contains("WOW".toLowerCase()) ||
		       name.toLowerCase().contains("PES".toLowerCase());
	}
	
	/**
	 * True unless both the profile root and its "upgraded" marker file exist. A fresh install, or
	 * a different version tag (which gives a different root folder), therefore reports that an
	 * upgrade is needed.
	 */
	public static boolean isNeedUpgrade(Context context)
	{
		File root=getProfileRoot(context);
		File tag=new File(root.getAbsolutePath()+File.separator+ "upgraded");
		boolean result=true;
		if(root.exists()&&tag.exists())
			result=false;
		logger.trace("ProfileManager::isNeedUpgrade result:"+result);
		return result;
	}
	
	/**
	 * Keeps the state as the marker file: false creates it and true deletes it; errors are
	 * ignored.
	 */
	public static void setNeedUpgrade(Context context,boolean needUpgrade)
	{
		logger.trace("ProfileManager::setNeedUpgrade flag:"+needUpgrade);
		File root=getProfileRoot(context);
		File tag=new File(root.getAbsolutePath()+File.separator+ "upgraded");
		if(needUpgrade)
			tag.delete();
		else
		{			
		try {
	        tag.createNewFile();
        } catch (IOException e) {
	        // ignored
        }
		}
	}
	
	/**
	 * Creates the new root with its profiles and thumbs subfolders. It copies thumbnails and then
	 * profiles from the old app-private "profiles" and "thumbs" folders, but only when the old
	 * profiles folder has an entry. The marker is written in every case, so the copy runs once.
	 */
	public static void doUpgradeProfiles(Context context)
	{
		logger.trace("ProfileManager::doUpgradeProfiles");
		
		File dir_profiles=context.getDir("profiles", Context.MODE_PRIVATE );
		File dir_thumbs=context.getDir("thumbs", Context.MODE_PRIVATE);
		File root=getProfileRoot(context);
		String rootStr=root.getAbsolutePath();
		File dstProfiles=new File(rootStr+File.separator+"profiles");
		File dstThumbs=new File(rootStr+File.separator+"thumbs");
		
		//create folders
		if(!root.exists())
			root.mkdir();
		if(!dstProfiles.exists())
			dstProfiles.mkdir();
		if(!dstThumbs.exists())
			dstThumbs.mkdir();
		
		//copy profiles and thumbs
		String[] localProfiles=dir_profiles.list();
		int pCount=localProfiles.length;
		if(pCount!=0)
		{
			copyProfiles(context,dir_thumbs.getAbsolutePath(),dstThumbs.getAbsolutePath());
			copyProfiles(context,dir_profiles.getAbsolutePath(),dstProfiles.getAbsolutePath());
		}
		
		//set tag file
		setNeedUpgrade(context,false);
	}
	
	/**
	 * Recursive copy. XML files are rewritten by ProfileConverter for the current screen size in
	 * dp, and other files are copied byte for byte. A file that fails is skipped and the copy
	 * goes on.
	 */
	private static void copyProfiles(Context context,String dir,String newDir)
	{
		ProfileConverter converter=new ProfileConverter();
	       try {
	    	   File nd= new File(dir);
	            String[] oldPathList = nd.list();
	            for (int i = 0; i < oldPathList.length; i++) {
	                File oldfile = null;
	                if (dir.endsWith(File.separator)) {
						oldfile = new File(dir + oldPathList[i]);
					} else {
						oldfile = new File(dir + File.separator + oldPathList[i]);
					}

	                if (oldfile.isFile()) {
	                	File newFile = new File(newDir+File.separator+oldfile.getName().toString());
	                    FileInputStream fis = null;
	                    FileOutputStream fos = null;
	                    try {
	                    fis = new FileInputStream(oldfile);
	                    fos = new FileOutputStream(newFile);
	                    
	                    if(oldfile.getName().endsWith(".xml"))
	                    {
	                    // profiles are rewritten for the current screen size
	                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	                    converter.setScreenWidth(DisplayUtils.toDp(dm, dm.widthPixels));
	                    converter.setScreenHeight(DisplayUtils.toDp(dm, dm.heightPixels));
	                    converter.convert(fis, fos);
	                    } else {
	                    	try {
	    						byte[] buffer = new byte[1024];
	    						int len;
	                    	// Copies in 1 KB chunks until read returns -1 or 0; a failure here is
	                    	// printed, and the code after it still closes both streams.
	                    	while( ( len = fis.read(buffer, 0, buffer.length ) ) > 0 ) {
	    						fos.write( buffer, 0, len );
	                        }
	    				
	                    	} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	                    }
	                	
	                    // The explicit closes flush the output on success. The closeQuietly calls
	                    // in finally cover the paths where an exception skipped them, and closing
	                    // a stream twice does no harm.
	                    fis.close();
	                    fos.flush();
	                    fos.close();
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    } finally {
	                        closeQuietly(fis);
	                        closeQuietly(fos);
	                    }
	                } else if (oldfile.isDirectory()) {
	                    new File(newDir + File.separator + oldPathList[i]).mkdirs();
	                    copyProfiles(context,dir + File.separator + oldPathList[i], newDir + File.separator + oldPathList[i]);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }    	
	}
	
	/**
	 * Null-safe close that swallows IOException; used in finally blocks here and by the adapter.
	 */
	static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * The root is <app dir "csg">/<md5 hex>, with the version tag taken from BuildTagParser
	 * applied to the stored cloud email preference. If hashing throws, md5key stays empty and the
	 * result is the csg folder itself.
	 */
	public static File getProfileRoot(Context context)
	{
		
		//folder name is a hash of the version tag plus "CSG"
		AppPreferences pref=new AppPreferences(context);
		String container=pref.getCloudEmail();
		BuildTagParser helper = new BuildTagParser(container);
		String version_str=helper.getVersionTag();

		String md5key ="";
	     try {
	    	 byte[] bytes = (version_str+"CSG").getBytes();
	          md5key=HashUtil.md5Hex(bytes);
	        } catch (Exception e) {
	        }

		//get root
		File dir_rsc=context.getDir("csg", Context.MODE_PRIVATE);
        String dirPath = dir_rsc.getAbsolutePath();
        File dir=new File(dirPath + File.separator +md5key);
        
		return dir;
	}

    /**
     * Current time in milliseconds plus ".xml", e.g. a clock value of 42 gives "42.xml";
     * addProfile retries when the name already exists.
     */
    private String generateFileName() {
    	long time=0L;
    	time=System.currentTimeMillis();
    	String name=String.valueOf(time);
    	name=name+".xml";
    	return name;
    } 
    
    /**
     * The name is numbered from profileCount + 1, so a count of 0 gives "Profile1". profileCount
     * starts at the number of user profiles found by loadExternal.
     */
    public String nextProfileName() {
    	return String.format("Profile%d", ++profileCount);
    }
    /**
     * Handle for one profile, identified by its builtin flag and file name only. label encodes
     * both, and sameAs and getHashId use it, so items from separate loads of the same file compare
     * as the same.
     */
    public static class ProfileItem implements Serializable {
    	public final boolean builtin;
		public final String fileName;
		private final ProfileManager owner;
		protected ProfileInfo data;
		private final String label;
		public final String thumbPath;
		
		protected ProfileItem(final String name, boolean builtin, ProfileManager owner) {
			this.fileName = name;
			this.builtin = builtin;
			this.owner = owner;
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("Profile");
			buffer.append(" { mIsBuiltin:");
			buffer.append(this.builtin);
			buffer.append(", mFileName:'");
			buffer.append(this.fileName);
			buffer.append("'}");
			this.label = buffer.toString();
			data = null;
			
			// A built-in "profiles/win/X.xml" maps to the asset "thumbs/win/X.png". A user
			// "42.xml" maps to "<thumbDir>/42.png", which needs a ProfileManager to have set
			// thumbDir.
			if(builtin)
			{				
				String names[]=name.split("profiles/");
				String keyname=names[1];
				names=keyname.split(".xml");
				keyname=names[0]+".png";
				thumbPath="thumbs"+File.separator+keyname;
			}else{
				String keyname=name.split(".xml")[0]+".png";
				thumbPath=thumbDir+File.separator+keyname;
			}
		}
		
		/**
		 * Loads lazily through the owner and caches the result; a null result is not cached, so
		 * the next call tries again.
		 */
		public ProfileInfo getData() {
			logger.trace("ProfileManager::Item::getData");
	    	if (data == null)
	    		data = owner.loadProfile(this);
	    	return data;
		}
		
		/**
		 * Used as the adapter's stable row id: equal labels always give equal ids, though
		 * different labels may collide.
		 */
		public long getHashId() {
		    return label.hashCode();
	    }
		
		/**
		 * Export profile file to external storage ( mainly SDCARD )
		 * @return The path string it saved, null if the storage is not mounted or the copy fails
		 */
		@SuppressWarnings( "resource" )
		public String saveToExternal()
		{
			logger.trace("ProfileManager::Item::saveProfileToExternal+");
			
			String state = Environment.getExternalStorageState( );
			String externalPath = null;
			if( state.equals( Environment.MEDIA_MOUNTED ) )
			{	
				String inputPath=profilesPath+File.separator+fileName;
				File ifile=new File(inputPath);
				FileInputStream input = null;
				FileOutputStream output = null;
				externalPath = Environment.getExternalStorageDirectory( ).getAbsolutePath( );				
				try
				{
					input = new FileInputStream( ifile );
					
					// Written to the external storage root under the same file name, replacing any
					// file already there.
					output=new FileOutputStream( externalPath + File.separator + fileName );
			    	byte[] buffer=new byte[5120];
			    	int count;
			    	while( ( count = input.read( buffer ) ) != -1 )
			    	{
			    		output.write( buffer, 0, count );
			    	}
			    	output.flush( );
			    	output.close( );					
					input.close( );	
				} catch( Exception ex ) {
					ex.printStackTrace( );
					return null;
				} finally {
					closeQuietly( input );
					closeQuietly( output );
				}
	
				// The returned path is built only after the copy above succeeded.
				externalPath = externalPath + File.separator + fileName;
			}
			logger.trace("ProfileManager::Item::saveProfileToExternal-");
			return externalPath;
		}
	    
	    @Override
	    public String toString() {
	        return new StringBuffer().append(label).toString();
        }
	    
	    /**
	     * False for null; otherwise true exactly when both labels match.
	     */
	    public boolean sameAs(ProfileItem item) {
	    	if (item == null)
	    		return false;
	    	return label.equals(item.label);
	    }
	}
}

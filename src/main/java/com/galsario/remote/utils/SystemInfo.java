/*
 * Collects device facts for the app: a hashed device identifier, the app version, a
 * phone-or-tablet flag, the CPU core count, architecture and features, the GPU family and a
 * chipset platform code. init fills in the identifier, version and phone type. The CPU feature,
 * GPU and platform lookups read files under /proc and /system on their first call and keep the
 * answer in static fields. getPlatform builds on getGpuType, getCpuFeatures and the native
 * getProperty.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galsario.remote.crypto.HashUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo
{
    private final static Logger logger = LoggerFactory.getLogger("ST-Main");

    public enum CpuArch
    {
        UNKNOWN,
        ARM,
        X86,
        MIPS
    }

    /**
     * Bit flags that getCpuFeatures ORs together; a CPU listing both flags gives 0x01 | 0x02 = 3.
     */
    public static class CpuFeatures
    {
        public static int  VFPV3 = 0x01;
        public static int  NEON  = 0x2;
    }

    /**
     * Chipset lists read through stringArrayContains, so a board name matches when it appears
     * inside any entry, for example msm8226 in the second list.
     */
    private static String[] msm8x25Platforms = { "msm8225", "msm8625", "msm8210", "msm8610", "msm8212", "msm8612", "msm8227", "msm8627" };
    private static String[] msm8x26Platforms = { "msm8026", "msm8226", "msm8228", "msm8626", "msm8628", "msm8926", "msm8928", "msm8230", "msm8630", "msm8930", "msm8030", "msm8916", "msm8260a", "msm8660a", "msm8960", "apq8060a", "apq8064", "msm8936", "msm8939" };
    private static String[] msm8x74Platforms = { "msm8074", "msm8274", "msm8674", "msm8974", "apq8084", "msm8992", "msm8994" };
    private static String[] armArchNames = { "arm", "aarch32", "aarch64" };
    private static String[] x86ArchNames = { "x86", "i686" };
    private static String[] mipsArchNames = { "mips" };

    private static String defaultValue   = "";
    private static int    platformType   = 0;  // 0: not detected yet
                                               // 1: other
                                               // 2: Tegra without NEON
                                               // 3: Tegra with NEON
                                               // 4: Samsung Exynos 4
                                               // 5: mrst
                                               // 6: MSM 8x25 family
                                               // 7: MSM 8x26 family
                                               // 8: MSM 8x74 family
                                               // 9: TI OMAP4
                                               // 10: Samsung S5PC110
                                               // 11: Samsung Exynos 5
    private static String uniqueId = null;
    private static String appVersion = null;
    
    private static String carrierName  = null;
    private static String deviceId     = null;
    /**
     * Set only by init, and stays 0 until init runs.
     */
    private static int phoneType       = 0;          // 0: N/A, 1: Phone, 2: Pad 
    /**
     * Cache for getCpuFeatures. A value of 0 also means nothing was found, so a CPU with neither
     * flag is scanned again on every call.
     */
    private static int cpuFeatureFlags = 0;
    /**
     * Cache for getGpuType. The value 1 also means not detected, so when egl.cfg names no known
     * GPU the file is read again on each call.
     */
    private static int gpuType         = 1;          // 1: N/A, 2: Tegra, 3: PowerVR, 4: Mali, 5: Adreno
    /**
     * Returns the versionName of this package, or null when the package manager cannot find it.
     */
    public static String getAppVersionName(Context context)
    {
        String mainVersion = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            mainVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mainVersion;
    }

    /**
     * Reads a whole text file in the default charset into a list of lines without line
     * terminators; an IOException is passed on to the caller.
     */
    private static ArrayList<String> readLines(String filePath) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        FileInputStream fis = new FileInputStream(filePath);
        InputStreamReader sr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(sr);
        while (true) {
            String line = br.readLine();
            if (line == null)
                break;
            lines.add(line);
        }
        br.close();
        return lines;
    }

    /**
     * Joins the MAC bytes from NetworkUtils, or no bytes when they are null, with the bytes of
     * ANDROID_ID, or of the telephony device id when that is null. It hashes the result with
     * HashUtil.md5 and returns lowercase hex, two digits per byte. Any exception is logged and
     * gives null, including the case where both id sources return null.
     */
    public static String getUniqueId(Context context) {
        String id = null;
        
        try{
            /* 
             * The telephony device id is used when no android id is available.
             */
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (null == id) {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                id = manager.getDeviceId();
            }
            
            byte[] deviceIdBuf = NetworkUtils.getMacBytes(context);
            byte[] androidIdBuf = id.getBytes();
            
            int deviceIdLen = 0;
            deviceIdLen = null != deviceIdBuf ? deviceIdBuf.length : 0;
            int androidIdLen = androidIdBuf.length;
            byte[] buf = new byte[deviceIdLen+androidIdLen];
            
            if(deviceIdLen > 0)
            {
                System.arraycopy(deviceIdBuf, 0, buf, 0, deviceIdLen);
            }
            if(androidIdLen > 0)
            {
                System.arraycopy(androidIdBuf, 0, buf, deviceIdLen, androidIdLen);
            }
            
            byte[] hashBytes = HashUtil.md5(buf);
            StringBuffer hashSb = new StringBuffer();
            // %02x treats a negative byte as unsigned, so -1 becomes ff.
            for (int i = 0; i < hashBytes.length; i++) {
                hashSb.append(String.format("%02x", hashBytes[i]));
            }
            id = hashSb.toString();
            
        } catch (Exception e){
            logger.error("SystemInfo::getUniqueId exception:\n", e);
            id = null;
        }
        
        return id;
    }
    
    /**
     * Fills uniqueId, appVersion and phoneType from the context; getPhoneType2 returns 0 until
     * this has run.
     */
    public static void init(Context context)
    {
        uniqueId = getUniqueId(context);
        appVersion = getAppVersionName(context);
        phoneType = detectPhoneType(context);
    }
    
    private static int detectPhoneType(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives 1 when telephony reports any phone type and 2 when it reports none, matching the
        // codes on phoneType.
        return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ? 1 : 2;
    }

    /**
     * Parses only the first line of the possible-CPU list: 0 gives 1 core and 0-7 gives 8. Any
     * other form, an empty file or a read failure leaves 0.
     */
    public static int getCpuCoreCount()
    {
        int coreCount = 0;
        try {
            ArrayList<String> lines = readLines("/sys/devices/system/cpu/possible");

            for (String line : lines) {
                if ( line.equals("0") ) {
                    coreCount = 0x1;
                }
                else
                if ( line.startsWith("0-") ) {
                    coreCount = Integer.parseInt( line.substring(2) ) + 1;
                }
                else {
                    logger.error("getProcessorNum: format error");
                    break;
                }
                break;
            }
            logger.info("Board CPU Core:{}", coreCount);
        }
        catch (Exception e) {
            logger.error("getProcessorNum exception:\n", e);
        }
        return coreCount;
    }

    /**
     * Matches os.arch in lowercase, by substring, against the ARM names first, then x86, then
     * MIPS: armv7l gives ARM and x86_64 gives X86. A null or empty name gives UNKNOWN, and so does
     * a name that matches none of them.
     */
    public static CpuArch getCpuArch()
    {
        CpuArch cpuArch = CpuArch.UNKNOWN;
        String archName = System.getProperty("os.arch");
        if (TextUtils.isEmpty(archName)) {
            return cpuArch;
        }

        archName = archName.toLowerCase(Locale.US);

        for (String arm : armArchNames) {
            if (archName.contains(arm)) {
                cpuArch = CpuArch.ARM;
                return cpuArch;
            }
        }
        for (String x86 : x86ArchNames) {
            if (archName.contains(x86)) {
                cpuArch = CpuArch.X86;
                return cpuArch;
            }
        }
        for (String mips : mipsArchNames) {
            if (archName.contains(mips)) {
                cpuArch = CpuArch.MIPS;
                return cpuArch;
            }
        }
        return cpuArch;
    }

    @SuppressWarnings("unused")
    @Keep
    public static String getDeviceName()
    {
      return "Android-"+android.os.Build.MODEL;
    }
    
    /**
     * Scans egl.cfg lines in order and stops at the first one containing tegra, powervr, mali or
     * adreno, ignoring case; a line that names two is decided by that order. Lines that are not
     * comments are logged before matching, but comment lines are still matched.
     */
    public static int getGpuType()
    {
        if (gpuType != 1)
            return gpuType;

        try {
            ArrayList<String> lines = readLines("/system/lib/egl/egl.cfg");
            for (String line : lines) {
                if (!line.trim().startsWith("#")) {
                    logger.info("Board GPU Info:{}", line);
                }
                line = line.toLowerCase();
                if (line.contains("tegra")) {
                    gpuType = 2;
                    break;
                } 
                else if (line.contains("powervr")) {
                    gpuType = 3;
                    break;
                }
                else if (line.contains("mali")) {
                    gpuType = 4;
                    break;
                }
                else if (line.contains("adreno")) {
                    gpuType = 5;
                    break;
                }
            }
        } catch (IOException exception) {
            logger.warn( exception.toString() );
        }
        return gpuType;
    }

    /**
     * Parses only the first /proc/cpuinfo line that starts with Features, splitting it on
     * whitespace and matching whole tokens: a line reading Features : vfpv3 neon gives 0x01 | 0x02
     * = 3. On an exception, the flags gathered so far are cached and returned.
     */
    public static int getCpuFeatures()
    {
        int nFeatures = cpuFeatureFlags;
        if (nFeatures > 0)
            return nFeatures;

        nFeatures = 0;

        try {
            ArrayList<String> lines = readLines("/proc/cpuinfo");
            for (String line : lines) {
                if (!line.startsWith("Features")) {
                    continue;
                }
                logger.info("Board CPU Info:" + line);
                String[] features = line.split("\\s+");
                for (String feature : features) {
                    if (feature.equals("neon")) {
                        nFeatures |= CpuFeatures.NEON;
                    } else if (feature.equals("vfpv3")) {
                        nFeatures |= CpuFeatures.VFPV3;
                    }
                }
                break;
            }
        }
        catch (Exception e) {
            logger.error("SystemInfo::getCPUFeatures exception:\n", e);
        }
        cpuFeatureFlags = nFeatures;
        return nFeatures;
    }

    /**
     * Returns the value init stored: 0 before init, 1 for a phone, 2 otherwise.
     */
    public static int getPhoneType2()
    {
        return phoneType;
    }

    /**
     * Checks whether strToLook occurs inside any array entry, not the other way round. A null or
     * empty array, or a null or empty key, gives false.
     */
    private static boolean stringArrayContains(String[] strArray, String strToLook)
    {
        boolean found = false;
        if ( (strArray == null) || (strArray.length < 1) || (strToLook == null) || strToLook.isEmpty() ) {
            return found;
        }
        for (int j=0; j < strArray.length; j++) {
            if ( strArray[j].contains(strToLook) ) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Decides the code once and caches it in platformType. A Tegra GPU takes priority over the
     * chipset name and gives 3 with NEON or 2 without. Otherwise the chipset is tried against the
     * three MSM lists in order and then against the exact names, and anything unmatched, including
     * a null name, gives 1.
     */
    public static int getPlatform()
    {
        if(0 != platformType)
            return platformType;

        int nPlatform = 1;

        String chipsetName = getProperty("ro.board.platform");
        logger.info("Board Platform:{}", chipsetName);
        logger.info("OS Version:{}, SDK:{}", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);
        // This local shadows the gpuType field, which getGpuType has already filled as its cache.
        int gpuType = getGpuType();
        if (gpuType == 2)
        {
            int nFeatures = getCpuFeatures();
            if ((nFeatures & CpuFeatures.NEON) > 0)
                nPlatform = 3;
            else
                nPlatform = 2;
        }
        else if ( stringArrayContains(msm8x25Platforms, chipsetName) ) {
            platformType = 6;
            return platformType;
        }
        else if ( stringArrayContains(msm8x26Platforms, chipsetName) ) {
            platformType = 7;
            return platformType;
        }
        else if ( stringArrayContains(msm8x74Platforms, chipsetName) ) {
            platformType = 8;
            return platformType;
        }
        else if ("omap4".equals(chipsetName))
        {
            platformType = 9;
            return platformType;
        }
        else if ("exynos4".equals(chipsetName))
        {
            // The hex values equal the decimal codes in the platformType comment: 0x0004 is 4 and
            // 0x000B is 11.
            platformType = 0x0004;
            return platformType;
        }
        else if ("exynos5".equals(chipsetName))
        {
            platformType = 0x000B;
            return platformType;
        }
        else if ("mrst".equals(chipsetName))
        {
            platformType = 0x0005;
            return platformType;
        }
        else if ("s5pc110".equals(chipsetName))
        {
            platformType = 0x000A;
            return platformType;
        }
        platformType = nPlatform;
        return platformType;
    }

    /**
     * Formats the current moment as year/month/day followed by 24-hour time, in the default locale
     * and time zone. A new formatter is built on each call, so no SimpleDateFormat instance is
     * shared between callers.
     */
    public static String getCurrentTime()
    {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      return sdf.format(new Date());
    }

    public static String getNetworkOperator(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the display name of the registered network operator as TelephonyManager reports
        // it.
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Declared native, so the library that supplies it must be loaded before getPlatform calls it;
     * otherwise the call throws UnsatisfiedLinkError.
     */
    public native static String getProperty(String key);
}
